package com.ti.dvt.control.engine.types.properties;

import java.util.Objects;

/**
 * A property held in memory, with optional sub-properties. The value being edited and the
 * committed value are kept apart: committing makes the edited value the committed one. Made with
 * only a name and description it is a group of sub-properties that has no value of its own.
 */
public class PropertyProxy implements IPropertyProxy {
	private String m_name;
	private String m_description;
	private boolean m_editable;
	private boolean m_disabled;
	/**
	 * Set by PropertiesProxy.add; null for a top-level property.
	 */
	IPropertyProxy m_parent;
	private PropertiesProxy m_subProperties;
	private Object m_value;
	private Object m_committedValue;

	/** A group of sub-properties; it is not editable. */
	public PropertyProxy(String name, String description) {
		this(name, description, null);
		// Overrides the editable default that the delegated constructor sets to true.
		m_editable = false;
	}

	protected PropertyProxy(String name, String description, Object value) {
		m_name = name;
		m_description = description;
		m_editable = true;
		m_value = value;
		// Both values start equal, so a commit without an edit tells the listener nothing.
		m_committedValue = value;
	}

	public String getName() {
		return m_name;
	}

	public String getDescription() {
		return m_description;
	}

	public boolean editable() {
		return m_editable;
	}

	public void setEditable(boolean editable) {
		m_editable = editable;
	}

	public boolean disabled() {
		return m_disabled;
	}

	public void setDisabled(boolean disabled) {
		m_disabled = disabled;
	}

	public IPropertyProxy getParentProperty() {
		return m_parent;
	}

	/** The sub-properties; null until one is added. */
	public IPropertiesProxy getSubProperties() {
		return m_subProperties;
	}

	/** Adds a sub-property and returns it. */
	public <T extends PropertyProxy> T addSubProperty(T property) {
		if (m_subProperties == null) {
			m_subProperties = new PropertiesProxy(this);
		}
		return m_subProperties.add(property);
	}

	/** The edited value. */
	public Object getValueObject() {
		return m_value;
	}

	/**
	 * Protected: typed subclasses set it through their own setValue, so the value keeps its type.
	 */
	protected void setValueObject(Object value) {
		m_value = value;
	}

	/** The value as last committed (the initial value until a commit). */
	public Object getCommittedValueObject() {
		return m_committedValue;
	}

	/** Commits this property and its sub-properties, telling the listener of each changed one. */
	void commit(IPropertyChangeListener listener) {
		// Objects.equals makes null equal to null, so a group (value null) is never reported. The
		// value is committed even when there is no listener.
		if (!Objects.equals(m_value, m_committedValue)) {
			m_committedValue = m_value;
			if (listener != null) {
				// The property itself is the id, and it is reported before its sub-properties.
				listener.propertyChanged(this, m_value);
			}
		}
		if (m_subProperties != null) {
			m_subProperties.commit(listener);
		}
	}
}
