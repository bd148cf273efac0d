package com.ti.dvt.control.engine.types;

/**
 * A status menu of an activity; its buttons also go on the toolbar of the activity's views.
 */
public class Status extends Configure {
	/**
	 * The text names the menu, as for Configure.
	 */
	public Status(String text) {
		super(text);
	}
}
