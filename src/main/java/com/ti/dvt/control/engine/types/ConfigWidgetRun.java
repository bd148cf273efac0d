package com.ti.dvt.control.engine.types;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A widget that runs its creator's runs, in order, when it is used.
 */
public abstract class ConfigWidgetRun extends ConfigWidget implements IRun {
	private final CopyOnWriteArrayList<IRun> m_runs = new CopyOnWriteArrayList<IRun>();

	public void addRun(IRun run) {
		m_runs.add(run);
	}

	/** Starts the runs on an engine thread and returns. */
	public void run() {
		IRun.Run.run(this::syncInThreadRun);
	}

	/** Runs the runs in the calling thread. */
	public void syncInThreadRun() {
		for (IRun run : m_runs) {
			IRun.Run.syncRun(run);
		}
	}
}
