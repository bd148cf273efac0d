package com.ti.dvt.control.engine.types;

/**
 * A titled group of widgets on a wizard page; an expanding section can be collapsed.
 */
public class ConfigSection extends ConfigWidgetContainer {
	private volatile boolean m_expanding;
	/**
	 * Expanding and expanded are separate flags, and both start false.
	 */
	private volatile boolean m_expanded;

	public boolean getExpanding() {
		return m_expanding;
	}

	public void setExpanding(boolean expanding) {
		m_expanding = expanding;
	}

	public boolean getExpanded() {
		return m_expanded;
	}

	public void setExpanded(boolean expanded) {
		m_expanded = expanded;
	}
}
