package com.ti.dvt.control.gui.launches;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

/**
 * Handler of the command com.ti.dvt.control.gui.OpenControlEngineConfigurations ("DVT
 * Configurations"): opens the launch configuration dialog on the DVT launch group.
 */
public class OpenControlEngineConfigurationsHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) {
		// The event is not used. A handler with no result returns null.
		new OpenControlEngineConfigurations().run();
		return null;
	}
}
