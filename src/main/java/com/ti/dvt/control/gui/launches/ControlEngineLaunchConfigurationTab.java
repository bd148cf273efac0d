package com.ti.dvt.control.gui.launches;

import com.ti.dvt.control.gui.dialogs.FileDialogListener;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Appears as a tab in the launch configuration dialog for DVT Launches.
 * Here, you can edit the inputs/outputs for each DVT Control Engine launch.
 *
 */
public class ControlEngineLaunchConfigurationTab extends AbstractLaunchConfigurationTab {

	private Text m_filenameInput;

	@Override
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		// The tab's root control must be registered before the dialog can show or size the tab.
		setControl(comp);
		
		// Three columns so each row holds a label, a text field and a button; the properties
		// button therefore wraps to the start of a second row.
		GridLayout layout = new GridLayout(3, false);
		comp.setLayout(layout);
		
		// TODO: move these to constants (nls)
		Label filename = new Label(comp, SWT.NONE);
		filename.setText("Filename: ");
		
		m_filenameInput = new Text(comp, SWT.BORDER);
		m_filenameInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The file name comes from the launch configuration (initializeFrom); an edit marks the tab
		// changed.
		m_filenameInput.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setDirty(true);
				updateLaunchConfigurationDialog();
			}
		});
		
		Button browseButton = new Button(comp, SWT.NONE);
		browseButton.setText("..."); //$NON-NLS-1$
		// The browse listener fills the text the button carries.
		browseButton.setData(m_filenameInput);
		browseButton.addListener(SWT.Selection, new FileDialogListener(parent.getShell(), "Filename", SWT.OPEN, null));
		
		Button propertiesButton = new Button(comp, SWT.NONE);
		propertiesButton.setText("Properties..."); //$NON-NLS-1$
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			m_filenameInput.setText(configuration.getAttribute(IControlEngineConstants.ATTR_FILENAME, "")); //$NON-NLS-1$
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
	}
	
	
	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(IControlEngineConstants.ATTR_FILENAME, m_filenameInput.getText());
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(IControlEngineConstants.ATTR_FILENAME, ""); //$NON-NLS-1$
	}

	@Override
	public String getName() {
		// Shown as the tab title in the launch configuration dialog.
		return "DVT Analysis"; //$NON-NLS-1$
	}

}
