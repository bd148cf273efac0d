/*
 * Opens the launch configuration dialog for the Control Engine launch group in debug mode;
 * ControlEngineMenuDelegate hands one out as its open-dialog action.
 */
package com.ti.dvt.control.gui.launches;

import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.actions.OpenLaunchDialogAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

/**
 * Launches the configuration dialog for DVT Launch Configurations
 * 
 *
 */

public class OpenControlEngineConfigurations extends OpenLaunchDialogAction {

	/**
	 * Constructor
	 */
	public OpenControlEngineConfigurations() {
		super(IControlEngineConstants.ID_EXTERNAL_TOOLS_LAUNCH_GROUP);
	}
	
	public String getMode() {
		return ILaunchManager.DEBUG_MODE;
	}

	/**
	 * Selection changes are ignored.
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
