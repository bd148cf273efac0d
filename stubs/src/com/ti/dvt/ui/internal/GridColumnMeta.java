/*
 * Stand-in for the DVT view framework's grid column description: a column's property name, header text
 * and image, alignment, width, resizing, moving and cell editor.
 */
package com.ti.dvt.ui.internal;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

/**
 * Describes a grid column.
 */
public class GridColumnMeta {
	private String m_propertyName;
	private String m_displayName;
	private int m_alignment = SWT.LEFT;
	private int m_width;
	private boolean m_resizable = true;
	private boolean m_movable = true;
	private Image m_image;
	private CellEditor m_editor;

	public String getPropertyName() {
		return m_propertyName;
	}

	public void setPropertyName(String name) {
		m_propertyName = name;
	}

	public String getDisplayName() {
		return m_displayName;
	}

	public void setDisplayName(String name) {
		m_displayName = name;
	}

	/**
	 * SWT.LEFT, SWT.CENTER or SWT.RIGHT.
	 */
	public int getAlignment() {
		return m_alignment;
	}

	public void setAlignment(int alignment) {
		m_alignment = alignment;
	}

	/**
	 * The width in pixels; 0 for none given.
	 */
	public int getWidth() {
		return m_width;
	}

	public void setWidth(int width) {
		m_width = width;
	}

	public boolean getResizable() {
		return m_resizable;
	}

	public void setResizable(boolean resizable) {
		m_resizable = resizable;
	}

	public boolean getMovable() {
		return m_movable;
	}

	public void setMovable(boolean movable) {
		m_movable = movable;
	}

	public Image getImage() {
		return m_image;
	}

	public void setImage(Image image) {
		m_image = image;
	}

	public CellEditor getEditor() {
		return m_editor;
	}

	public void setEditor(CellEditor editor) {
		m_editor = editor;
	}
}
