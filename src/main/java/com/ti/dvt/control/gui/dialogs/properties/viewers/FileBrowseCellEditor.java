/*
 * A cell editor whose button opens a file dialog filtered by the given names and extensions, and
 * shows the chosen path as label text. Values arrive either plain or wrapped in a
 * PropertyContainer. Once a container is known, later plain values are stored into it. fLastValue
 * keeps the value shown before each set, so deactivate reports only when the final label text
 * differs from it.
 */
package com.ti.dvt.control.gui.dialogs.properties.viewers;

import com.ti.dvt.control.gui.dialogs.properties.PropertyContainer;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;

public class FileBrowseCellEditor extends DialogCellEditor implements
		ICellEditorEventProvider {
	protected Object fContainer;
	protected ICellEditorEventListener  fListener;
	protected String[] fFilterExtension;
	protected String[] fFilterName;
	/**
	 * Replaced on every doSetValue; until then it equals no label text.
	 */
	protected Object fLastValue = new Object(); 

	public FileBrowseCellEditor(Composite parent, String[] filterName,
			String[] filterExtension) {
		super(parent);
		fFilterName = filterName;
		fFilterExtension = filterExtension;
	}

	/**
	 * The file dialog's open returns the chosen path, or null when cancelled.
	 */
	protected Object openDialogBox(Control cellEditorWindow) {
	    FileDialog  dlg = new FileDialog(getControl().getShell());
	    dlg.setFilterExtensions(fFilterExtension);
	    dlg.setFilterNames(fFilterName);
	    
	    return dlg.open();
	}

	protected Object doGetValue() {
		if(fContainer != null)
		{
			return fContainer;
		}else{
			return super.doGetValue();
		}
	}

	/**
	 * When a container arrives, its value is replaced by the container's own toString() result,
	 * and that string is displayed.
	 */
	protected void doSetValue(Object value) {
		Object newValue = value;
		
		if(fContainer != null && !(value instanceof PropertyContainer)){
			((PropertyContainer)fContainer).setValue(value);
		}else if(value instanceof PropertyContainer){
			fContainer = value;
			((PropertyContainer)value).setValue(value.toString());
			newValue = (String)((PropertyContainer)value).getValue();
		}
		// Records the previously displayed value. For the first value, with nothing shown yet, the
		// new value itself is recorded, so deactivate reports only a later change.
		fLastValue = super.doGetValue();
		if(fLastValue == null)
			fLastValue = newValue;
		super.doSetValue(newValue);
	}

	/**
	 * When the value is invalid, the editor returns without deactivating or reporting.
	 */
	public void deactivate(){
		if(!isValueValid()){
			return;
		}
		if(fContainer != null){
			((PropertyContainer)fContainer).setValue(getDefaultLabel().getText());
		}
		super.deactivate();
		// Example: with a last value of "a.txt" and the label now reading "b.txt", the listener
		// receives "b.txt".
		if(fListener != null && !(fLastValue.equals(getDefaultLabel().getText()))){
			fListener.cellEditCompleted(getDefaultLabel().getText());
		}
	}
	
	public void setCellEditorEventListener(ICellEditorEventListener listener) {
		fListener = listener;
	}
}
