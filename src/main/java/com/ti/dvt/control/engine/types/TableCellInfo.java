package com.ti.dvt.control.engine.types;

import java.util.ArrayList;

/**
 * How one cell of a TreeTable row is shown and edited: label, edit mode, icons, alignment, colours,
 * width and the widgets shown in the cell. Colours and alignment are engine types, not SWT ones.
 */
public class TableCellInfo {
	/** How a cell is edited; NULL means a plain cell without widgets. */
	public enum Mode {
		/**
		 * Constructors without a mode give NULL.
		 */
		NULL, TEXTBOX, CHECKBOX, COMBOBOX, LISTBOX, BUTTON, FILESELECTOR
	}

	public enum Alignment {
		LEFT, CENTRE, RIGHT
	}

	/** A colour as red, green and blue components (0 to 255). */
	public static class RGB {
		/**
		 * Components are not checked against the 0 to 255 range.
		 */
		public final int m_red;
		public final int m_green;
		public final int m_blue;

		public RGB(int red, int green, int blue) {
			m_red = red;
			m_green = green;
			m_blue = blue;
		}
	}

	private TreeTable.TreeRow m_parentRow;
	private String m_column;
	private Mode m_mode;
	private String[] m_combo;
	private String m_label;
	private String m_icon;
	private boolean m_canHaveIcon;
	private String m_headerIcon;
	/**
	 * Defaults: left alignment, width 80, no colours, no action and no widgets.
	 */
	private Alignment m_alignment = Alignment.LEFT;
	private RGB m_backgroundColor;
	private RGB m_foregroundColor;
	private int m_width = 80;
	private String m_action;
	private ArrayList<ConfigWidget> m_actionWidgets = new ArrayList<ConfigWidget>();

	public TableCellInfo(TreeTable.TreeRow parentRow) {
		this(parentRow, Mode.NULL);
	}

	public TableCellInfo(TreeTable.TreeRow parentRow, Mode mode) {
		m_parentRow = parentRow;
		m_mode = mode;
	}

	/** The row whose run(..) a widget of this cell calls. */
	public TreeTable.TreeRow getParentRow() {
		return m_parentRow;
	}

	/** The column this cell is in; TreeRow.getInfo sets it. */
	public String getColumn() {
		return m_column;
	}

	/**
	 * Set once by TreeRow.getInfo, and only while unset. An info returned for several columns
	 * keeps the first column it was asked for.
	 */
	void setColumn(String column) {
		m_column = column;
	}

	public Mode getMode() {
		return m_mode;
	}

	public void setMode(Mode mode) {
		m_mode = mode;
	}

	/** The choices of a COMBOBOX or LISTBOX cell. */
	public String[] getCombo() {
		return m_combo;
	}

	/**
	 * The array is kept as given, not copied.
	 */
	public void setCombo(String[] combo) {
		m_combo = combo;
	}

	public String getLabel() {
		return m_label;
	}

	public void setLabel(String label) {
		m_label = label;
	}

	/** A plug-in relative image path, shown when getCanHaveIcon() is true. */
	public String getIcon() {
		return m_icon;
	}

	public void setIcon(String icon) {
		m_icon = icon;
	}

	/** Whether the cell shows an image: its icon or, on an output row, the output view's image. */
	public boolean getCanHaveIcon() {
		return m_canHaveIcon;
	}

	public void setCanHaveIcon(boolean canHaveIcon) {
		m_canHaveIcon = canHaveIcon;
	}

	/** The image of the column header, read from the header row's cells. */
	public String getHeaderIcon() {
		return m_headerIcon;
	}

	public void setHeaderIcon(String headerIcon) {
		m_headerIcon = headerIcon;
	}

	public Alignment getAlignment() {
		return m_alignment;
	}

	public void setAlignment(Alignment alignment) {
		m_alignment = alignment;
	}

	/** Null means the viewer's default colour. */
	public RGB getBackgroundColor() {
		return m_backgroundColor;
	}

	public void setBackgroundColor(RGB color) {
		m_backgroundColor = color;
	}

	public RGB getForegroundColor() {
		return m_foregroundColor;
	}

	public void setForegroundColor(RGB color) {
		m_foregroundColor = color;
	}

	public int getWidth() {
		return m_width;
	}

	public void setWidth(int width) {
		m_width = width;
	}

	/**
	 * The name of a method of the row's activity called with the widget's text after a widget of
	 * this cell was used (see AnalysisTable.AnalysisRow.run); null for none.
	 */
	public String getAction() {
		return m_action;
	}

	public void setAction(String action) {
		m_action = action;
	}

	/** The live list of widgets shown in the cell when its mode is not NULL. */
	public ArrayList<ConfigWidget> getActionWidgets() {
		// Changes to the returned list change the cell.
		return m_actionWidgets;
	}

	/**
	 * Widgets are shown in the order added.
	 */
	public void addActionWidget(ConfigWidget widget) {
		m_actionWidgets.add(widget);
	}
}
