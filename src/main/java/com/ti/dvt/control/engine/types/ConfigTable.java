package com.ti.dvt.control.engine.types;

import java.util.ArrayList;

/**
 * A table on a wizard page. The text holds the comma-separated column names; a row with an activity
 * fills each column from the activity's get<Column>() method, other rows from their values.
 */
public class ConfigTable extends ConfigWidget {
	private final ArrayList<ConfigRow> m_rows = new ArrayList<ConfigRow>();

	public synchronized ArrayList<ConfigRow> getRows() {
		return new ArrayList<ConfigRow>(m_rows);
	}

	public synchronized void addRow(ConfigRow row) {
		// Rows keep the order they were added in. Unlike ConfigAnalysisFeatures.addRow, equal
		// texts are not replaced.
		m_rows.add(row);
	}

	public synchronized void clearRows() {
		// Empties the table.
		m_rows.clear();
	}
}
