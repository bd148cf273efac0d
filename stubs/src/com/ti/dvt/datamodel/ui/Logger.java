/*
 * Stand-in for the DVT data model UI's logger: errors go to the Eclipse error log.
 */
package com.ti.dvt.datamodel.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Writes errors to the Eclipse log.
 */
public class Logger {
	public static void error(String message, Throwable exception) {
		Platform.getLog(Logger.class).log(new Status(IStatus.ERROR, Logger.class, message, exception));
	}
}
