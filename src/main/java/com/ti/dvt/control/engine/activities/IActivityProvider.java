package com.ti.dvt.control.engine.activities;

/**
 * A contributor of activities. Register it with ControlEngine.addActivityProvider.
 */
public interface IActivityProvider {
	/**
	 * Called once on an engine thread. The provider announces how many activities it is going to add
	 * (ActivityManager.announceActivities(this, n)) as soon as it knows, then adds each
	 * (ActivityManager.addActivity(this, activity)) before it returns.
	 */
	public void loadActivities();

	/**
	 * A new instance of one of this provider's available activities, to be added to a session.
	 */
	public IActivity createActivity(IActivity available);
}
