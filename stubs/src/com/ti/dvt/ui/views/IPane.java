/*
 * Stand-in for the DVT view framework's pane: the graph or table shown in a view.
 */
package com.ti.dvt.ui.views;

/**
 * A pane of a view.
 */
public interface IPane {
	/**
	 * The full id ("primary:secondary") of the view that shows the pane.
	 */
	String getID();
}
