/*
 * Stand-in for the DVT view framework's view description: a view's title and its panes' properties
 * (what a data-model Solution's view model holds per view id).
 */
package com.ti.dvt.ui.views;

/**
 * Describes a view of a solution.
 */
public interface IViewInfo {
	String getTitle();

	int getPaneCount();

	/**
	 * The pane at index, or null when there is none.
	 */
	IPaneInfo getPaneInfo(int index);

	/**
	 * Describes a pane of a view.
	 */
	interface IPaneInfo {
		/**
		 * The pane's properties, an IPropertySource (e.g. a PaneProp), or null.
		 */
		Object getProperties();
	}
}
