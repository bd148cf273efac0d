package com.ti.dvt.control.engine.types;

/**
 * Shows or hides views; shown views get the activity's status buttons on their toolbar.
 */
public interface IView extends ISolutionStatement {
	/**
	 * True shows the views, false hides them.
	 */
	public boolean getShow();

	/** Comma-separated view names or ids. */
	public String getView();
}
