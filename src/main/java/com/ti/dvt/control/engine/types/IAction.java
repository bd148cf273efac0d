package com.ti.dvt.control.engine.types;

import com.ti.dvt.analysis.framework.AnalysisSession;

import java.util.ArrayList;

/**
 * A context or toolbar action added to views; its sub-menus are actions too.
 */
public interface IAction extends ISolutionStatement {
	public String getText();

	/** A path relative to the plug-in, or null. */
	public String getIcon();

	/** True when the action is for every view. */
	public boolean getAllViews();

	/** The name of the view the action is for, or null. */
	public String getView();

	/** "table", "graph" or null: the kind of pane the action is for. */
	public String getType();

	/**
	 * Tells whether getSession refers to a session.
	 */
	public boolean hasSessionRef();

	public AnalysisSession getSession();

	/** Never null. */
	public ArrayList<IAction> getSubMenus();

	/** The output (pane id) the action is being invoked on. */
	public void setOutputID(String outputID);

	/**
	 * The value last given to setOutputID.
	 */
	public String getOutputID();
}
