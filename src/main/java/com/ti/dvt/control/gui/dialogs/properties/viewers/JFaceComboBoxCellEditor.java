package com.ti.dvt.control.gui.dialogs.properties.viewers;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A cell editor that picks one of a fixed list of items in a CCombo. Its value is the Integer index
 * of the selected item. Default selection (Enter) or leaving the combo applies the value and
 * deactivates the editor through applyEditorValueAndDeactivate, which subclasses may extend;
 * Escape cancels.
 */
public class JFaceComboBoxCellEditor extends CellEditor {
	private String[] m_items;

	protected CCombo comboBox;

	public JFaceComboBoxCellEditor(Composite parent, String[] items, int style) {
		// The super constructor calls createControl, so comboBox exists from here on. m_items is
		// still null while createControl runs.
		super(parent, style);
		m_items = items;
		// Items are set here rather than in createControl, because the items are not yet known
		// when it runs.
		comboBox.setItems(items);
	}

	public String[] getItems() {
		return m_items;
	}

	@Override
	protected Control createControl(Composite parent) {
		comboBox = new CCombo(parent, getStyle());
		comboBox.setFont(parent.getFont());
		comboBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				applyEditorValueAndDeactivate();
			}
		});
		comboBox.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Escape cancels without applying, so the cell keeps its old value.
				if (e.character == SWT.ESC) {
					fireCancelEditor();
				}
			}
		});
		// Escape and Return are handled above; they must not close the dialog holding the cell.
		comboBox.addTraverseListener(e -> {
			// doit = false stops Escape or Return from also traversing to the dialog's cancel or
			// default button.
			if (e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN) {
				e.doit = false;
			}
		});
		comboBox.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				JFaceComboBoxCellEditor.this.focusLost();
			}
		});
		return comboBox;
	}

	@Override
	protected Object doGetValue() {
		// The value is the selection index: -1 when nothing is selected, which then goes to
		// isCorrect like any other index.
		return comboBox.getSelectionIndex();
	}

	@Override
	protected void doSetFocus() {
		comboBox.setFocus();
	}

	/**
	 * @param value the Integer index of the item to select
	 */
	@Override
	protected void doSetValue(Object value) {
		// The value must be an Integer; unboxing a null throws NullPointerException.
		comboBox.select((Integer) value);
	}

	/**
	 * Leaving an active combo applies its value, as Enter does.
	 */
	@Override
	protected void focusLost() {
		// Focus also leaves when the editor is deactivated. An editor that is no longer active
		// applies nothing, so a value is applied only once.
		if (isActivated()) {
			applyEditorValueAndDeactivate();
		}
	}

	/**
	 * Reports the selected index to the editor's listeners and hides the combo.
	 */
	protected void applyEditorValueAndDeactivate() {
		// markDirty makes the listeners treat the value as changed even when the same index is
		// picked again.
		markDirty();
		setValueValid(isCorrect(doGetValue()));
		fireApplyEditorValue();
		// Deactivating comes last, after the listeners have taken the value.
		deactivate();
	}
}
