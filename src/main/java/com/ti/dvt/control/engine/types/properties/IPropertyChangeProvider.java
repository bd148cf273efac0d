package com.ti.dvt.control.engine.types.properties;

/**
 * Reports property changes to one listener.
 */
public interface IPropertyChangeProvider {
	/** Sets the listener; null removes it. */
	void setPropertyChangeListener(IPropertyChangeListener listener);
}
