/*
 * Stand-in for the analysis packages that contribute activities to the control engine: each activity is
 * built by a use-case script (JavaScript, run by Rhino) from the folder named by the system property
 * dvt.usecases; nothing about the activities is fixed here.
 */
package com.ti.dvt.analysis.usecases;

import com.ti.dvt.control.engine.activities.Activity;
import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.activities.IActivityProvider;
import com.ti.dvt.control.engine.errors.ErrorLogger;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.ScriptableObject;

/**
 * Makes one activity per *.js file of its folder, in the order of the file names. A script runs with
 * the global "activity", a new top activity named after the file (without ".js"), and fills it through
 * the engine's API; Java classes are reachable through Packages, importPackage and importClass, and a
 * JS function is taken wherever a one-method interface such as IRun is expected. A script that fails
 * is reported through ErrorLogger and the others still load. Adding an activity to a session runs its
 * script again, so each session gets a fresh instance.
 */
public class UseCaseProvider implements IActivityProvider {

	/**
	 * Makes the contexts on every thread, including those Rhino enters to call script functions from
	 * Java: scripts are interpreted (no generated classes to load), Java strings and numbers reach
	 * them as JS values, and Java classes are loaded through this bundle, which imports the engine.
	 */
	private static final ContextFactory s_contextFactory = new ContextFactory() {
		@Override
		protected void onContextCreated(Context context) {
			super.onContextCreated(context);
			context.setLanguageVersion(Context.VERSION_ES6);
			context.setOptimizationLevel(-1);
			context.getWrapFactory().setJavaPrimitiveWrap(false);
		}
	};

	static {
		s_contextFactory.initApplicationClassLoader(UseCaseProvider.class.getClassLoader());
	}

	private final File m_folder;

	/** The script each available activity was made by. */
	private final Map<IActivity, File> m_scripts = new ConcurrentHashMap<IActivity, File>();

	/**
	 * @param folder the folder of the use-case scripts, null when none is set
	 */
	public UseCaseProvider(File folder) {
		m_folder = folder;
	}

	public void loadActivities() {
		File[] scripts = m_folder != null ? m_folder.listFiles((dir, name) -> name.endsWith(".js")) : null; //$NON-NLS-1$
		if (scripts == null) {
			ErrorLogger.get().warning("No use-case scripts: " + (m_folder == null ? "dvt.usecases is not set" : m_folder + " is not a folder")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return;
		}
		Arrays.sort(scripts);
		ActivityManager.get().announceActivities(this, scripts.length);
		for (File script : scripts) {
			try {
				Activity activity = run(script);
				m_scripts.put(activity, script);
				ActivityManager.get().addActivity(this, activity);
			} catch (IOException | RuntimeException | LinkageError e) {
				ErrorLogger.get().error("Use-case script " + script + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Runs the script of the available activity again; a failure is thrown to the caller.
	 */
	public IActivity createActivity(IActivity available) {
		File script = m_scripts.get(available);
		if (script == null) {
			throw new IllegalArgumentException(available.getName() + " was not made by a use-case script"); //$NON-NLS-1$
		}
		try {
			return run(script);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Runs the script, in a scope of its own, on a new activity named after the file and returns it.
	 */
	private static Activity run(File script) throws IOException {
		String fileName = script.getName();
		Activity activity = new Activity(fileName.substring(0, fileName.length() - ".js".length())); //$NON-NLS-1$
		Context context = s_contextFactory.enterContext();
		try (Reader reader = Files.newBufferedReader(script.toPath())) {
			ImporterTopLevel scope = new ImporterTopLevel(context);
			ScriptableObject.putProperty(scope, "activity", Context.javaToJS(activity, scope)); //$NON-NLS-1$
			context.evaluateReader(scope, reader, fileName, 1, null);
		} finally {
			Context.exit();
		}
		return activity;
	}
}
