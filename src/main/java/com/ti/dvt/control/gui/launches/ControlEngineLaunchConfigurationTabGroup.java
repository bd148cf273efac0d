package com.ti.dvt.control.gui.launches;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * The tabs of a DVT launch configuration in the launch dialog: the "DVT Analysis" tab and the
 * standard Common tab.
 */
public class ControlEngineLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// The mode is ignored; every launch mode shows the same two tabs.
		setTabs(new ILaunchConfigurationTab[] { new ControlEngineLaunchConfigurationTab(), new CommonTab() });
	}
}
