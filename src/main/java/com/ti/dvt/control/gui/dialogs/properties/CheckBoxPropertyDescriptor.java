package com.ti.dvt.control.gui.dialogs.properties;

import com.ti.dvt.control.engine.types.properties.IExpandable;
import com.ti.dvt.control.engine.types.properties.IPropertyChangeListener;
import com.ti.dvt.control.engine.types.properties.IPropertyChangeProvider;
import com.ti.dvt.control.gui.dialogs.properties.viewers.CheckBoxCellEditor;
import com.ti.dvt.control.gui.dialogs.properties.viewers.CheckBoxLabelProvider;
import com.ti.dvt.control.gui.dialogs.properties.viewers.ICellEditorEventListener;
import com.ti.dvt.control.gui.dialogs.properties.viewers.IPropertyDescriptor2;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class CheckBoxPropertyDescriptor extends PropertyDescriptor implements IPropertyDescriptor2, ICellEditorEventListener, IPropertyChangeProvider, IExpandable {
	
	private IPropertyChangeListener fListener;
	private boolean fEditable;
	private boolean fDisabled;
	private boolean fExpanded = false;
	
	/**
	 * Creates an property descriptor with the given id and display name.
	 * 
	 * @param id
	 *            the id of the property
	 * @param displayName
	 *            the name to display for the property
	 */
	public CheckBoxPropertyDescriptor(Object id, String displayName) {
		super(id, displayName);
	}

	/* (non-Javadoc)
	 * @see com.ti.dvt.control.gui.dialogs.properties.viewers.IPropertyDescriptor2#setEditable(boolean)
	 */
	public void setEditable(boolean editable) {
		fEditable = editable;
	}

	public void setDisabled(boolean disabled) {
		fDisabled = disabled;
	}

	/* (non-Javadoc)
	 * @see com.ti.dvt.control.engine.types.properties.IExpandable#setExpanded(boolean)
	 */
	public void setExpanded(boolean expanded) {
		fExpanded = expanded;
	}


	/**
	 * The <code>PropertyDescriptor</code> implementation of this 	
	 * <code>IPropertyDescriptor.createPropertyEditor</code> framework method
	 * returns a new <code>CheckBoxCellEditor</code>. Subclasses may override.
	 */
	public CellEditor createPropertyEditor(Composite parent) {
		// A non-editable property gets no cell editor, so the sheet cannot edit it.
		if(fEditable == false)
		{
			return null;
		}
		CellEditor editor = new CheckBoxCellEditor(parent);
		((CheckBoxCellEditor)editor).setCellEditorEventListener(this);
		return editor;
	}

	/**
	 * The <code>PropertyDescriptor</code> implementation of this <code>IPropertyDescriptor</code>
	 * framework method returns a <code>LabelProvider</code>.  Subclasses may override 
	 * (but consider <code>ITableLabelProvider</code>).
	 */
	public ILabelProvider getLabelProvider() {
		// A label provider set from outside wins over the default check box labels.
		if(isLabelProviderSet() == true)
		{
			return super.getLabelProvider();
		}
		return new CheckBoxLabelProvider();
	}

	public void setPropertyChangeListener(IPropertyChangeListener listener) {
		fListener = listener;
	}

	public boolean isExpanded() {
		return fExpanded;
	}

	public int getTextColor() {
		if(fDisabled)
		{
			return SWT.COLOR_DARK_GRAY;
		}
		return SWT.COLOR_BLACK;
	}
	
	public void cellEditCompleted(Object value) {
		if(fListener != null)
		{
			Object theValue = value;
			// A value may come directly or wrapped in a PropertyContainer, so the wrapper is
			// removed first.
			if(value instanceof PropertyContainer)
			{
				theValue = ((PropertyContainer) value).getValue();
			}
			
			// The new value is reported as it is.
			final Object notifyValue = theValue;
			Runnable r = new Runnable() {
				public void run() {
					fListener.propertyChanged(getId(), notifyValue);
				}
			};
			// The listener is called later on the UI thread, after the edit has finished, not
			// during the edit itself.
			PlatformUI.getWorkbench().getDisplay().asyncExec(r);
		}
	}
}
