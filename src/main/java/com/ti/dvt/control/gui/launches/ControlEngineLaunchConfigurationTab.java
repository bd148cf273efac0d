package com.ti.dvt.control.gui.launches;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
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
		
		Text filenameInput = new Text(comp, SWT.BORDER);
		// The initial path is fixed text, not read from the launch configuration, since
		// initializeFrom leaves the widgets untouched.
		filenameInput.setText("C:\\zdrive\\iFitness_Log_21-Jul-10.csv");
		
		Button browseButton = new Button(comp, SWT.NONE);
		browseButton.setText("..."); //$NON-NLS-1$
		
		Button propertiesButton = new Button(comp, SWT.NONE);
		propertiesButton.setText("Properties..."); //$NON-NLS-1$
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		// TODO Fill in information from the launch configuration into the
		// events for the widgets here.
	}
	
	
	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		/// TODO Save the data in the models here back to the launch configuration, if
		// necessary.
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		/// TODO Set the defaults for the values in the launch configuration here.
	}

	@Override
	public String getName() {
		// Shown as the tab title in the launch configuration dialog.
		return "DVT Analysis"; //$NON-NLS-1$
	}

}
