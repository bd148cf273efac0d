package com.ti.dvt.control.engine.types;

/**
 * A page of a ConfigWizard: title (the text), description and widgets.
 */
public class ConfigWizardPage extends ConfigWidgetContainer {
	private volatile String m_description;

	/**
	 * The text is the page title; the description and widgets are set afterwards.
	 */
	public ConfigWizardPage(String text) {
		setText(text);
	}

	public String getDescription() {
		return m_description;
	}

	public void setDescription(String description) {
		m_description = description;
	}
}
