package com.ti.dvt.control.engine.types.properties;

/**
 * An ordered list of properties, as a property sheet shows them.
 */
public interface IPropertiesProxy {
	int getCount();

	/**
	 * index runs from 0 to getCount() - 1.
	 */
	IPropertyProxy getItem(int index);

	/** Makes the edited values of the properties (and their sub-properties) the committed ones. */
	void explicitCommit();
}
