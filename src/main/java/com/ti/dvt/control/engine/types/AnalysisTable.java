package com.ti.dvt.control.engine.types;

import com.ti.dvt.analysis.framework.AnalysisSession;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.activities.Output;

import java.util.List;

/**
 * A TreeTable of sessions and activities, as the Analysis Dashboard shows them. Its first column
 * is the name: a row without a value there shows its session's full name or its activity's name.
 */
public class AnalysisTable extends TreeTable {
	/** The one column of a table made with only a label. */
	public static final String NAME = "Name";

	public AnalysisTable(String label) {
		this(label, new String[] { NAME });
	}

	public AnalysisTable(String label, String[] items) {
		super(label, items);
	}

	/** The row of an activity, searched at any depth; null when there is none. */
	public AnalysisRow findAnalysisRow(IActivity activity) {
		// Without this guard, a null activity would match the first row whose activity is unset,
		// such as a session row.
		return activity != null ? findAnalysisRow(getRows(), activity) : null;
	}

	/**
	 * The search is depth first, a row before its children, and the first match wins. Activities
	 * are compared by identity, not equals.
	 */
	private static AnalysisRow findAnalysisRow(List<TreeRow> rows, IActivity activity) {
		for (TreeRow row : rows) {
			if (row instanceof AnalysisRow && ((AnalysisRow) row).getIActivity() == activity) {
				return (AnalysisRow) row;
			}
			AnalysisRow found = findAnalysisRow(row.getChildren(), activity);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * A row of a session or of an activity. An activity row has a child row for each child of the
	 * activity (its sub-activities and outputs); an output row's name cell can show the output's
	 * view image.
	 */
	public static class AnalysisRow extends TreeRow {
		private AnalysisSession m_session;
		private IActivity m_activity;

		public AnalysisSession getSession() {
			return m_session;
		}

		public void setSession(AnalysisSession session) {
			m_session = session;
		}

		public IActivity getIActivity() {
			return m_activity;
		}

		/** Sets the row's activity and replaces the row's children by rows of the activity's children. */
		public void setActivity(IActivity activity) {
			m_activity = activity;
			// The old children go first, so calling again rebuilds the whole subtree rather than
			// adding to it. The recursion builds every depth.
			getChildren().clear();
			if (activity != null) {
				for (IActivity child : activity.getChildren()) {
					AnalysisRow row = new AnalysisRow();
					row.setActivity(child);
					addChild(row);
				}
			}
		}

		/** The session's full name or the activity's name; null when the row has neither. */
		public String getName() {
			// A session takes precedence when a row has both.
			return m_session != null ? m_session.getFullName() : m_activity != null ? m_activity.getName() : null;
		}

		/** The value of a column; the first column, when it has none, gives the row's name. */
		@Override
		public Object getValue(String item) {
			Object value = super.getValue(item);
			// Only a null value falls back to the name; an empty string is shown as it is.
			return value == null && isNameColumn(item) ? getName() : value;
		}

		private boolean isNameColumn(String item) {
			String[] items = getItems();
			// A table with no columns has no name column.
			return items.length > 0 && items[0].equals(item);
		}

		@Override
		protected TableCellInfo createInfo(String item) {
			TableCellInfo info = super.createInfo(item);
			// Only an Output's row, and only in the name column, may have an icon.
			info.setCanHaveIcon(m_activity instanceof Output && isNameColumn(item));
			return info;
		}

		/** After the widget's change, calls the cell's action, if any, on the row's activity with the widget's text. */
		@Override
		public void run(ConfigWidget widget, String action, TableCellInfo info) {
			super.run(widget, action, info);
			// With no action, or no activity, only the base run happens.
			if (action != null && m_activity != null) {
				m_activity.callMethod(action, widget.getText());
			}
		}
	}
}
