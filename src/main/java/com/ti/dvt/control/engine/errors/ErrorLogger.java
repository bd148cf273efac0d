package com.ti.dvt.control.engine.errors;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine's report channel: every error, warning, info and alert goes to each registered
 * IErrorListener. While no listener is registered, reports go to standard error.
 */
public class ErrorLogger {
	private static final ErrorLogger s_errorLogger = new ErrorLogger();

	/**
	 * Copy-on-write, so listeners may be added or removed while a report is delivered.
	 */
	private final CopyOnWriteArrayList<IErrorListener> m_listeners = new CopyOnWriteArrayList<IErrorListener>();

	private enum Kind { ERROR, WARNING, INFO, ALERT }

	public static ErrorLogger get() {
		return s_errorLogger;
	}

	public void addErrorListener(IErrorListener listener) {
		m_listeners.addIfAbsent(listener);
	}

	public void removeErrorListener(IErrorListener listener) {
		m_listeners.remove(listener);
	}

	public void error(String error) {
		report(Kind.ERROR, error);
	}

	/**
	 * Reports an error with the exception that caused it and the exception's causes.
	 */
	public void error(String error, Throwable throwable) {
		StringBuilder builder = new StringBuilder(error);
		// Example: e with cause c gives "msg: " + e + "; caused by " + c. A null throwable leaves
		// the message as it is.
		for (Throwable cause = throwable; cause != null; cause = cause.getCause()) {
			builder.append(cause == throwable ? ": " : "; caused by ").append(cause);
		}
		report(Kind.ERROR, builder.toString());
	}

	public void warning(String warning) {
		report(Kind.WARNING, warning);
	}

	public void info(String info) {
		report(Kind.INFO, info);
	}

	public void alert(String alert) {
		report(Kind.ALERT, alert);
	}

	/**
	 * Delivers to every listener; one listener failing does not keep the report from the others.
	 */
	private void report(Kind kind, String message) {
		// Standard error is the fallback only while no listener is registered.
		if (m_listeners.isEmpty()) {
			System.err.println(kind + ": " + message);
			return;
		}
		for (IErrorListener listener : m_listeners) {
			try {
				switch (kind) {
				case ERROR: listener.writeError(message); break;
				case WARNING: listener.writeWarning(message); break;
				case INFO: listener.writeInfo(message); break;
				default: listener.writeAlert(message); break;
				}
			} catch (RuntimeException e) {
				// Printed rather than reported, so a failing listener never leads back into the
				// logger.
				System.err.println("Error listener failed: " + e + " while reporting " + kind + ": " + message);
			}
		}
	}
}
