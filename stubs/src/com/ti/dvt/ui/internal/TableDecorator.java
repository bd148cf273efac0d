/*
 * Stand-in for the DVT view framework's table decorator: a table label provider that also colours cells,
 * through getBackground and getForeground (per-column colours by default), which subclasses override.
 */
package com.ti.dvt.ui.internal;

import java.util.HashMap;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Cell text, images and colours of a table or tree viewer.
 */
public class TableDecorator extends TableLabelProvider implements ITableColorProvider {
	private final HashMap<Integer, RGB> m_backgrounds = new HashMap<Integer, RGB>();
	private final HashMap<Integer, RGB> m_foregrounds = new HashMap<Integer, RGB>();
	private final HashMap<RGB, Color> m_colors = new HashMap<RGB, Color>();

	/**
	 * The colour for rgb, made once and disposed with the decorator.
	 */
	public Color getColor(RGB rgb) {
		return m_colors.computeIfAbsent(rgb, Color::new);
	}

	/**
	 * Sets the background of a column's cells (null: the viewer's).
	 */
	public void setBackground(int columnIndex, RGB rgb) {
		m_backgrounds.put(columnIndex, rgb);
	}

	public void setForeground(int columnIndex, RGB rgb) {
		m_foregrounds.put(columnIndex, rgb);
	}

	public Color getBackground(Object element, int columnIndex) {
		RGB rgb = m_backgrounds.get(columnIndex);
		return rgb != null ? getColor(rgb) : null;
	}

	public Color getForeground(Object element, int columnIndex) {
		RGB rgb = m_foregrounds.get(columnIndex);
		return rgb != null ? getColor(rgb) : null;
	}

	@Override
	public void dispose() {
		m_colors.values().forEach(Color::dispose);
		m_colors.clear();
		super.dispose();
	}
}
