/*
 * Extends the Eclipse property descriptor with expansion state and an SWT text color id.
 */
package com.ti.dvt.control.gui.dialogs.properties.viewers;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

public interface IPropertyDescriptor2 extends IPropertyDescriptor {

	public boolean isExpanded();
	
	public int getTextColor();
	
}
