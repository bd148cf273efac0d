package com.ti.dvt.control.engine.types;

import com.ti.dvt.control.engine.errors.ErrorLogger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * A table of rows whose cells are named by column; rows can have child rows, so the table can be
 * shown as a tree. The header row (getRow()) gives each column's TableCellInfo.
 */
public class TreeTable {
	private String m_label;
	private String[] m_defaultItems;
	private String[] m_items;
	private TreeRow m_row;
	private ArrayList<TreeRow> m_rows = new ArrayList<TreeRow>();

	/**
	 * @param items the column names; null for none
	 */
	public TreeTable(String label, String[] items) {
		m_label = label;
		// Null becomes an empty array, so getItems() and getDefaultItems() never return null.
		m_defaultItems = items != null ? items : new String[0];
		m_items = m_defaultItems;
	}

	public String getLabel() {
		return m_label;
	}

	/** The column names given to the constructor. */
	public String[] getDefaultItems() {
		return m_defaultItems;
	}

	/** The column names, in column order. */
	public String[] getItems() {
		return m_items;
	}

	/**
	 * Leaves getDefaultItems() as given to the constructor; null again becomes an empty array.
	 */
	public void setItems(String[] items) {
		m_items = items != null ? items : new String[0];
	}

	/** The header row, which defines the columns; a plain row is made when none was set. */
	public TreeRow getRow() {
		if (m_row == null) {
			setRow(new TreeRow());
		}
		return m_row;
	}

	/**
	 * row must not be null. The row is tied to this table, so getTable() on it resolves here.
	 */
	public void setRow(TreeRow row) {
		row.m_table = this;
		m_row = row;
	}

	/** The live list of top rows. */
	public ArrayList<TreeRow> getRows() {
		return m_rows;
	}

	public void addRow(TreeRow row) {
		// Clearing the parent makes getTable() resolve to this table, not to a former parent's
		// table.
		row.m_table = this;
		row.m_parent = null;
		m_rows.add(row);
	}

	public void clearRows() {
		m_rows.clear();
	}

	/**
	 * A row of a TreeTable: a value per column, child rows and a TableCellInfo per cell.
	 */
	public static class TreeRow {
		/**
		 * Set only for header and top rows; child rows reach their table through their parent.
		 */
		private TreeTable m_table;
		private TreeRow m_parent;
		private ArrayList<TreeRow> m_children = new ArrayList<TreeRow>();
		/**
		 * Linked, so a row in no table lists its columns in the order their values were first set.
		 */
		private LinkedHashMap<String, Object> m_values = new LinkedHashMap<String, Object>();
		/**
		 * Kept apart from m_values: a combo cell has both its text and its chosen index.
		 */
		private HashMap<String, Object> m_indexValues = new HashMap<String, Object>();
		private HashMap<String, TableCellInfo> m_infos = new HashMap<String, TableCellInfo>();

		/** The table the row (or its top ancestor) belongs to; null when it is in none. */
		public TreeTable getTable() {
			// Walks up to the top row. For example, a grandchild of a table's top row returns that
			// table.
			return m_parent != null ? m_parent.getTable() : m_table;
		}

		/** The columns of the row's table, or, for a row in no table, those it has values for. */
		public String[] getItems() {
			TreeTable table = getTable();
			return table != null ? table.getItems() : m_values.keySet().toArray(new String[0]);
		}

		public Object getValue(String item) {
			return m_values.get(item);
		}

		public void setValue(String item, Object value) {
			m_values.put(item, value);
		}

		/** The index chosen in a COMBOBOX or LISTBOX cell (its value holds the chosen text). */
		public Object getIndexValue(String item) {
			return m_indexValues.get(item);
		}

		public void setIndexValue(String item, Object index) {
			m_indexValues.put(item, index);
		}

		/** The parent row; null for a top row. */
		public TreeRow getParent() {
			return m_parent;
		}

		public void addChild(TreeRow child) {
			// Only the parent link is set; the child's table comes from this row through
			// getTable().
			child.m_parent = this;
			m_children.add(child);
		}

		/** The live list of child rows. */
		public ArrayList<TreeRow> getChildren() {
			return m_children;
		}

		public Object[] getChildrenArray() {
			return m_children.toArray();
		}

		public boolean hasChildren() {
			return !m_children.isEmpty();
		}

		/**
		 * The cell info of a column: what the row's public get&lt;column without spaces&gt;Info()
		 * method returns, if it has one; otherwise the row's own info for that column, made by
		 * createInfo on first use and kept, so its settings persist.
		 */
		public TableCellInfo getInfo(String item) {
			// Only spaces are removed. For example, column "Start Time" looks for
			// getStartTimeInfo().
			String name = "get" + item.replaceAll(" ", "") + "Info";
			TableCellInfo info = null;
			// Every public zero-argument method with that name and a TableCellInfo return type is
			// tried; the last one that returns a non-null info is used.
			for (Method method : getClass().getMethods()) {
				if (method.getName().equals(name) && method.getParameterCount() == 0
						&& TableCellInfo.class.isAssignableFrom(method.getReturnType())) {
					try {
						// Called on every lookup, so settings stick only if the method returns the
						// same object each time.
						info = (TableCellInfo) method.invoke(this);
					} catch (ReflectiveOperationException e) {
						ErrorLogger.get().error(name + " failed", e);
					}
				}
			}
			// Used also when the getter returned null.
			if (info == null) {
				info = m_infos.get(item);
				if (info == null) {
					info = createInfo(item);
					m_infos.put(item, info);
				}
			}
			if (info.getColumn() == null) {
				info.setColumn(item);
			}
			return info;
		}

		/** Makes the info of a column that has no get..Info() method: labelled with the column. */
		protected TableCellInfo createInfo(String item) {
			TableCellInfo info = new TableCellInfo(this);
			info.setLabel(item);
			return info;
		}

		/** A BUTTON cell was pressed: runs the cell's buttons. */
		public void run(TableCellInfo info) {
			// Iterates a copy, so runs that add or remove widgets of the cell do not disturb this
			// loop.
			for (ConfigWidget widget : new ArrayList<ConfigWidget>(info.getActionWidgets())) {
				// Only buttons run here; checks and combos go through run(widget, ..) when used.
				if (widget instanceof ConfigButton) {
					run(widget, info.getAction(), info);
				}
			}
		}

		/**
		 * A widget of a cell was used: a check is toggled and its state becomes the cell's value, a
		 * combo's text (already taken from the control) becomes the cell's value; then the widget's
		 * runs (a button's action) start.
		 */
		public void run(ConfigWidget widget, String action, TableCellInfo info) {
			if (widget instanceof ConfigCheck) {
				// The toggle happens before the store, so the cell's value is the new state.
				widget.setCheck(!widget.getCheck());
				setWidgetValue(info.getColumn(), widget, Boolean.valueOf(widget.getCheck()));
			} else if (widget instanceof ConfigCombo) {
				setWidgetValue(info.getColumn(), widget, widget.getText());
			}
			// run() only starts the runs, so they start after the value above is stored and see
			// it.
			if (widget instanceof ConfigWidgetRun) {
				((ConfigWidgetRun) widget).run();
			}
		}

		/** Stores what a check or combo of a cell now holds; the row's value by default. */
		protected void setWidgetValue(String item, ConfigWidget widget, Object value) {
			setValue(item, value);
		}
	}
}
