package com.ti.dvt.control.gui.tests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;

/**
 * Runs every *Test class of this fragment once the workbench window is up (when started with
 * -Ddvt.tests=true), prints each failure and "N passed, N failed", then closes the workbench.
 */
public class TestRunner implements IStartup {

	@Override
	public void earlyStartup() {
		if (!Boolean.getBoolean("dvt.tests")) return;
		int passed = 0, failed = 1;
		try {
			Bundle bundle = Platform.getBundle("com.ti.dvt.control.gui");
			ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
			Enumeration<URL> entries = bundle.findEntries("com/ti/dvt/control/gui/tests", "*Test.class", true);
			for (URL entry : entries == null ? Collections.<URL>emptyList() : Collections.list(entries)) {
				String path = entry.getPath();
				classes.add(bundle.loadClass(path.substring(1, path.length() - 6).replace('/', '.')));
			}
			Result result = new JUnitCore().run(classes.toArray(new Class<?>[0]));
			for (Failure failure : result.getFailures()) {
				System.out.println("FAILED " + failure.getTestHeader() + ": " + failure.getTrace());
			}
			failed = result.getFailureCount();
			passed = result.getRunCount() - failed;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		System.out.println(passed + " passed, " + failed + " failed");
		System.out.flush();
		// A dialog left open would keep the workbench from closing: stop the host after a minute.
		Thread watchdog = new Thread(() -> {
			try { Thread.sleep(60000); } catch (InterruptedException e) { }
			Runtime.getRuntime().halt(1);
		});
		watchdog.setDaemon(true);
		watchdog.start();
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
	}
}
