/*
 * Stand-in for the DVT view framework's table pane: the kind of pane a PaneView holds unless its
 * output was declared a graph (ViewManager.setPaneKind).
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IPane;

/**
 * A table pane of the view with the given full id.
 */
public class TablePane implements IPane {
	private final String m_id;

	public TablePane(String viewId) {
		m_id = viewId;
	}

	public String getID() {
		return m_id;
	}
}
