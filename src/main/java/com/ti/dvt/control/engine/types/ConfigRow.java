/*
 * Keeps a row's cells in two maps keyed by column name, one for plain values and one for the
 * widget shown there, beside an optional activity and a column count; a ConfigRowItem cell holds
 * several widgets. Each map or list access locks its row or item.
 */
package com.ti.dvt.control.engine.types;

import com.ti.dvt.control.engine.activities.IActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A table row: its text, an activity or values by column, and widgets by column.
 */
public class ConfigRow extends ConfigWidget {

	/**
	 * A cell holding several widgets.
	 */
	public static class ConfigRowItem extends ConfigWidget {
		private final ArrayList<ConfigWidget> m_widgets = new ArrayList<ConfigWidget>();

		public synchronized void addWidget(ConfigWidget widget) {
			m_widgets.add(widget);
		}

		/**
		 * Returns a copy, so callers can iterate it while another thread adds widgets.
		 */
		public synchronized ArrayList<ConfigWidget> getWidgets() {
			return new ArrayList<ConfigWidget>(m_widgets);
		}
	}

	private volatile IActivity m_activity;
	private volatile int m_numColumns;
	/**
	 * An unknown column reads as null; setting a column again replaces its value.
	 */
	private final HashMap<String, Object> m_values = new HashMap<String, Object>();
	private final HashMap<String, ConfigWidget> m_widgets = new HashMap<String, ConfigWidget>();

	public IActivity getActivity() {
		return m_activity;
	}

	public void setActivity(IActivity activity) {
		m_activity = activity;
	}

	public int getNumColumns() {
		return m_numColumns;
	}

	public void setNumColumns(int numColumns) {
		m_numColumns = numColumns;
	}

	public synchronized Object getValue(String column) {
		return m_values.get(column);
	}

	public synchronized void setValue(String column, Object value) {
		m_values.put(column, value);
	}

	public synchronized ConfigWidget getWidget(String column) {
		return m_widgets.get(column);
	}

	/**
	 * A later widget for the same column replaces the earlier one.
	 */
	public synchronized void setWidget(String column, ConfigWidget widget) {
		m_widgets.put(column, widget);
	}
}
