package com.ti.dvt.control.gui.dialogs.properties;

import com.ti.dvt.control.gui.dialogs.properties.viewers.JFaceComboBoxCellEditor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.ComboBoxLabelProvider;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * A property chosen from a list of labels: its value is the Integer index of the label. Subclasses
 * read the labels.
 */
public class EclipseComboBoxPropertyDescriptor extends PropertyDescriptor {

	protected String[] labels;

	public EclipseComboBoxPropertyDescriptor(Object id, String displayName, String[] labels) {
		super(id, displayName);
		// The array is kept as given, not copied; the editor and the label provider both read this
		// same array.
		this.labels = labels;
	}

	/**
	 * A read-only combo of the labels, checked by the descriptor's validator if one is set.
	 */
	@Override
	public CellEditor createPropertyEditor(Composite parent) {
		// READ_ONLY allows no typed text, so the value is always the index of a label, or -1 when
		// nothing is selected.
		CellEditor editor = new JFaceComboBoxCellEditor(parent, labels, SWT.READ_ONLY);
		// Without a validator, every index counts as valid.
		if (getValidator() != null) {
			editor.setValidator(getValidator());
		}
		return editor;
	}

	/**
	 * A label provider set on the descriptor wins; otherwise the index is shown as its label.
	 */
	@Override
	public ILabelProvider getLabelProvider() {
		if (isLabelProviderSet()) {
			return super.getLabelProvider();
		}
		// Built on each call, from the labels as they are at that moment.
		return new ComboBoxLabelProvider(labels);
	}
}
