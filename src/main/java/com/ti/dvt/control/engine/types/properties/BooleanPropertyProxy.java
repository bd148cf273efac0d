/*
 * Keeps a check-box value as a boxed Boolean in PropertyProxy, so edits stay apart from the
 * committed value until commit.
 */
package com.ti.dvt.control.engine.types.properties;

/**
 * An in-memory check-box property.
 */
public class BooleanPropertyProxy extends PropertyProxy implements IBooleanPropertyProxy {
	public BooleanPropertyProxy(String name, String description, boolean value) {
		super(name, description, Boolean.valueOf(value));
	}

	public boolean getValue() {
		return ((Boolean) getValueObject()).booleanValue();
	}

	/**
	 * Changes only the edited value; commit then tells the listener.
	 */
	public void setValue(boolean value) {
		setValueObject(Boolean.valueOf(value));
	}
}
