package com.ti.dvt.control.engine.types;

import com.ti.dvt.control.engine.core.ControlEngine;

/**
 * A message to the user with buttons. The icon names a MessageDialog constant (INFORMATION unless
 * set); the result is the index of the button pressed, -1 when the dialog was closed.
 */
public class ConfigMessage {
	private final String m_title;
	private final String m_text;
	/**
	 * Shown unless setIcon picks another.
	 */
	private volatile String m_icon = "INFORMATION";
	/**
	 * One OK button unless setButtons gives others.
	 */
	private volatile String[] m_buttons = {"OK"};
	/**
	 * Stays -1 until a button is pressed, and also when the dialog is closed without one.
	 */
	private volatile int m_result = -1;

	public ConfigMessage(String title, String text) {
		m_title = title;
		m_text = text;
	}

	public String getTitle() {
		return m_title;
	}

	public String getText() {
		return m_text;
	}

	public String getIcon() {
		return m_icon;
	}

	/** "NONE", "ERROR", "INFORMATION", "QUESTION", "WARNING", "CONFIRM" or "QUESTION_WITH_CANCEL". */
	public void setIcon(String icon) {
		m_icon = icon;
	}

	public String[] getButtons() {
		// The array itself is returned, not a copy.
		return m_buttons;
	}

	public void setButtons(String[] buttons) {
		m_buttons = buttons;
	}

	public int getResult() {
		return m_result;
	}

	public void setResult(int result) {
		m_result = result;
	}

	/** Shows the message; returns when the user has closed it. */
	public void execute() throws ControlEngine.ControlEngineException {
		ControlEngine.get().execute(this);
	}
}
