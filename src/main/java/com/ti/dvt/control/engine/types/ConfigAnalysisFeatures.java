package com.ti.dvt.control.engine.types;

import com.ti.dvt.control.engine.activities.IActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The analysis features table of a wizard page. The text holds comma-separated extra column names
 * (filled from the activity's get<Column>(feature) methods); the data (e.g. "dvt.analysis.show",
 * "dvt.data.type") is handed to the table's control. The page mirrors each feature row as a ConfigRow
 * (its check, cores combo and view checks), which the creator reads after the wizard.
 */
public class ConfigAnalysisFeatures extends ConfigWidget {
	private volatile IActivity m_activity;
	private volatile ArrayList<String> m_cores;
	private volatile AnalysisFeatureTable m_analysisTable;
	private final LinkedHashMap<String, Object> m_data = new LinkedHashMap<String, Object>();
	private final ArrayList<ConfigRow> m_rows = new ArrayList<ConfigRow>();

	public IActivity getActivity() {
		return m_activity;
	}

	public void setActivity(IActivity activity) {
		m_activity = activity;
	}

	/** The cores to offer; null for the cores the debugger reports. */
	public ArrayList<String> getCores() {
		return m_cores;
	}

	public void setCores(List<String> cores) {
		// A copy, so later changes to the caller's list do not reach it; null stays null.
		m_cores = cores != null ? new ArrayList<String>(cores) : null;
	}

	public synchronized Map<String, Object> getData() {
		// A copy that keeps insertion order.
		return new LinkedHashMap<String, Object>(m_data);
	}

	public synchronized void setData(String key, Object value) {
		m_data.put(key, value);
	}

	public AnalysisFeatureTable getAnalysisTable() {
		return m_analysisTable;
	}

	public void setAnalysisTable(AnalysisFeatureTable analysisTable) {
		m_analysisTable = analysisTable;
	}

	/** Adds the row, replacing an earlier row of the same text. */
	public synchronized void addRow(ConfigRow row) {
		// A row with null text is never replaced. The new row goes to the end, not to the old
		// row's place.
		m_rows.removeIf(old -> old.getText() != null && old.getText().equals(row.getText()));
		m_rows.add(row);
	}

	public synchronized ArrayList<ConfigRow> getRows() {
		// A copy, so callers cannot change the rows.
		return new ArrayList<ConfigRow>(m_rows);
	}
}
