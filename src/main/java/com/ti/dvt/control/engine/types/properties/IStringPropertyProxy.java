package com.ti.dvt.control.engine.types.properties;

/**
 * A text property, edited as text or, when it has allowed values, chosen from them.
 */
public interface IStringPropertyProxy extends IPropertyProxy {
	/**
	 * Null when the property was made with a null value.
	 */
	String getValue();

	void setValue(String value);

	/** The values to choose from; null or empty for free text. */
	String[] getAllowedValues();
}
