/*
 * Holds a value, with a setter, and gives access to its previous value.
 */
package com.ti.dvt.control.gui.dialogs.properties.viewers;

public interface IPropertySourceContainer {
	public Object getValue();
	
	public void setValue(Object value);
	
	public Object getLastValue();
}
