/*
 * Turns a PropertyContainer's Integer value into the matching item text, and returns an empty
 * string when the index is out of range. Other container values show as toString; anything else
 * goes to the superclass.
 */
package com.ti.dvt.control.gui.dialogs.properties.viewers;

import com.ti.dvt.control.gui.dialogs.properties.PropertyContainer;

public class ComboBoxLabelProvider extends
		org.eclipse.ui.views.properties.ComboBoxLabelProvider {
	public ComboBoxLabelProvider(String[] values) {
		super(values);
	}

	public String getText(Object element) {

		if (element instanceof PropertyContainer) {
			Object obj = ((PropertyContainer) element).getValue();
			if (obj instanceof Integer) {
				int index = ((Integer) obj).intValue();
				// With three values, index 3 or -1 yields "".
				if (index >= 0 && index < getValues().length) {
					return getValues()[index];
				} else {
					return ""; //$NON-NLS-1$
				}
			}else{
				return obj.toString();
			}
		}
		return super.getText(element);
	}

}
