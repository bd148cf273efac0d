/*
 * Orders property sheet entries and categories through PropertySheetSorter only when built with
 * sorted set to true. Otherwise, including with the no-argument constructor, it returns 0 for
 * every pair, so no entry or category is ranked before another.
 */
package com.ti.dvt.control.gui.dialogs.properties;

import com.ti.dvt.control.gui.dialogs.properties.viewers.PropertySheetSorter;

import org.eclipse.ui.views.properties.IPropertySheetEntry;

public class PropertySorter extends PropertySheetSorter{

	private boolean fSorted = false;
	
	public PropertySorter(){
		
	}
	
	/**
	 * The flag is fixed at construction and cannot be changed afterward.
	 */
	public PropertySorter(boolean sorted){
		fSorted = sorted;
	}
	
	/* (non-Javadoc)
	 * @see com.ti.dvt.control.gui.dialogs.properties.viewers.PropertySheetSorter#compare(org.eclipse.ui.views.properties.IPropertySheetEntry, org.eclipse.ui.views.properties.IPropertySheetEntry)
	 */
	public int compare(IPropertySheetEntry entryA, IPropertySheetEntry entryB){
		if(fSorted)
		{
			return super.compare(entryA, entryB);
		}
		return 0;
	}
	
	public int compareCategories(String categoryA, String categoryB){
		if(fSorted)
		{
			return super.compareCategories(categoryA, categoryB);
		}
		return 0;
	}
}
