package com.ti.dvt.control.engine.types.properties;

/**
 * An integral property, edited as hex or decimal text or, when it has allowed values, chosen from
 * them.
 */
public interface ILongPropertyProxy extends IPropertyProxy {
	/**
	 * The edited value; allowed values limit what the sheet offers.
	 */
	long getValue();

	void setValue(long value);

	/** The values to choose from; null or empty for any value. */
	long[] getAllowedValues();
}
