/*
 * Stand-in for the DVT data model UI's property helper: sets a property of a property source by its
 * display name.
 */
package com.ti.dvt.datamodel.ui.views;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Property-source helpers.
 */
public class PropertyUtil {
	/**
	 * Sets the property whose display name is name. A path "A:B" goes into the category A, or into the
	 * nested property source that is the value of the property A, and sets B there.
	 * 
	 * @throws IllegalArgumentException when the source has no such property
	 */
	public static void Set(IPropertySource source, String name, Object value) {
		int sep = name.indexOf(':');
		String head = sep < 0 ? name.trim() : name.substring(0, sep);
		String rest = sep < 0 ? null : name.substring(sep + 1);
		for (IPropertyDescriptor descriptor : source.getPropertyDescriptors()) {
			if (rest == null && descriptor.getDisplayName().trim().equals(head)) {
				source.setPropertyValue(descriptor.getId(), value);
				return;
			}
			if (rest != null && head.equals(descriptor.getCategory())) {
				Set(source, rest, value);
				return;
			}
			if (rest != null && descriptor.getDisplayName().equals(head)
					&& source.getPropertyValue(descriptor.getId()) instanceof IPropertySource) {
				Set((IPropertySource) source.getPropertyValue(descriptor.getId()), rest, value);
				return;
			}
		}
		throw new IllegalArgumentException("No property " + name); //$NON-NLS-1$
	}
}
