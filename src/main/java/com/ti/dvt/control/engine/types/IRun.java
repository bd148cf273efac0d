package com.ti.dvt.control.engine.types;

import com.ti.dvt.control.engine.errors.ErrorLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A piece of work, e.g. a button's action; from a script, a function.
 */
public interface IRun {
	public void run();

	/**
	 * Runs IRuns. A run that throws is reported through ErrorLogger.
	 */
	public static class Run {
		/**
		 * Numbers the engine threads: 1, 2, 3 and so on.
		 */
		private static final AtomicInteger s_threads = new AtomicInteger();

		/** Engine threads: created as needed, reused when idle, never keeping the VM alive. */
		private static final ExecutorService s_executor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "Control Engine Run " + s_threads.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		});

		/** Starts the run on an engine thread and returns. */
		public static void run(final IRun run) {
			// Returns at once. Runs started by separate calls may run at the same time on
			// different threads, in any order.
			s_executor.execute(() -> syncRun(run));
		}

		/** Runs the run in the calling thread and returns when it is done. */
		public static void syncRun(IRun run) {
			try {
				run.run();
			} catch (RuntimeException | LinkageError | AssertionError e) {
				ErrorLogger.get().error("Run failed", e);
			}
		}
	}
}
