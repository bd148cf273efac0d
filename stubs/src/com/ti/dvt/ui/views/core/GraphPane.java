/*
 * Stand-in for the DVT view framework's graph pane: the kind of pane a PaneView holds when its output was
 * declared a graph (ViewManager.setPaneKind(viewId, "graph")).
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IPane;

/**
 * A graph pane of the view with the given full id.
 */
public class GraphPane implements IPane {
	private final String m_id;

	public GraphPane(String viewId) {
		m_id = viewId;
	}

	public String getID() {
		return m_id;
	}
}
