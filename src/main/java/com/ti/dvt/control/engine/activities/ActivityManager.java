package com.ti.dvt.control.engine.activities;

import com.ti.dvt.analysis.framework.AnalysisSession;
import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.control.engine.errors.ErrorLogger;
import com.ti.dvt.control.engine.sessions.SessionManager;
import com.ti.dvt.control.engine.types.IRun;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the activities: the available ones (added by providers, no session) and those added to
 * sessions, and tells the listeners about adds, changes, removals and selection. Listeners may be
 * called on any thread and may add or remove listeners while an event is delivered.
 */
public class ActivityManager {

	/**
	 * Receives activity events.
	 */
	public static interface IActivityEventListener {
		public void onActivityAdded(IActivity activity);

		public void onActivityChanged(IActivity activity);

		public void onActivityRemoved(IActivity activity);

		public void onActivitySelected(IActivity activity);
	}

	private static final ActivityManager s_activityManager = new ActivityManager();

	/**
	 * Copy-on-write: fire iterates a snapshot, so a listener added or removed during delivery
	 * takes effect from the next event.
	 */
	private final CopyOnWriteArrayList<IActivityEventListener> m_listeners = new CopyOnWriteArrayList<IActivityEventListener>();

	/** The top-level activities, available and in sessions. */
	private final ArrayList<Activity> m_activities = new ArrayList<Activity>();

	/** Per loading provider: 1 while it loads plus the activities it announced and has not added. */
	private final IdentityHashMap<IActivityProvider, Integer> m_adding = new IdentityHashMap<IActivityProvider, Integer>();

	public static ActivityManager get() {
		return s_activityManager;
	}

	public void addActivityEventListener(IActivityEventListener listener) {
		m_listeners.addIfAbsent(listener);
	}

	public void removeActivityEventListener(IActivityEventListener listener) {
		m_listeners.remove(listener);
	}

	/**
	 * Starts the provider's loadActivities on an engine thread; it counts as adding until it returns.
	 */
	public void loadActivities(final IActivityProvider provider) {
		synchronized (m_adding) {
			// Counts 1 for the loading provider itself (plus 1 per extra concurrent load), even
			// before it announces anything.
			m_adding.merge(provider, 1, Integer::sum);
		}
		IRun.Run.run(new IRun() {
			public void run() {
				try {
					provider.loadActivities();
				} finally {
					synchronized (m_adding) {
						// Drops the whole entry, so announced activities that were never added
						// stop counting once the provider returns, and numActivitiesAdding can
						// reach zero.
						m_adding.remove(provider);
					}
				}
			}
		});
	}

	/**
	 * A loading provider announces activities it is going to add.
	 */
	public void announceActivities(IActivityProvider provider, int count) {
		synchronized (m_adding) {
			// Announcements outside loadActivities are ignored.
			if (m_adding.containsKey(provider)) {
				// Example: a provider announcing 3 counts 1 + 3 = 4. Each addActivity takes one
				// off, down to 1 until it returns.
				m_adding.merge(provider, count, Integer::sum);
			}
		}
	}

	/**
	 * The number of announced activities not yet added (a loading provider counts one until it
	 * returns).
	 */
	public int numActivitiesAdding() {
		synchronized (m_adding) {
			int count = 0;
			for (int adding : m_adding.values()) {
				count += adding;
			}
			return count;
		}
	}

	/**
	 * Adds an available activity; provider (may be null) is the provider that made it.
	 */
	public void addActivity(IActivityProvider provider, Activity activity) {
		// Set even when the activity is already known and the add below is skipped.
		activity.setParentActivityProvider(provider);
		synchronized (this) {
			// Adding the same instance again gives no second onActivityAdded and takes nothing off
			// the count.
			if (m_activities.contains(activity)) {
				return;
			}
			m_activities.add(activity);
		}
		synchronized (m_adding) {
			Integer adding = m_adding.get(provider);
			// Never drops below 1, so the loading provider keeps counting until its run ends. A
			// provider that is not loading changes nothing.
			if (adding != null && adding > 1) {
				m_adding.put(provider, adding - 1);
			}
		}
		fire(Event.ADDED, activity);
	}

	/** The available activities. */
	public TreeSet<IActivity> getActivities() {
		return collect(null, false);
	}

	/** The activities of all sessions. */
	public TreeSet<IActivity> getSessionActivities() {
		return collect(null, true);
	}

	public TreeSet<IActivity> getSessionActivities(AnalysisSession session) {
		return collect(session, true);
	}

	private synchronized TreeSet<IActivity> collect(AnalysisSession session, boolean inSession) {
		TreeSet<IActivity> activities = new TreeSet<IActivity>();
		for (Activity activity : m_activities) {
			AnalysisSession activitySession = activity.getSession();
			// With a null session, any session matches. Sessions are compared by identity.
			if (inSession ? (activitySession != null && (session == null || session == activitySession)) : activitySession == null) {
				activities.add(activity);
			}
		}
		return activities;
	}

	/**
	 * The output, at any depth below the session's activities, whose id is paneId; null when none.
	 */
	public IActivity getActivityOutput(AnalysisSession session, String paneId) {
		ArrayList<IActivity> activities = new ArrayList<IActivity>(getSessionActivities(session));
		// Breadth-first over a list that grows while it is read, so the children of outputs are
		// searched too.
		for (int i = 0; i < activities.size(); i++) {
			IActivity activity = activities.get(i);
			if (activity instanceof Output && ((Output) activity).getOutputID().equals(paneId)) {
				return activity;
			}
			activities.addAll(activity.getChildren());
		}
		return null;
	}

	/**
	 * Adds to the current session (a new one when there is none) a new instance of the activity made
	 * by its provider, or the activity itself when it has no provider. For a child, its top parent is
	 * added. The new activity's join runs start after onActivityAdded.
	 */
	public void addActivityToSession(IActivity activity) {
		if (activity == null) {
			return;
		}
		// Only top-level activities join a session, so the top parent is what gets added.
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}
		IActivityProvider provider = activity.getParentActivityProvider();
		IActivity created;
		try {
			created = provider != null ? provider.createActivity(activity) : activity;
		} catch (RuntimeException e) {
			ErrorLogger.get().error("Cannot create activity " + activity.getName(), e);
			return;
		}
		// The result must be a top-level Activity not yet in a session. Anything else is refused
		// with an error.
		if (!(created instanceof Activity) || created.getSession() != null || created.getParent() != null) {
			ErrorLogger.get().error("Cannot add activity " + activity.getName() + " to a session");
			return;
		}
		Activity added = (Activity) created;
		// Keeps a provider the new instance already has; otherwise it gets the one that created
		// it.
		if (added.getParentActivityProvider() == null) {
			added.setParentActivityProvider(provider);
		}
		AnalysisSession session = SessionManager.get().getCurrent();
		if (session == null) {
			session = SessionManager.get().createSystemSession();
			SessionManager.get().setCurrentSession(session);
		}
		synchronized (this) {
			if (!m_activities.contains(added)) {
				m_activities.add(added);
			}
			// Set under the same lock as the list, so collect never sees the activity listed
			// without its session.
			added.setSession(session);
		}
		fire(Event.ADDED, added);
		// Runs are queued only after every listener has handled onActivityAdded.
		startRuns(added, true);
	}

	/**
	 * Takes a top-level activity out of its session: disposes the actions executed for it, fires
	 * onActivityRemoved (the activity still reports its session) and starts its leave runs.
	 */
	void removeFromSession(Activity activity) {
		synchronized (this) {
			// The check and the removal happen under one lock, so of two concurrent calls only one
			// fires events and starts runs.
			if (activity.getSession() == null || !m_activities.remove(activity)) {
				return;
			}
		}
		// The whole subtree's actions are disposed before any listener hears of the removal.
		ControlEngine.get().disposeActions(subtree(activity));
		fire(Event.REMOVED, activity);
		activity.setSession(null);
		// Leave runs see the activity with its session already cleared.
		startRuns(activity, false);
	}

	/**
	 * Takes a child out of its parent in a session, as removeFromSession does for a top activity.
	 */
	void removeChild(Activity parent, Activity child) {
		parent.removeChild(child);
		ControlEngine.get().disposeActions(subtree(child));
		fire(Event.REMOVED, child);
		// Detached only after the event, so listeners still reach the session through the parent.
		child.detach();
		startRuns(child, false);
	}

	/**
	 * Takes every activity out of the session.
	 */
	public void removeSessionActivities(AnalysisSession session) {
		// Iterates a snapshot set, so removing entries in the loop is allowed.
		for (IActivity activity : getSessionActivities(session)) {
			removeFromSession((Activity) activity);
		}
	}

	/** A child was added to an activity; in a session it joins the session. */
	void childAdded(Activity child) {
		// A child added to an available activity, or to a tree that is not known, fires nothing
		// and starts no runs.
		if (child.getSession() != null && isKnown(child)) {
			fire(Event.ADDED, child);
			startRuns(child, true);
		}
	}

	void activityChanged(Activity activity) {
		// Changes to activities outside a known tree are not reported.
		if (isKnown(activity)) {
			fire(Event.CHANGED, activity);
		}
	}

	/** Tells every listener the activity was selected; null clears the selection. */
	public void onActivitySelected(IActivity activity) {
		fire(Event.SELECTED, activity);
	}

	private synchronized boolean isKnown(IActivity activity) {
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}
		return m_activities.contains(activity);
	}

	/**
	 * Breadth-first: the activity, then its children level by level. This order puts parents' runs
	 * first in startRuns.
	 */
	private static ArrayList<IActivity> subtree(IActivity activity) {
		ArrayList<IActivity> activities = new ArrayList<IActivity>();
		activities.add(activity);
		for (int i = 0; i < activities.size(); i++) {
			activities.addAll(activities.get(i).getChildren());
		}
		return activities;
	}

	/**
	 * Starts the join (or leave) runs of the activity and its children, parents first, in order on
	 * one engine thread.
	 */
	private static void startRuns(IActivity activity, final boolean join) {
		final ArrayList<IRun> runs = new ArrayList<IRun>();
		for (IActivity member : subtree(activity)) {
			runs.addAll(((Activity) member).getRuns(join));
		}
		if (!runs.isEmpty()) {
			// One engine run for the whole list runs each in turn synchronously, so runs neither
			// overlap nor change order.
			IRun.Run.run(new IRun() {
				public void run() {
					for (IRun run : runs) {
						IRun.Run.syncRun(run);
					}
				}
			});
		}
	}

	private enum Event { ADDED, CHANGED, REMOVED, SELECTED }

	private void fire(Event event, IActivity activity) {
		for (IActivityEventListener listener : m_listeners) {
			try {
				switch (event) {
				case ADDED: listener.onActivityAdded(activity); break;
				case CHANGED: listener.onActivityChanged(activity); break;
				case REMOVED: listener.onActivityRemoved(activity); break;
				default: listener.onActivitySelected(activity); break;
				}
			} catch (RuntimeException e) {
				ErrorLogger.get().error("Activity listener " + listener.getClass().getName() + " failed", e);
			}
		}
	}
}
