/*
 * Pairs a property descriptor with its current value and caches the descriptor's id at
 * construction; PropertyContainer reads and writes these package-visible fields directly.
 */
package com.ti.dvt.control.gui.dialogs.properties;

import org.eclipse.ui.views.properties.PropertyDescriptor;

public class PropertyDescriptorInfo {
	PropertyDescriptor fDescriptor;
	Object fValue;
	Object fID;
	
	public PropertyDescriptorInfo(PropertyDescriptor descriptor, Object defaultValue){
		fID = descriptor.getId();
		fDescriptor = descriptor;
		fValue = defaultValue;
	}
	
	public PropertyDescriptor getDescriptor()
	{
		return fDescriptor;
	}
	
	public Object getValue()
	{
		return fValue;
	}
	
	public Object getID(){
		return fID;
	}
}
