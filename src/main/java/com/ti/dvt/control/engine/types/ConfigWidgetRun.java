package com.ti.dvt.control.engine.types;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A widget that runs its creator's runs, in order, when it is used.
 */
public abstract class ConfigWidgetRun extends ConfigWidget implements IRun {
	private final CopyOnWriteArrayList<IRun> m_runs = new CopyOnWriteArrayList<IRun>();
	/**
	 * Static: these listeners hear the end of run() on every ConfigWidgetRun, not one instance. A
	 * copy-on-write list lets listeners be added or removed while run() calls them.
	 */
	private static final CopyOnWriteArrayList<Runnable> s_runsEndedListeners = new CopyOnWriteArrayList<Runnable>();

	/** The listener is called, on the engine thread, each time runs started by run() have ended (e.g. to show what they changed). */
	public static void addRunsEndedListener(Runnable listener) {
		s_runsEndedListeners.add(listener);
	}

	public static void removeRunsEndedListener(Runnable listener) {
		s_runsEndedListeners.remove(listener);
	}

	public void addRun(IRun run) {
		m_runs.add(run);
	}

	/** Starts the runs on an engine thread and returns; the runs-ended listeners are called once they are done. */
	public void run() {
		// The listeners are called even when a run failed, since syncRun logs the failure and goes
		// on. A listener that throws is logged too, and the listeners after it are skipped for
		// that run.
		IRun.Run.run(() -> {
			syncInThreadRun();
			for (Runnable listener : s_runsEndedListeners) {
				listener.run();
			}
		});
	}

	/** Runs the runs in the calling thread. */
	public void syncInThreadRun() {
		// In the order added. A failing run is logged and the next one still runs.
		for (IRun run : m_runs) {
			IRun.Run.syncRun(run);
		}
	}
}
