/*
 * Chooses the check or uncheck image from the plugin's image registry according to a Boolean
 * value. A PropertyContainer is unwrapped first; any other value gets no image.
 */
package com.ti.dvt.control.gui.dialogs.properties.viewers;

import com.ti.dvt.control.gui.ControlGUIPlugin;
import com.ti.dvt.control.gui.dialogs.properties.PropertyContainer;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class CheckBoxLabelProvider extends LabelProvider {
	public CheckBoxLabelProvider() {
	}

	public Image getImage(Object element) {
		Object value = element;
		if (element instanceof PropertyContainer) {
			value = ((PropertyContainer) element).getValue();
		}

		if (value instanceof Boolean) {
			// true is boxed to Boolean.TRUE, so only a true value shows the check image.
			if (value.equals(true)) {
				return ControlGUIPlugin.getDefault().getImageRegistry().get("check.gif"); //$NON-NLS-1$
			} else {
				return ControlGUIPlugin.getDefault().getImageRegistry().get("uncheck.gif"); //$NON-NLS-1$
			}
		}
		return null;
	}
}
