package com.ti.dvt.control.gui.dialogs.properties.viewers;

import java.util.Objects;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * One row of a PropertySheetViewer: Eclipse's property sheet entry, whose children are entries of
 * this class too. It adds what the dialog needs: a description that is never null, the text colour
 * and expansion of IPropertyDescriptor2 descriptors, and applying a value that an editor changed
 * inside its IPropertySourceContainer.
 */
public class PropertySheetEntry extends org.eclipse.ui.views.properties.PropertySheetEntry {

	private CellEditor m_editor;

	@Override
	protected PropertySheetEntry createChildEntry() {
		// Children are of this class too, so these overrides apply at every level of the tree.
		return new PropertySheetEntry();
	}

	@Override
	public String getDescription() {
		String description = super.getDescription();
		return description == null ? "" : description; //$NON-NLS-1$
	}

	@Override
	public CellEditor getEditor(Composite parent) {
		// Kept so applyEditorValue can read the value this editor hands back.
		m_editor = super.getEditor(parent);
		return m_editor;
	}

	/**
	 * An editor that holds a container hands back the same container with a new value inside, which
	 * Eclipse's entry takes as no change. The container's last value tells whether the value
	 * changed; if so, the parent's property source is told and the tree's values are read again.
	 */
	@Override
	public void applyEditorValue() {
		// The superclass applies the value first; for a container it sees the same object and
		// reports no change.
		super.applyEditorValue();
		// Null when no editor was ever created for this entry.
		Object value = m_editor == null ? null : m_editor.getValue();
		if (value instanceof IPropertySourceContainer && getParent() != null) {
			IPropertySourceContainer container = (IPropertySourceContainer) value;
			// Objects.equals also treats two null values as equal, so no change is reported then.
			if (!Objects.equals(container.getValue(), container.getLastValue())) {
				((PropertySheetEntry) getParent()).valueChanged(this);
				// A changed value can alter other rows, so the whole tree's values are read again.
				refreshFromRoot();
			}
		}
	}

	/**
	 * The descriptor if it is an IPropertyDescriptor2 (all of this plug-in's are), else null.
	 */
	IPropertyDescriptor2 getDescriptor2() {
		IPropertyDescriptor descriptor = getDescriptor();
		// Null tells callers to fall back to Eclipse's default behaviour.
		return descriptor instanceof IPropertyDescriptor2 ? (IPropertyDescriptor2) descriptor : null;
	}

	/**
	 * The system colour the descriptor names for its text (dark gray when disabled).
	 */
	@Override
	protected Color getForeground() {
		IPropertyDescriptor2 descriptor = getDescriptor2();
		// Display.getCurrent is null off the display thread, so call this only on the display
		// thread.
		return descriptor == null ? super.getForeground() : Display.getCurrent().getSystemColor(descriptor.getTextColor());
	}
}
