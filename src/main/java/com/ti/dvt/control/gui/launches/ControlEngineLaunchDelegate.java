package com.ti.dvt.control.gui.launches;

import com.ti.dvt.control.gui.actions.AnalysisDashboardAction;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Launches a DVT configuration: the analysis itself is driven from the Analysis Dashboard, so a
 * launch opens the dashboard. It starts no process or debug target, so the empty launch is taken
 * off the launch list again instead of staying there as running.
 */
public class ControlEngineLaunchDelegate implements ILaunchConfigurationDelegate {

	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) {
		// launch may run off the display thread, so opening the dashboard is queued on the display
		// thread and launch does not wait for it.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				new AnalysisDashboardAction().run(null);
			}
		});
		// The launch is removed at once; the dashboard opens later, when the display thread runs
		// the queued action.
		DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
	}
}
