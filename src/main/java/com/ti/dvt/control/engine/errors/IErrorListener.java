package com.ti.dvt.control.engine.errors;

/**
 * Receives the reports of the ErrorLogger, on whatever thread made the report.
 */
public interface IErrorListener {
	/**
	 * A RuntimeException thrown here is printed and does not stop other listeners.
	 */
	public void writeError(String error);

	public void writeWarning(String warning);

	public void writeInfo(String info);

	public void writeAlert(String alert);
}
