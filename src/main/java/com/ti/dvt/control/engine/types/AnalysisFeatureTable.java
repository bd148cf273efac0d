package com.ti.dvt.control.engine.types;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The table of the analysis features a wizard page offers: one row per feature, with check boxes
 * for the feature and the views to open and a combo of the cores to run on, followed by any
 * further columns given to the constructor.
 */
public class AnalysisFeatureTable extends AnalysisTable {
	/** Holds AnalysisChecks: the feature's text mapped to whether it runs. */
	public static final String ANALYSIS_FEATURE = "Analysis Feature";
	/** Holds a Vector of core names whose element 0 is the current choice. */
	public static final String WHICH_CORES = "Which Cores";
	/** Holds AnalysisChecks: each view's name mapped to whether it opens. */
	public static final String WHICH_VIEWS = "Which Views to Open";

	/**
	 * @param items further columns after the three feature columns; null for none
	 */
	public AnalysisFeatureTable(String label, String[] items) {
		super(label, columns(items));
	}

	/**
	 * The three feature columns always come first and in this order, then the given items. For
	 * example, items {"Notes"} gives {ANALYSIS_FEATURE, WHICH_CORES, WHICH_VIEWS, "Notes"}.
	 */
	private static String[] columns(String[] items) {
		Vector<String> columns = new Vector<String>(List.of(ANALYSIS_FEATURE, WHICH_CORES, WHICH_VIEWS));
		if (items != null) {
			columns.addAll(List.of(items));
		}
		return columns.toArray(new String[0]);
	}

	/** Names mapped to check states, in insertion order; each entry is shown as a check box. */
	public static class AnalysisChecks extends LinkedHashMap<String, Boolean> {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * A feature row. Its cells show an AnalysisChecks value as one check box per entry and a
	 * Vector value as a combo of elements 1.. with element 0 chosen; using them writes back to
	 * those values.
	 */
	public static class AnalysisFeatureRow extends AnalysisTable.AnalysisRow {
		private String m_activityText;
		private ConfigRow m_configRow;

		/** The feature's text (the analysis sub-menu's text). */
		public String getActivity() {
			return m_activityText;
		}

		public void setActivity(String activityText) {
			m_activityText = activityText;
		}

		/** The wizard's ConfigRow that mirrors this row. */
		public ConfigRow getConfigRow() {
			return m_configRow;
		}

		/** Sets the wizard's ConfigRow and sets its checks and combo to the row's values. */
		public void setConfigRow(ConfigRow configRow) {
			m_configRow = configRow;
			mirror();
		}

		/** Sets the ConfigRow's checks and combos (whose texts match) to the row's values. */
		private void mirror() {
			// Until a ConfigRow is set there is nothing to mirror. setConfigRow calls this again
			// once one is.
			if (m_configRow == null) {
				return;
			}
			for (String item : getItems()) {
				Object value = getValue(item);
				ConfigWidget cell = m_configRow.getWidget(item);
				// A ConfigRowItem cell is walked widget by widget. Any other cell is treated as a
				// list of one, so a missing cell gives a single null, which matches neither branch
				// below.
				List<ConfigWidget> widgets = cell instanceof ConfigRow.ConfigRowItem ? ((ConfigRow.ConfigRowItem) cell).getWidgets() : Collections.singletonList(cell);
				for (ConfigWidget widget : widgets) {
					// Only checks whose text is a key of the AnalysisChecks are set; the other
					// checks keep their state.
					if (value instanceof AnalysisChecks && widget instanceof ConfigCheck && ((AnalysisChecks) value).containsKey(widget.getText())) {
						widget.setCheck(((AnalysisChecks) value).get(widget.getText()).booleanValue());
					} else if (value instanceof Vector && !((Vector<?>) value).isEmpty() && widget instanceof ConfigCombo) {
						// The text goes first because ConfigCombo.setText resets the selection;
						// setting the selection afterwards keeps the index chosen here.
						widget.setText(String.valueOf(((Vector<?>) value).get(0)));
						((ConfigCombo) widget).setSelection(choice((Vector<?>) value));
					}
				}
			}
		}

		/** The index among elements 1.. of the first one equal to element 0, the current choice; -1 for none. */
		private static int choice(Vector<?> choices) {
			// For example, ["B", "A", "B"] gives sublist ["A", "B"] and index 1. A one-element
			// Vector gives an empty sublist and -1. Callers pass only non-empty Vectors.
			return choices.subList(1, choices.size()).indexOf(choices.get(0));
		}

		/** The cell's info with its widgets made anew from the cell's value. */
		@Override
		public TableCellInfo getInfo(String item) {
			TableCellInfo info = super.getInfo(item);
			Object value = getValue(item);
			if (value instanceof AnalysisChecks) {
				// The widgets are rebuilt on every call, so earlier ones are dropped rather than
				// added to.
				info.getActionWidgets().clear();
				for (Map.Entry<String, Boolean> entry : ((AnalysisChecks) value).entrySet()) {
					ConfigCheck check = new ConfigCheck();
					check.setText(entry.getKey());
					check.setCheck(entry.getValue().booleanValue());
					info.addActionWidget(check);
				}
				// An empty AnalysisChecks shows no check boxes and puts the cell in NULL mode.
				info.setMode(info.getActionWidgets().isEmpty() ? TableCellInfo.Mode.NULL : TableCellInfo.Mode.CHECKBOX);
			} else if (value instanceof Vector && !((Vector<?>) value).isEmpty()) {
				info.getActionWidgets().clear();
				Vector<?> choices = (Vector<?>) value;
				ConfigCombo combo = new ConfigCombo();
				for (Object choice : choices.subList(1, choices.size())) {
					ConfigCombo.ConfigComboItem comboItem = new ConfigCombo.ConfigComboItem();
					comboItem.setText(String.valueOf(choice));
					combo.add(comboItem);
				}
				// As in mirror, the text comes before the selection, which it would otherwise
				// overwrite.
				combo.setText(String.valueOf(choices.get(0)));
				combo.setSelection(choice(choices));
				info.addActionWidget(combo);
				info.setMode(TableCellInfo.Mode.COMBOBOX);
			}
			return info;
		}

		/**
		 * A check's state goes into the cell's AnalysisChecks, a combo's text into element 0 of its
		 * Vector; the ConfigRow follows.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void setWidgetValue(String item, ConfigWidget widget, Object value) {
			Object cell = getValue(item);
			// The check's text picks the key; a text not yet present adds an entry.
			if (cell instanceof AnalysisChecks) {
				((AnalysisChecks) cell).put(widget.getText(), (Boolean) value);
			} else if (cell instanceof Vector && !((Vector<?>) cell).isEmpty()) {
				((Vector<Object>) cell).set(0, value);
			} else {
				super.setWidgetValue(item, widget, value);
			}
			// This runs after every write, so the ConfigRow always follows the row's values.
			mirror();
		}
	}
}
