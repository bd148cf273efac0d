/*
 * Keeps an integral property as a boxed Long in PropertyProxy, so edits stay apart from the
 * committed value until commit; with allowed values set, the value is chosen from them.
 */
package com.ti.dvt.control.engine.types.properties;

/**
 * An in-memory integral property; with allowed values it is chosen from them.
 */
public class LongPropertyProxy extends PropertyProxy implements ILongPropertyProxy {
	private long[] m_allowedValues;

	public LongPropertyProxy(String name, String description, long value) {
		super(name, description, Long.valueOf(value));
	}

	public long getValue() {
		return ((Long) getValueObject()).longValue();
	}

	public void setValue(long value) {
		setValueObject(Long.valueOf(value));
	}

	public long[] getAllowedValues() {
		return m_allowedValues;
	}

	/**
	 * The array is stored as given; null or empty means any value may be entered.
	 */
	public void setAllowedValues(long[] allowedValues) {
		m_allowedValues = allowedValues;
	}
}
