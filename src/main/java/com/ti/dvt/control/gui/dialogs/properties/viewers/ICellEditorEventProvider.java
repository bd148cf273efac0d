/*
 * Lets a cell editor take the single listener it notifies when an edit completes.
 */
package com.ti.dvt.control.gui.dialogs.properties.viewers;

public interface ICellEditorEventProvider {
	public void setCellEditorEventListener(ICellEditorEventListener listener);
}
