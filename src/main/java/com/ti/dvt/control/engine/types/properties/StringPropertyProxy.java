/*
 * Keeps a text property as a String in PropertyProxy, so edits stay apart from the committed value
 * until commit; with allowed values set, the value is chosen from them.
 */
package com.ti.dvt.control.engine.types.properties;

/**
 * An in-memory text property; with allowed values it is chosen from them.
 */
public class StringPropertyProxy extends PropertyProxy implements IStringPropertyProxy {
	private String[] m_allowedValues;

	public StringPropertyProxy(String name, String description, String value) {
		super(name, description, value);
	}

	public String getValue() {
		return (String) getValueObject();
	}

	public void setValue(String value) {
		setValueObject(value);
	}

	public String[] getAllowedValues() {
		return m_allowedValues;
	}

	/**
	 * PropertyProxyAid.applyValue maps a combo index, or matching text ignoring case, onto this
	 * array.
	 */
	public void setAllowedValues(String[] allowedValues) {
		m_allowedValues = allowedValues;
	}
}
