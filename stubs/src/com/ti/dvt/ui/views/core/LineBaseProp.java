/*
 * Stand-in for the DVT view framework's line-graph pane properties: pane properties plus the graph's
 * channels, each a property group "Channel N".
 */
package com.ti.dvt.ui.views.core;

import java.util.ArrayList;

/**
 * The properties of a line-graph pane.
 */
public class LineBaseProp extends PaneProp {
	private final ArrayList<ChannelProp> m_channels = new ArrayList<ChannelProp>();

	/**
	 * Adds a channel, also as the property group "Channel N" (N counts from 1).
	 */
	public void addChannel(ChannelProp channel) {
		m_channels.add(channel);
		addProperty("Channel " + m_channels.size(), channel); //$NON-NLS-1$
	}

	public ArrayList<ChannelProp> getChannelProps() {
		return m_channels;
	}
}
