package com.ti.dvt.control.engine.types.properties;

/**
 * Something shown as a tree node that can be opened or closed.
 */
public interface IExpandable {
	/**
	 * True opens the node, false closes it.
	 */
	void setExpanded(boolean expanded);
}
