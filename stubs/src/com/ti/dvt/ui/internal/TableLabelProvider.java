/*
 * Stand-in for the DVT view framework's table label provider: gives a table or tree viewer's cells their
 * text and image through getCellText and getCellImage, which subclasses override.
 */
package com.ti.dvt.ui.internal;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * A column label provider; by default the first column shows the element's text and image.
 */
public class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
	public String getColumnText(Object element, int columnIndex) {
		return getCellText(element, columnIndex);
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return getCellImage(element, columnIndex);
	}

	public String getCellText(Object element, int columnIndex) {
		return columnIndex == 0 ? getText(element) : ""; //$NON-NLS-1$
	}

	public Image getCellImage(Object element, int columnIndex) {
		return columnIndex == 0 ? getImage(element) : null;
	}
}
