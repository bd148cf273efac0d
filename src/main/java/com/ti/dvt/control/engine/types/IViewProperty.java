package com.ti.dvt.control.engine.types;

import java.util.List;

/**
 * Sets a property of a view's panes.
 */
public interface IViewProperty extends ISolutionStatement {
	/** The property path ("Category:Name:Child"). */
	public String getName();

	/** The value to set; when null, the handler calls processValue instead. */
	public Object getValue();

	/**
	 * The view whose panes get the property.
	 */
	public String getView();

	/** Receives the field names the view already uses. */
	public void processValue(List<String> invalidValues);
}
