package com.ti.dvt.control.engine.types;

import com.ti.dvt.control.engine.core.ControlEngine;

/**
 * Runs its creator's work on the display thread when the workbench runs, else directly. The first
 * execute asks the handler whether the workbench runs; then the work runs through the handler
 * (which runs this Runnable on the display thread) or in the calling thread.
 */
public class SyncExec implements Runnable {
	private final IRun m_work;
	/**
	 * Set only after the handler returns. If that first call throws, the next execute asks again.
	 */
	private volatile boolean m_hasRun;
	private volatile boolean m_eclipseRunning;

	public SyncExec(IRun work) {
		m_work = work;
	}

	/** True once the handler has been asked whether the workbench runs. */
	public boolean hasRun() {
		return m_hasRun;
	}

	public void setEclipseRunning(boolean eclipseRunning) {
		m_eclipseRunning = eclipseRunning;
	}

	/** Runs the work; returns when it is done. */
	public void execute() throws ControlEngine.ControlEngineException {
		// Both calls hand this same object to the handler. hasRun() false means "report whether
		// the workbench runs"; true means "run the work".
		if (!m_hasRun) {
			ControlEngine.get().execute(this);
			m_hasRun = true;
		}
		// Set by the handler during the first call through setEclipseRunning.
		if (m_eclipseRunning) {
			ControlEngine.get().execute(this);
		} else {
			run();
		}
	}

	/** Runs the work in the calling thread. */
	public void run() {
		m_work.run();
	}
}
