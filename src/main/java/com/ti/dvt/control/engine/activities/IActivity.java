package com.ti.dvt.control.engine.activities;

import com.ti.dvt.analysis.framework.AnalysisSession;
import com.ti.dvt.control.engine.types.Configure;
import com.ti.dvt.control.engine.types.Status;

import java.util.ArrayList;

/**
 * An analysis activity: an available one (no session) or one added to a session, with child
 * activities and outputs, configure and status menus and properties. Implemented by Activity.
 * Activities are ordered by name; two different activities never compare equal.
 */
public interface IActivity extends Comparable<IActivity> {
	public String getName();

	public String getDescription();

	/** A path relative to the plug-in, or null. */
	public String getIcon();

	/**
	 * Null for a top-level activity.
	 */
	public IActivity getParent();

	/** All children, outputs included. */
	public ArrayList<IActivity> getChildren();

	/** The children that are not outputs. */
	public ArrayList<IActivity> getActivityChildren();

	public ArrayList<Output> getOutputChildren();

	public ArrayList<Status> getStatuses();

	public ArrayList<Configure> getConfigures();

	/** The session of the activity or of its top parent; null for an available activity. */
	public AnalysisSession getSession();

	/**
	 * Null when the key was never set or was set to null.
	 */
	public Object getProperty(String key);

	/**
	 * Reports onActivityChanged when the activity belongs to a known tree.
	 */
	public void setProperty(String key, Object value);

	/** Calls the public method of that name without arguments; null when there is none. */
	public Object callMethod(String methodName);

	/** Calls the public method of that name with the argument (else without); null when there is none. */
	public Object callMethod(String methodName, Object arg);

	/**
	 * Does nothing for an activity that is not in a session.
	 */
	public void removeFromSession();

	/** The provider that made the activity (or its top parent), or null. */
	public IActivityProvider getParentActivityProvider();
}
