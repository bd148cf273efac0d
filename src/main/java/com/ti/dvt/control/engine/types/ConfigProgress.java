package com.ti.dvt.control.engine.types;

import com.ti.dvt.control.engine.core.ControlEngine;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Work shown with a progress bar: the creator's runs, each one unit. The progress is the number of
 * units left: it starts at the amount of work and falls to zero as the runs finish.
 */
public class ConfigProgress implements IRun {
	private final String m_text;
	private final CopyOnWriteArrayList<IRun> m_runs = new CopyOnWriteArrayList<IRun>();
	private volatile int m_progress;

	public ConfigProgress(String text) {
		m_text = text;
	}

	public String getText() {
		return m_text;
	}

	public synchronized void addRun(IRun run) {
		m_runs.add(run);
		// Each run is one unit, so before running the progress equals the number of runs.
		m_progress++;
	}

	public int getProgress() {
		return m_progress;
	}

	/** Runs the runs in order in the calling thread, counting the progress down. */
	public void run() {
		synchronized (this) {
			// Reset to the full count, so running again starts over.
			m_progress = m_runs.size();
		}
		for (IRun run : m_runs) {
			IRun.Run.syncRun(run);
			synchronized (this) {
				// Counted down after each run returns, reaching zero when the last one does.
				m_progress--;
			}
		}
	}

	/** Runs the work with the progress shown; returns when the work is done. */
	public void execute() throws ControlEngine.ControlEngineException {
		ControlEngine.get().execute(this);
	}
}
