package com.ti.dvt.control.engine.types;

import java.util.ArrayList;

/**
 * A widget holding widgets laid out in columns (1 by default). In a configure or status menu a null
 * widget stands for a separator.
 */
public abstract class ConfigWidgetContainer extends ConfigWidget {
	/**
	 * Kept in insertion order; null entries are kept, since in a menu they stand for separators.
	 */
	private final ArrayList<ConfigWidget> m_widgets = new ArrayList<ConfigWidget>();
	private volatile int m_numColumns = 1;

	/**
	 * A copy, so callers can iterate without holding the lock while others add widgets.
	 */
	public synchronized ArrayList<ConfigWidget> getWidgets() {
		return new ArrayList<ConfigWidget>(m_widgets);
	}

	/** Adds a widget; null adds a separator to a menu. */
	public synchronized void addWidget(ConfigWidget widget) {
		m_widgets.add(widget);
	}

	public int getNumColumns() {
		return m_numColumns;
	}

	/**
	 * Not checked; the value is stored as given.
	 */
	public void setNumColumns(int numColumns) {
		m_numColumns = numColumns;
	}
}
