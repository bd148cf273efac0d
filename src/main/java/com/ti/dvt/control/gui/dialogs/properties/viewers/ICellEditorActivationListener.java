/*
 * Package-private callback that receives a cell editor when it is activated or deactivated.
 */
package com.ti.dvt.control.gui.dialogs.properties.viewers;

import org.eclipse.jface.viewers.CellEditor;

interface ICellEditorActivationListener {
	public void cellEditorActivated(CellEditor activatedCellEditor);
	public void cellEditorDeactivated(CellEditor deactivatedCellEditor);
}
