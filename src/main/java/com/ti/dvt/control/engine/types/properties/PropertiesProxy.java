package com.ti.dvt.control.engine.types.properties;

import java.util.ArrayList;

/**
 * An in-memory list of properties. Its listener is told of each property (sub-properties
 * included) whose value changes when explicitCommit() commits it.
 */
public class PropertiesProxy implements IPropertiesProxy, IPropertyChangeProvider {
	/**
	 * Null for a top-level list; otherwise the property whose sub-properties these are.
	 */
	private IPropertyProxy m_owner;
	private ArrayList<PropertyProxy> m_items = new ArrayList<PropertyProxy>();
	private IPropertyChangeListener m_listener;

	public PropertiesProxy() {
		this(null);
	}

	/** The sub-properties of owner. */
	PropertiesProxy(IPropertyProxy owner) {
		m_owner = owner;
	}

	/** Adds a property and returns it. */
	public <T extends PropertyProxy> T add(T property) {
		// Makes getParentProperty() of the added property return this list's owner.
		property.m_parent = m_owner;
		m_items.add(property);
		return property;
	}

	public int getCount() {
		return m_items.size();
	}

	public IPropertyProxy getItem(int index) {
		return m_items.get(index);
	}

	public void explicitCommit() {
		// Commits with this list's own listener; no commit happens without an explicit call.
		commit(m_listener);
	}

	/**
	 * Sub-property lists are committed with the listener handed down from the top, not with their
	 * own.
	 */
	void commit(IPropertyChangeListener listener) {
		for (PropertyProxy property : m_items) {
			property.commit(listener);
		}
	}

	public void setPropertyChangeListener(IPropertyChangeListener listener) {
		m_listener = listener;
	}
}
