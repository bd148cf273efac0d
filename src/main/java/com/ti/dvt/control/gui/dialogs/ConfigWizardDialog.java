package com.ti.dvt.control.gui.dialogs;

import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.control.engine.types.ConfigWidgetRun;
import com.ti.dvt.control.engine.types.ConfigWizard;
import com.ti.dvt.control.engine.types.ConfigWizardPage;
import com.ti.dvt.control.gui.tools.ViewUtil;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Shows a ConfigWizard as a JFace wizard dialog. Each ConfigWizardPage becomes a
 * ConfigWizardPageDialog, refreshed from the model when it is shown and after widget runs end; a
 * page that already is a JFace wizard page is shown as it is. Finish is enabled while the wizard can
 * finish, and the wizard records whether it was finished or cancelled.
 */
public class ConfigWizardDialog {
	/**
	 * Read by EngineWizard, so it must be set before an EngineWizard is built.
	 */
	ConfigWizard m_configWizard;

	public static void init() {
		ControlEngine.get().addConfigDialogClass(ConfigWizard.class.getName(), ConfigWizardDialog.class);
	}

	public void execute(ConfigWizard configWizard) throws ControlEngine.ControlEngineException {
		// Set outside syncExec, before the dialog and its EngineWizard are created on the display
		// thread.
		m_configWizard = configWizard;

		// run this in the graphics thread; it blocks until the wizard closes
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				final WizardDialog dialog = new WizardDialog(ViewUtil.getActiveWindow().getShell(), new EngineWizard());
				// A change of getCanFinish(), or of the widgets by the runs the widgets started, may come
				// from any thread while the dialog is open: the buttons and the page shown follow it.
				Runnable update = new Runnable() {
					@Override
					public void run() {
						// The listener may be called from any thread; asyncExec queues the update
						// without blocking the caller.
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								// A queued update can run after the dialog has closed; a missing
								// or disposed shell means there is nothing to update.
								if (dialog.getShell() != null && !dialog.getShell().isDisposed()) {
									dialog.updateButtons();
									if (dialog.getCurrentPage() instanceof ConfigWizardPageDialog) {
										((ConfigWizardPageDialog) dialog.getCurrentPage()).refresh();
									}
								}
							}
						});
					}
				};
				// Hooked before open, so every change made while the dialog is open is followed.
				m_configWizard.setCanFinishListener(update);
				ConfigWidgetRun.addRunsEndedListener(update);
				try {
					dialog.open();
				} finally {
					m_configWizard.setCanFinishListener(null);
					ConfigWidgetRun.removeRunsEndedListener(update);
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
			// Pages are added in the model's order. Objects that are neither kind of page are
			// skipped.
			for (Object page : m_configWizard.getPages()) {
				if (page instanceof ConfigWizardPage) {
					addPage(new ConfigWizardPageDialog((ConfigWizardPage) page) {
						// A page shows the wizard's widgets as they are when it is shown.
						@Override
						public void setVisible(boolean visible) {
							super.setVisible(visible);
							if (visible) {
								refresh();
							}
						}

						// Texts the refresh changed get the room they need.
						@Override
						public void refresh() {
							super.refresh();
							((Composite) getControl()).layout(true, true);
						}
					});
				} else if (page instanceof IWizardPage) {
					addPage((IWizardPage) page);
				}
			}
		}

		@Override
		public boolean canFinish() {
			// Both must agree: the model's own flag, and JFace's rule that every page is complete.
			return m_configWizard.getCanFinish() && super.canFinish();
		}

		@Override
		public boolean performFinish() {
			// Returning true lets the dialog close; the model records that it was finished.
			m_configWizard.setFinished(true);
			return true;
		}

		@Override
		public boolean performCancel() {
			// Returning true allows the cancel; the model records that it was not finished.
			m_configWizard.setFinished(false);
			return true;
		}
	}

} // ConfigWizardDialog.java
