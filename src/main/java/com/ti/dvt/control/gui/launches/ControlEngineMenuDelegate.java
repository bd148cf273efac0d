/*
 * Supplies the toolbar pulldown for the Control Engine launch group, run in debug mode. The base
 * toolbar action fills the menu with the group's launch entries, and fillMenu then appends an
 * Analysis Dashboard entry after them. getOpenDialogAction supplies the action that opens this
 * group's configuration dialog.
 */
package com.ti.dvt.control.gui.launches;

import com.ti.dvt.control.gui.ControlGUIPlugin;
import com.ti.dvt.control.gui.actions.AnalysisDashboardAction;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.actions.AbstractLaunchToolbarAction;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Menu;

/**
 * This class implements the IWorkbenchWindowPulldownDelegate interface used to provide the
 * Control Engine tool bar menu.
 * 
 */
public class ControlEngineMenuDelegate extends AbstractLaunchToolbarAction {
	
	/**
	 * Constructor
	 */
	public ControlEngineMenuDelegate() {
		// Binds the toolbar to the same launch group id that OpenControlEngineConfigurations uses,
		// so both show the same configurations.
		super(IControlEngineConstants.ID_EXTERNAL_TOOLS_LAUNCH_GROUP);
	}
	
	@Override
	protected IAction getOpenDialogAction() {
		IAction action = new OpenControlEngineConfigurations();
		// The command id lets a key binding for that command match this action.
		action.setActionDefinitionId("com.ti.dvt.control.gui.OpenControlEngineConfigurations");
		return action;
	}

	@Override
	protected void updateTooltip() {
		getAction().setToolTipText(getToolTip());
	}

	private String getToolTip() {
		return "DVT Control";
	}

	@Override
	protected String getMode() {
		// Must match the mode OpenControlEngineConfigurations returns so the dialog and this menu
		// show the same group.
		return ILaunchManager.DEBUG_MODE;
	}

	@Override
	protected void fillMenu(Menu menu) {
		super.fillMenu(menu);
		IAction analysisDashboard = new Action("&Analysis Dashboard") {
			public void run() {
				AnalysisDashboardAction action = new AnalysisDashboardAction();
				// Each run creates a fresh AnalysisDashboardAction and passes this menu action as
				// its IAction argument.
				action.run(this);
			}
		};
		analysisDashboard.setImageDescriptor(ControlGUIPlugin.getImageDescriptor("icons/sample.gif"));
		// -1 adds no numeric accelerator prefix to the label; the item goes after the entries
		// added by super.fillMenu.
		addToMenu(menu, analysisDashboard, -1);	
	}
	
	
	private ILaunchConfiguration[] favoriteList = new ILaunchConfiguration[0];
}
