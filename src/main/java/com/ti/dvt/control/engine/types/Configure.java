package com.ti.dvt.control.engine.types;

/**
 * A configure menu of an activity: its text names the menu, its widgets are buttons, separators
 * (null) and nested menus.
 */
public class Configure extends ConfigWidgetContainer {
	/**
	 * The text names the menu; widgets are added afterwards.
	 */
	public Configure(String text) {
		setText(text);
	}
}
