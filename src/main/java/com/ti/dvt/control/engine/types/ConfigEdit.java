package com.ti.dvt.control.engine.types;

/**
 * A text field editing the widget's text (empty until set); its runs run when the user leaves the
 * field.
 */
public class ConfigEdit extends ConfigWidgetRun {
	public ConfigEdit() {
		// Starts as "" rather than null, so readers of getText need no null check.
		setText("");
	}
}
