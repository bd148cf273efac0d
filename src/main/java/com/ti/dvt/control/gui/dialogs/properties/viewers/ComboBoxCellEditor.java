/*
 * A combo cell editor that works on item indexes. It accepts an Integer index or a
 * PropertyContainer whose value is an index or an item string. On apply it writes the chosen index
 * back into the container. It notifies the listener only when the index differs from the one
 * loaded. It registers itself for selection events and forwards them to an empty itemSelected
 * hook.
 */
package com.ti.dvt.control.gui.dialogs.properties.viewers;

import com.ti.dvt.control.gui.dialogs.properties.PropertyContainer;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

public class ComboBoxCellEditor extends JFaceComboBoxCellEditor implements
		ICellEditorEventProvider, SelectionListener {
	/**
	 * Once a container has been set, it is kept and returned by doGetValue in place of the bare
	 * index.
	 */
	protected Object fContainer;
	protected ICellEditorEventListener fListener;
	protected int lastSelection;

	public ComboBoxCellEditor(Composite parent, String[] items, int style) {
		super(parent, items, style);
		comboBox.addSelectionListener(this);
	}

	protected Object doGetValue() {
		if (fContainer != null) {
			return fContainer;
		} else {
			return super.doGetValue();
		}
	}

	/**
	 * A string is matched against the items. With items {"Low","High"} and value "High", the
	 * selection is 1. When no item matches, the selection stays 0.
	 */
	protected void doSetValue(Object value) {
		Integer selection = 0;
		if (value instanceof PropertyContainer) {
			fContainer = value;
			Object obj = ((PropertyContainer) value).getValue();
			if (!(obj instanceof Integer)) {
				String[] items = getItems();
				for (int i = 0; i < items.length; i++) {
					if (items[i].equals((String)obj)) {
						selection = i;
						break;
					}
				}
			} else {
				selection = (Integer) obj;
			}
		} else {
			selection = (Integer) value;
		}
		// Remembers the loaded index so that apply can tell a real change from a reselection.
		lastSelection = selection.intValue();
		super.doSetValue(selection);
	}

	/**
	 * The container is updated before the base class applies, so the value it reads back through
	 * doGetValue already holds the new index.
	 */
	protected void applyEditorValueAndDeactivate() {
		if (fContainer != null) {
			((PropertyContainer) fContainer).setValue(comboBox
					.getSelectionIndex());
		}
		super.applyEditorValueAndDeactivate();

		if (fListener != null && comboBox.getSelectionIndex() != lastSelection) {
			fListener.cellEditCompleted(comboBox.getSelectionIndex());
		}
	}

	public void setCellEditorEventListener(ICellEditorEventListener listener) {
		fListener = listener;
	}
	public void widgetDefaultSelected(SelectionEvent e) {
		itemSelected(e);
	}

	public void widgetSelected(SelectionEvent e) {
		itemSelected(e);
	}

	/**
	 * Empty hook for subclasses that react to each selection.
	 */
	protected void itemSelected(SelectionEvent e) {
	}
}
