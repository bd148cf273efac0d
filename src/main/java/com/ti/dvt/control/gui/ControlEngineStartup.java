package com.ti.dvt.control.gui;

import com.ti.dvt.control.engine.core.ControlEngine;

import org.eclipse.ui.IStartup;

/**
 * Starts the control engine once the workbench window is up. The workbench calls earlyStartup in a
 * background thread, so the engine's discovery does not hold up the user interface; its statements
 * reach the display through the registered handlers.
 */
public class ControlEngineStartup implements IStartup {

	/**
	 * The workbench calls this once, on a background thread, so anything slow in starting the
	 * engine does not block the user interface.
	 */
	@Override
	public void earlyStartup() {
		// By now the plug-in's start has registered every dialog handler, so the engine's first
		// statements already have a handler to reach.
		ControlEngine.get().start();
	}
}
