/*
 * Describes one text property for a property sheet, offering a TextCellEditor only when editing is
 * allowed. The descriptor registers itself on each editor it creates. When an edit ends it unwraps
 * a PropertyContainer value and queues the change on the workbench display thread for the single
 * IPropertyChangeListener. Display state comes from three flags set from outside: editable,
 * disabled (grey text) and expanded.
 */
package com.ti.dvt.control.gui.dialogs.properties;

import com.ti.dvt.control.engine.types.properties.IExpandable;
import com.ti.dvt.control.engine.types.properties.IPropertyChangeListener;
import com.ti.dvt.control.engine.types.properties.IPropertyChangeProvider;
import com.ti.dvt.control.gui.dialogs.properties.viewers.ICellEditorEventListener;
import com.ti.dvt.control.gui.dialogs.properties.viewers.IPropertyDescriptor2;
import com.ti.dvt.control.gui.dialogs.properties.viewers.TextCellEditor;
import com.ti.dvt.control.gui.dialogs.properties.viewers.TextLabelProvider;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class TextPropertyDescriptor extends
		org.eclipse.ui.views.properties.TextPropertyDescriptor implements
		IPropertyDescriptor2, ICellEditorEventListener,IPropertyChangeProvider,IExpandable {

	/**
	 * Defaults to false, so createPropertyEditor returns null until setEditable(true) is called.
	 */
	private boolean fEditable;
	private boolean fDisabled;
	private IPropertyChangeListener fListener;
	private boolean fExpanded = false;
	
	public TextPropertyDescriptor(Object id, String displayName) {
		super(id, displayName);
	}

	public void setEditable(boolean editable) {
		fEditable = editable;
	}
	public void setDisabled(boolean disabled){
		fDisabled = disabled;
	}
	public void setExpanded(boolean expanded){
		fExpanded  = expanded;
	}
	/**
	 * A null editor leaves the property read-only. Otherwise this descriptor becomes the editor's
	 * event listener, so cellEditCompleted runs when editing ends.
	 */
	public CellEditor createPropertyEditor(Composite parent) {
		if (!fEditable) {
			return null;
		}
		CellEditor editor = new TextCellEditor(parent);
		((TextCellEditor) editor).setCellEditorEventListener(this);
		return editor;
	}

	/**
	 * A new TextLabelProvider is built on every call when no provider was set.
	 */
	public ILabelProvider getLabelProvider() {
		if (isLabelProviderSet()) {
			return super.getLabelProvider();
		}
		return new TextLabelProvider();
	}

	public void setPropertyChangeListener(IPropertyChangeListener listener){
		fListener = listener;
	}
	
	public boolean isExpanded() {
		return fExpanded;
	}

	/**
	 * Returns an SWT system color id, not a Color object.
	 */
	public int getTextColor() {
		if(fDisabled){
			return SWT.COLOR_DARK_GRAY;
		}
		return SWT.COLOR_BLACK;
	}

	/**
	 * Nothing is queued when no listener is set. asyncExec runs the notification later on the UI
	 * thread, after the current event has finished.
	 */
	public void cellEditCompleted(Object value) {
		if (fListener != null) {
			final Object theValue;
			if(value instanceof PropertyContainer){
				theValue = ((PropertyContainer)value).getValue();
			}else{
				theValue = value;
			}
			Runnable r = new Runnable() {
				public void run() {
					fListener.propertyChanged(getId(), theValue);
				}
			};
			PlatformUI.getWorkbench().getDisplay().asyncExec(r);
		}
	}

	/**
	 * The value goes out in string form and is not unwrapped from a PropertyContainer, unlike in
	 * cellEditCompleted.
	 */
	public void CellValueChanging(final Object value) {
		Runnable r = new Runnable() {
			public void run() {
				fListener.propertyChanging(getId(), value.toString());
			}
		};
		PlatformUI.getWorkbench().getDisplay().asyncExec(r);
	}

}
