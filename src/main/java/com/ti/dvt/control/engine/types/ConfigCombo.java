package com.ti.dvt.control.engine.types;

import java.util.ArrayList;

/**
 * A combo box of items. The selection is an item index (-1 for none or, when editable, for the free
 * text in getText()). Its runs run when the user changes it.
 */
public class ConfigCombo extends ConfigWidgetRun {

	/**
	 * An item of a combo box: its text.
	 */
	public static class ConfigComboItem extends ConfigWidget {
	}

	private final ArrayList<ConfigWidget> m_items = new ArrayList<ConfigWidget>();
	/**
	 * -1 until set: nothing is selected.
	 */
	private volatile int m_selection = -1;
	private volatile boolean m_edit;

	public synchronized ArrayList<ConfigWidget> getItems() {
		return new ArrayList<ConfigWidget>(m_items);
	}

	public synchronized void add(ConfigComboItem item) {
		m_items.add(item);
	}

	public synchronized void clearItems() {
		m_items.clear();
	}

	public int getSelection() {
		return m_selection;
	}

	/**
	 * Unlike setText, this leaves the text as it is.
	 */
	public void setSelection(int selection) {
		m_selection = selection;
	}

	/** The text; the selection becomes the index of the first item with this text, else -1 (free text). */
	@Override
	public synchronized void setText(String text) {
		super.setText(text);
		int selection = -1;
		// With duplicate texts the first item wins. Null text, or items added only after this
		// call, leave -1.
		for (int i = 0; i < m_items.size() && selection < 0; i++) {
			if (text != null && text.equals(m_items.get(i).getText())) selection = i;
		}
		m_selection = selection;
	}

	/** True when the user may type text that is not an item. */
	public boolean getEdit() {
		return m_edit;
	}

	public void setEdit(boolean edit) {
		m_edit = edit;
	}
}
