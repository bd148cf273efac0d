/*
 * Stand-in for the DVT view framework's grid description: how a table or tree viewer's grid looks (header,
 * lines, width before layout) and its row-header columns.
 */
package com.ti.dvt.ui.internal;

import java.util.ArrayList;

/**
 * Describes a grid.
 */
public class GridMeta {
	private boolean m_headerVisible;
	private boolean m_linesVisible;
	private int m_defaultWidth = 400;
	private final ArrayList<GridColumnMeta> m_rowHeaders = new ArrayList<GridColumnMeta>();

	public boolean getHeaderVisible() {
		return m_headerVisible;
	}

	public void setHeaderVisible(boolean visible) {
		m_headerVisible = visible;
	}

	public boolean getLinesVisible() {
		return m_linesVisible;
	}

	public void setLinesVisible(boolean visible) {
		m_linesVisible = visible;
	}

	/**
	 * The width to lay columns out in while the control has none yet.
	 */
	public int getDefaultWidth() {
		return m_defaultWidth;
	}

	public void setDefaultWidth(int width) {
		m_defaultWidth = width;
	}

	/**
	 * Adds a row-header column; row headers come before the data columns.
	 */
	public void addRowHeader(GridColumnMeta column) {
		m_rowHeaders.add(column);
	}

	public int getRowHeaderCount() {
		return m_rowHeaders.size();
	}

	public GridColumnMeta getRowHeader(int index) {
		return m_rowHeaders.get(index);
	}
}
