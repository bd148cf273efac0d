package com.ti.dvt.control.gui.dialogs.properties.viewers;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.Page;

/**
 * A page holding one PropertySheetViewer, for a dialog or a page book view.
 */
public class PropertySheetPage extends Page {
	private PropertySheetViewer m_viewer;

	@Override
	public void createControl(Composite parent) {
		m_viewer = new PropertySheetViewer(parent);
	}

	@Override
	public Control getControl() {
		// Null until createControl has run.
		return m_viewer == null ? null : m_viewer.getControl();
	}

	/**
	 * Focuses the edit in progress if there is one, else the tree.
	 */
	@Override
	public void setFocus() {
		// Call only after createControl, because m_viewer is null before it.
		if (m_viewer.getActiveCellEditor() != null) {
			m_viewer.getActiveCellEditor().setFocus();
		} else {
			m_viewer.getControl().setFocus();
		}
	}

	public PropertySheetViewer getViewer() {
		return m_viewer;
	}
}
