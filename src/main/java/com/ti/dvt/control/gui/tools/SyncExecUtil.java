package com.ti.dvt.control.gui.tools;

import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.control.engine.types.SyncExec;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;

/**
 * Provides Display syncExec capabilities for use by the Control Center
 */
public class SyncExecUtil {

	/**
	 * Registers this class as the dialog handler for SyncExec tasks, so the engine dispatches them
	 * to execute below.
	 */
	public static void init() {
		// override glue by type
		ControlEngine.get().addConfigDialogClass(SyncExec.class.getName(), SyncExecUtil.class);
	}

	public void execute(SyncExec syncExec) throws ControlEngine.ControlEngineException {
		// The first call only records the platform state; a later call runs the task synchronously
		// on the display thread.
		if (!syncExec.hasRun()) {
			// Record whether Eclipse is running so the task knows which
			// thread to perform its events on.
			syncExec.setEclipseRunning(Platform.isRunning());
		} else {
			// Blocks the caller until the task has run on the display thread.
			Display.getDefault().syncExec(syncExec);
		}
	}
}
