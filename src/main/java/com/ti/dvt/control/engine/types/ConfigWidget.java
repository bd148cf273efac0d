package com.ti.dvt.control.engine.types;

/**
 * A widget of a configure menu, status, wizard page, section or table cell. Colours are names of
 * SWT.COLOR_* constants without the prefix (e.g. "RED"). Enabled and visible by default, spanning
 * one column.
 */
public abstract class ConfigWidget {
	/**
	 * Null until set; ConfigEdit starts it at "".
	 */
	private volatile String m_text;
	private volatile String m_icon;
	private volatile String m_toolTipText;
	private volatile String m_colour;
	private volatile String m_highlightColour;
	private volatile boolean m_highlight;
	/**
	 * Each property is a separate volatile field: a single read or write is seen across threads,
	 * but setting several properties is not one atomic step.
	 */
	private volatile boolean m_enabled = true;
	private volatile boolean m_visible = true;
	/**
	 * Separate from visible, so a removed widget stays unshown whatever visible says.
	 */
	private volatile boolean m_removed;
	/**
	 * Default span of one column.
	 */
	private volatile int m_spanColumns = 1;
	private volatile boolean m_spanAllColumns;
	/**
	 * Only check boxes use this state; on other widgets it stays false unless set.
	 */
	private volatile boolean m_check;

	public String getText() {
		return m_text;
	}

	public void setText(String text) {
		m_text = text;
	}

	/** A path relative to the plug-in, or null. */
	public String getIcon() {
		return m_icon;
	}

	public void setIcon(String icon) {
		m_icon = icon;
	}

	public String getToolTipText() {
		return m_toolTipText;
	}

	public void setToolTipText(String toolTipText) {
		m_toolTipText = toolTipText;
	}

	public String getColour() {
		return m_colour;
	}

	public void setColour(String colour) {
		m_colour = colour;
	}

	public String getHighlightColour() {
		return m_highlightColour;
	}

	public void setHighlightColour(String highlightColour) {
		m_highlightColour = highlightColour;
	}

	public boolean getHighlight() {
		return m_highlight;
	}

	public void setHighlight(boolean highlight) {
		m_highlight = highlight;
	}

	public boolean getEnabled() {
		return m_enabled;
	}

	public void setEnabled(boolean enabled) {
		m_enabled = enabled;
	}

	public boolean getVisible() {
		return m_visible;
	}

	public void setVisible(boolean visible) {
		m_visible = visible;
	}

	/** A removed widget is not shown. */
	public boolean getRemoved() {
		return m_removed;
	}

	public void setRemoved(boolean removed) {
		m_removed = removed;
	}

	public int getSpanColumns() {
		return m_spanColumns;
	}

	public void setSpanColumns(int spanColumns) {
		m_spanColumns = spanColumns;
	}

	public boolean getSpanAllColumns() {
		return m_spanAllColumns;
	}

	public void setSpanAllColumns(boolean spanAllColumns) {
		m_spanAllColumns = spanAllColumns;
	}

	/** The state of a check box. */
	public boolean getCheck() {
		return m_check;
	}

	public void setCheck(boolean check) {
		m_check = check;
	}
}
