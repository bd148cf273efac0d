package com.ti.dvt.control.engine.types;

import com.ti.dvt.control.engine.core.ControlEngine;

/**
 * A custom shell: a dialog titled with the text, showing a composite of the named class (a
 * constructor taking the parent Composite); Save calls the named public no-argument method, whose
 * String return value becomes the result.
 */
public class ConfigShell {
	private final String m_text;
	private final String m_className;
	private final String m_method;
	/**
	 * Null until a Save sets it.
	 */
	private volatile String m_result;

	public ConfigShell(String text, String className, String method) {
		// Null text becomes "", so the title is never null. The class name and method are kept as
		// given.
		m_text = text != null ? text : "";
		m_className = className;
		m_method = method;
	}

	public String getText() {
		return m_text;
	}

	public String getClassName() {
		return m_className;
	}

	public String getMethod() {
		return m_method;
	}

	public String getResult() {
		return m_result;
	}

	public void setResult(String result) {
		m_result = result;
	}

	/** Shows the shell; returns when it is closed. */
	public void execute() throws ControlEngine.ControlEngineException {
		ControlEngine.get().execute(this);
	}
}
