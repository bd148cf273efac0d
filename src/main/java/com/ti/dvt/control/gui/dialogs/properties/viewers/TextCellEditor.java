/*
 * Lets a JFace text cell editor edit a PropertyContainer. When given a container, it keeps the
 * container, edits the container's string value, and returns the container itself as the editor
 * value. On focus loss it writes the text back into the container and fires apply. It reports
 * completion to the listener only when the text differs from the last value set.
 */
package com.ti.dvt.control.gui.dialogs.properties.viewers;

import com.ti.dvt.control.gui.dialogs.properties.PropertyContainer;
import com.ti.dvt.control.gui.dialogs.properties.TextPropertyDescriptor;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.widgets.Composite;

public class TextCellEditor extends org.eclipse.jface.viewers.TextCellEditor
		implements ICellEditorEventProvider {

	protected Object fContainer;

	protected ICellEditorEventListener fListener;

	protected String fLastValue = "";

	public TextCellEditor(Composite parent) {
		super(parent);
	}

	protected Object doGetValue() {
		if (fContainer != null) {
			return fContainer;
		}
		return super.doGetValue();
	}

	protected void doSetValue(Object value) {

		Object newValue = value;

		if (value instanceof PropertyContainer) {
			fContainer = value;
			((PropertyContainer) value).setValue(value.toString());
			newValue = (String) ((PropertyContainer) value).getValue();
		}

		if (newValue instanceof String) {
			fLastValue = (String) newValue;
		}

		super.doSetValue(newValue);
	}

	@Override
	protected void editOccured(ModifyEvent e) {
		super.editOccured(e);
		// Keystrokes are forwarded only when the listener is a TextPropertyDescriptor.
		if (fListener != null
				&& (fListener instanceof TextPropertyDescriptor)) {
			((TextPropertyDescriptor) fListener).CellValueChanging(text
					.getText());
		}
	}

	protected void focusLost() {

		if (fContainer != null) {
			((PropertyContainer) fContainer).setValue(text.getText());
			fireApplyEditorValue();
		}

		super.focusLost();

		// fLastValue holds the last string set, so focus loss without a change reports nothing.
		if (fListener != null && !fLastValue.equals(text.getText())) {
			fListener.cellEditCompleted(text.getText());
		}
	}

	public void setCellEditorEventListener(ICellEditorEventListener listener) {
		this.fListener = listener;
	}

}
