/*
 * Stand-in for the DVT view framework's pane properties: a pane's named properties as an IPropertySource,
 * and the data fields the pane shows (getFieldProvider().getValues()).
 */
package com.ti.dvt.ui.views.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * A pane's properties by display name. A property whose value is an IPropertySource is a group: its
 * descriptor's id is that source.
 */
public class PaneProp implements IPropertySource {
	private final LinkedHashMap<String, Object> m_values = new LinkedHashMap<String, Object>();
	private final LinkedHashMap<String, Object> m_defaults = new LinkedHashMap<String, Object>();
	private final LinkedHashMap<String, String> m_categories = new LinkedHashMap<String, String>();
	private final FieldProvider m_fieldProvider = new FieldProvider();

	/**
	 * The data fields a pane shows.
	 */
	public static class FieldProvider {
		private final ArrayList<String> m_values = new ArrayList<String>();

		public void addValue(String field) {
			m_values.add(field);
		}

		public String[] getValues() {
			return m_values.toArray(new String[0]);
		}
	}

	public FieldProvider getFieldProvider() {
		return m_fieldProvider;
	}

	/**
	 * Adds a property with its display name, its category (may be null) and its initial value.
	 */
	public void addProperty(String category, String name, Object value) {
		m_values.put(name, value);
		m_defaults.put(name, value);
		m_categories.put(name, category);
	}

	public void addProperty(String name, Object value) {
		addProperty(null, name, value);
	}

	public Object getEditableValue() {
		return this;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		ArrayList<IPropertyDescriptor> descriptors = new ArrayList<IPropertyDescriptor>();
		for (String name : m_values.keySet()) {
			Object value = m_values.get(name);
			PropertyDescriptor descriptor = new PropertyDescriptor(value instanceof IPropertySource ? value : name, name);
			descriptor.setCategory(m_categories.get(name));
			descriptors.add(descriptor);
		}
		return descriptors.toArray(new IPropertyDescriptor[0]);
	}

	public Object getPropertyValue(Object id) {
		return id instanceof IPropertySource ? id : m_values.get(id);
	}

	public boolean isPropertySet(Object id) {
		return m_values.containsKey(id) && !Objects.equals(m_values.get(id), m_defaults.get(id));
	}

	public void resetPropertyValue(Object id) {
		if (m_values.containsKey(id)) {
			m_values.put((String) id, m_defaults.get(id));
		}
	}

	/**
	 * @throws IllegalArgumentException for an id that is not one of the property names
	 */
	public void setPropertyValue(Object id, Object value) {
		if (!m_values.containsKey(id)) {
			throw new IllegalArgumentException("No property " + id); //$NON-NLS-1$
		}
		m_values.put((String) id, value);
	}
}
