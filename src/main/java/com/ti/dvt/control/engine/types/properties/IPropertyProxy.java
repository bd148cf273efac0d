package com.ti.dvt.control.engine.types.properties;

/**
 * One property of a property sheet: a name, a description, a value and optional sub-properties.
 */
public interface IPropertyProxy {
	/**
	 * The name shown in the sheet; PropertyProxyAid's error messages use it.
	 */
	String getName();

	String getDescription();

	/** Whether the user may change the value. */
	boolean editable();

	/** Whether the property is shown greyed out. */
	boolean disabled();

	/** The sub-properties; null or empty when there are none. */
	IPropertiesProxy getSubProperties();

	/** The value as an object (a String, Boolean or Long for the typed proxies). */
	Object getValueObject();

	/** The property whose sub-property this is; null at the top. */
	IPropertyProxy getParentProperty();
}
