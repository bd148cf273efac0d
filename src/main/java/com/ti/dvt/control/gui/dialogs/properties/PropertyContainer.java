/*
 * Holds one value plus an ordered list of child PropertyDescriptorInfo entries, and exposes the
 * children to the Eclipse property sheet as an IPropertySource2. The descriptor array is built
 * from the list on the first request and then cached. Child values are read and replaced by id
 * with a linear scan. toString shows Long and Integer values in hexadecimal.
 */
package com.ti.dvt.control.gui.dialogs.properties;

import com.ti.dvt.control.gui.dialogs.properties.viewers.IPropertySourceContainer;

import java.util.ArrayList;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySource2;

public class PropertyContainer implements IAdaptable, IPropertySource2, IPropertySourceContainer {

	/**
	 * Starts as a fresh Object that equals no other value, so before the first setValue the last
	 * value matches nothing.
	 */
	private Object fLastValue = new Object();
	private Object fValue;
	private ArrayList<PropertyDescriptorInfo> fDescriptorInfo = new ArrayList<PropertyDescriptorInfo>();
	private IPropertyDescriptor[] fPropertyDescriptor;
	
	public PropertyContainer(){
		
	}
	
	public PropertyContainer(Object defaultValue){
		fValue = defaultValue;
	}
	
	/**
	 * The copy shares the same list and descriptor array, so entries added through either
	 * container show up in both; fLastValue is not copied.
	 */
	public PropertyContainer(PropertyContainer container){
		fValue = container.fValue;
		fDescriptorInfo = container.fDescriptorInfo;
		fPropertyDescriptor = container.fPropertyDescriptor;
	}
	
	public void addDescriptorInfo(PropertyDescriptorInfo info){
		fDescriptorInfo.add(info);
	}
	
	public void setValue(Object value)
	{
		fLastValue = fValue;
		fValue = value;
	}
	
	public Object getValue(){
		return fValue;
	}
	
	public Object getLastValue(){
		return fLastValue;
	}
	
	public String toString(){
		if(fValue instanceof Long)
		{
			// Negative values appear as two's complement, e.g. Integer -1 gives "0xffffffff" and
			// Long 255 gives "0xff".
			return "0x" + Long.toHexString((Long)fValue);
		}
		else if(fValue instanceof Integer)
		{
			return "0x" + Integer.toHexString((Integer)fValue);
		}
		else if(fValue != null)
		{
			return fValue.toString();
		}
		return "";
	}
	
	public IPropertyDescriptor[] getPropertyDescriptors() {
		// Built once and cached, so entries added with addDescriptorInfo after the first call are
		// not listed.
		if(fPropertyDescriptor == null)
		{
			fPropertyDescriptor = new IPropertyDescriptor[fDescriptorInfo.size()];
			for(int i = 0; i < fPropertyDescriptor.length; ++i)
			{
				fPropertyDescriptor[i] = fDescriptorInfo.get(i).fDescriptor;
			}
		}
		return fPropertyDescriptor;
	}
	
	public Object getPropertyValue(Object id) {
		for(int i = 0; i < fDescriptorInfo.size(); ++i)
		{
			// Ids are matched with equals on the stored id; with duplicate ids the first entry
			// wins, and an unknown id gives null.
			if(fDescriptorInfo.get(i).fID.equals(id))
			{
				return fDescriptorInfo.get(i).fValue;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getAdapter(Class adapter) {
		if(adapter.equals(IPropertySource.class) || adapter.equals(IPropertySource2.class))
		{
			// Only IPropertySource and IPropertySource2 are supported; every other adapter request
			// returns null.
			return this;
		}
		return null;
	}
	
	//***************************************************
	//              NO-OP PROPERTY METHODS
	//***************************************************
	@Override
	public boolean isPropertyResettable(Object id) {
		return false;
	}

	
	public boolean isPropertySet(Object id) {
		return false;
	}

	public Object getEditableValue() {
		return this;
	}

	public void resetPropertyValue(Object id) {
		return;
	}

	public void setPropertyValue(Object id, Object value) {
		// Only the first entry with a matching id is updated; unknown ids are ignored.
		for(int i = 0; i < fDescriptorInfo.size(); ++i)
		{
			if(fDescriptorInfo.get(i).fID.equals(id))
			{
				fDescriptorInfo.get(i).fValue = value;
				break;
			}
		}
	}

}
