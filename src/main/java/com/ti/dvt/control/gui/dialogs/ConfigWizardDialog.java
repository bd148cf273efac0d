package com.ti.dvt.control.gui.dialogs;

import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.control.engine.types.ConfigWizard;
import com.ti.dvt.control.engine.types.ConfigWizardPage;
import com.ti.dvt.control.gui.tools.ViewUtil;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Shows a ConfigWizard as a JFace wizard dialog. Each ConfigWizardPage becomes a
 * ConfigWizardPageDialog; a page that already is a JFace wizard page is shown as it is. Finish is
 * enabled while the wizard can finish, and the wizard records whether it was finished or cancelled.
 */
public class ConfigWizardDialog {
	ConfigWizard m_configWizard;

	public static void init() {
		ControlEngine.get().addConfigDialogClass(ConfigWizard.class.getName(), ConfigWizardDialog.class);
	}

	public void execute(ConfigWizard configWizard) throws ControlEngine.ControlEngineException {
		m_configWizard = configWizard;

		// run this in the graphics thread; it blocks until the wizard closes
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				final WizardDialog dialog = new WizardDialog(ViewUtil.getActiveWindow().getShell(), new EngineWizard());
				// A change of getCanFinish() while the dialog is open may come from any thread.
				m_configWizard.setCanFinishListener(new Runnable() {
					@Override
					public void run() {
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								if (dialog.getShell() != null && !dialog.getShell().isDisposed()) {
									dialog.updateButtons();
								}
							}
						});
					}
				});
				try {
					dialog.open();
				} finally {
					m_configWizard.setCanFinishListener(null);
				}
			}
		});
	} // execute

	/**
	 * The JFace wizard over the engine's wizard: its pages, title and finish state.
	 */
	private class EngineWizard extends Wizard {
		EngineWizard() {
			setWindowTitle(m_configWizard.getText());
		}

		@Override
		public void addPages() {
			for (Object page : m_configWizard.getPages()) {
				if (page instanceof ConfigWizardPage) {
					addPage(new ConfigWizardPageDialog((ConfigWizardPage) page));
				} else if (page instanceof IWizardPage) {
					addPage((IWizardPage) page);
				}
			}
		}

		@Override
		public boolean canFinish() {
			return m_configWizard.getCanFinish() && super.canFinish();
		}

		@Override
		public boolean performFinish() {
			m_configWizard.setFinished(true);
			return true;
		}

		@Override
		public boolean performCancel() {
			m_configWizard.setFinished(false);
			return true;
		}
	}

} // ConfigWizardDialog.java
