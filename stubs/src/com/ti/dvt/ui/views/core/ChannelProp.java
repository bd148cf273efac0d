/*
 * Stand-in for the DVT view framework's channel properties: one channel of a line graph, whose "Field"
 * property names the data field it plots.
 */
package com.ti.dvt.ui.views.core;

/**
 * A channel of a LineBaseProp.
 */
public class ChannelProp extends PaneProp {
	public static final String FIELD = "Field"; //$NON-NLS-1$

	public ChannelProp(String fieldName) {
		addProperty(FIELD, fieldName);
	}

	public String getFieldName() {
		return (String) getPropertyValue(FIELD);
	}
}
