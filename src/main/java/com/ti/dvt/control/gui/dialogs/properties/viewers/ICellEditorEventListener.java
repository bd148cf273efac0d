/*
 * Callback that cell editors invoke with the resulting value once an edit completes.
 */
package com.ti.dvt.control.gui.dialogs.properties.viewers;

public interface ICellEditorEventListener {
	public void cellEditCompleted(Object value);
}
