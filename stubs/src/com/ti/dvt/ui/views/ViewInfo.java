/*
 * Stand-in for the DVT view framework's view descriptions: the IViewInfo that whoever builds a
 * solution (a use-case script) creates for each of its views.
 */
package com.ti.dvt.ui.views;

import java.util.ArrayList;

/**
 * A view's title and its panes, each given by its properties.
 */
public class ViewInfo implements IViewInfo {
	private final String m_title;
	private final ArrayList<IPaneInfo> m_panes = new ArrayList<IPaneInfo>();

	public ViewInfo(String title) {
		m_title = title;
	}

	/**
	 * Adds a pane whose properties are the given property source (e.g. a PaneProp; may be null).
	 */
	public ViewInfo addPane(final Object properties) {
		m_panes.add(() -> properties);
		return this;
	}

	public String getTitle() {
		return m_title;
	}

	public int getPaneCount() {
		return m_panes.size();
	}

	public IPaneInfo getPaneInfo(int index) {
		return index >= 0 && index < m_panes.size() ? m_panes.get(index) : null;
	}
}
