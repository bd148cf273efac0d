package com.ti.dvt.control.engine.types.properties;

/**
 * Told of property changes; id names the property (an IPropertyProxy for the proxies).
 */
public interface IPropertyChangeListener {
	/** The value of the property has been changed to value. */
	void propertyChanged(Object id, Object value);

	/** The value of the property is being edited and now reads value. */
	void propertyChanging(Object id, Object value);
}
