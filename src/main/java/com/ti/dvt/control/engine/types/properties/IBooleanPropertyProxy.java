package com.ti.dvt.control.engine.types.properties;

/**
 * A property edited as a check box.
 */
public interface IBooleanPropertyProxy extends IPropertyProxy {
	/**
	 * The edited value; committing is handled by the implementation.
	 */
	boolean getValue();

	void setValue(boolean value);
}
