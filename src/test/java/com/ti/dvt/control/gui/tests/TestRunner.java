package com.ti.dvt.control.gui.tests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.core.ControlEngine;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.osgi.framework.Bundle;

/**
 * Runs the *Test classes of this fragment whose names match -Ddvt.tests (a regular expression) once
 * the workbench window is up and the engine has started, prints each failure and "N passed, N failed", then closes the workbench.
 */
public class TestRunner implements IStartup {

	/**
	 * Does nothing unless dvt.tests is set, so a normal launch with this fragment leaves the
	 * workbench open.
	 */
	@Override
	public void earlyStartup() {
		String filter = System.getProperty("dvt.tests");
		if (filter == null) return;
		// failed starts at 1 so that a throw before the run ends (an engine-start timeout, a class
		// that won't load) prints "0 passed, 1 failed" rather than a clean result.
		int passed = 0, failed = 1;
		try {
			// Start the engine (or wait for the start already under way) and let its progress dialog close.
			ControlEngine.get().start();
			UITestUtil.waitUntil("the engine's start", () -> ActivityManager.get().numActivitiesAdding() == 0
					&& UITestUtil.dialogs().isEmpty());
			Bundle bundle = Platform.getBundle("com.ti.dvt.control.gui");
			ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
			// findEntries gives null, not an empty enumeration, when nothing matches.
			Enumeration<URL> entries = bundle.findEntries("com/ti/dvt/control/gui/tests", "*Test.class", true);
			for (URL entry : entries == null ? Collections.<URL>emptyList() : Collections.list(entries)) {
				String path = entry.getPath();
				// The filter sits in a group and must match the whole simple name: "Foo.*|BarTest"
				// selects FooTest and BarTest, but "Foo" selects nothing.
				if (path.matches(".*/(" + filter + ")\\.class"))
					classes.add(bundle.loadClass(path.substring(1, path.length() - 6).replace('/', '.')));
			}
			JUnitCore core = new JUnitCore();
			core.addListener(new RunListener() {
				// One field is enough because JUnitCore runs the tests one after another.
				long m_start;
				@Override
				public void testStarted(Description description) {
					m_start = System.currentTimeMillis();
				}
				@Override
				public void testFinished(Description description) {
					System.out.println(description.getDisplayName() + " " + (System.currentTimeMillis() - m_start) + " ms");
				}
			});
			Result result = core.run(classes.toArray(new Class<?>[0]));
			for (Failure failure : result.getFailures()) {
				System.out.println("FAILED " + failure.getTestHeader() + ": " + failure.getTrace());
			}
			failed = result.getFailureCount();
			// The run count includes failed tests; ignored tests are in neither number.
			passed = result.getRunCount() - failed;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		System.out.println(passed + " passed, " + failed + " failed");
		System.out.flush();
		// A dialog left open would keep the workbench from closing: stop the host once the workbench
		// has had time to close.
		Thread watchdog = new Thread(() -> {
			try { Thread.sleep(10000); } catch (InterruptedException e) { }
			Runtime.getRuntime().halt(1);
		});
		// As a daemon it doesn't hold up a normal exit; halt skips shutdown hooks and exits with 1
		// even after every test passed.
		watchdog.setDaemon(true);
		watchdog.start();
		// earlyStartup runs off the display thread, so the close is posted to it.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
	}
}
