/*
 * A check box cell editor that shows no control; activating it flips the value at once. The value
 * is either a Boolean or a PropertyContainer holding one. The flipped value is stored in place,
 * then applied and reported to the listener.
 */
package com.ti.dvt.control.gui.dialogs.properties.viewers;

import com.ti.dvt.control.gui.dialogs.properties.PropertyContainer;

import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.swt.widgets.Composite;

public class CheckBoxCellEditor extends CheckboxCellEditor implements
		ICellEditorEventProvider {
	protected Object fValue = null;
	protected ICellEditorEventListener fListener;

	public CheckBoxCellEditor() {
		super();
	}

	public CheckBoxCellEditor(Composite parent) {
		super(parent);
	}

	public CheckBoxCellEditor(Composite parent, int style) {
		super(parent, style);
	}

	protected Object doGetValue() {
		return fValue;
	}

	protected void doSetValue(Object value) {
		fValue = value;
	}

	/**
	 * Each activation is a full edit. For example, a container holding true is set to false,
	 * fireApplyEditorValue pushes the change, and the listener receives false. fValue must be a
	 * Boolean or a container of one, or the casts fail.
	 */
	public void activate() {
		boolean theValue = false;
		if(fValue instanceof PropertyContainer){
			boolean value = ((Boolean) ((PropertyContainer) fValue).getValue()).booleanValue();
			theValue = !value;
			((PropertyContainer)fValue).setValue(theValue ? true : false);
		}else{
			theValue = !((Boolean) fValue).booleanValue();
			fValue = theValue ? true : false;
		}
		fireApplyEditorValue();
		if (fListener != null) {
			// Reports the new value.
			fListener.cellEditCompleted(theValue);
		}
	}

	public void setCellEditorEventListener(ICellEditorEventListener listener) {
		fListener = listener;
	}
}
