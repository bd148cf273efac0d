package com.ti.dvt.control.engine.sessions;

import com.ti.dvt.analysis.framework.AnalysisPlugin;
import com.ti.dvt.analysis.framework.AnalysisSession;
import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.errors.ErrorLogger;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the analysis sessions (the analysis framework's session list) and the current session, and
 * tells the listeners about created and removed sessions and current-session changes.
 */
public class SessionManager {

	/**
	 * Receives session events, on any thread.
	 */
	public static interface ISessionEventListener {
		public void onCurrentSessionChanged(AnalysisSession session);

		public void onSessionCreated(AnalysisSession session);

		public void onSessionRemoved(AnalysisSession session);
	}

	private static final SessionManager s_sessionManager = new SessionManager();

	private final CopyOnWriteArrayList<ISessionEventListener> m_listeners = new CopyOnWriteArrayList<ISessionEventListener>();

	private volatile AnalysisSession m_current;

	public static SessionManager get() {
		return s_sessionManager;
	}

	public void addSessionEventListener(ISessionEventListener listener) {
		m_listeners.addIfAbsent(listener);
	}

	public void removeSessionEventListener(ISessionEventListener listener) {
		m_listeners.remove(listener);
	}

	/** A copy of the sessions. */
	public ArrayList<AnalysisSession> getAnalysisSessions() {
		ArrayList<AnalysisSession> sessions = AnalysisPlugin.getDefault().getAnalysisSessions();
		// Locked on the framework list while copying, the same monitor createSystemSession and
		// removeSession use to change it.
		synchronized (sessions) {
			return new ArrayList<AnalysisSession>(sessions);
		}
	}

	/**
	 * Creates a session named "Session N" with the lowest N not in use.
	 */
	public AnalysisSession createSystemSession() {
		ArrayList<AnalysisSession> sessions = AnalysisPlugin.getDefault().getAnalysisSessions();
		AnalysisSession session;
		synchronized (sessions) {
			int number = 1;
			// find takes the same monitor again, which is allowed because Java monitors are
			// reentrant. Example: with "Session 1" and "Session 3" in use, the name passed on is
			// "Session 2".
			while (find("Session " + number) != null) {
				number++;
			}
			session = new AnalysisSession("Session " + number);
			sessions.add(session);
		}
		// Listeners hear of the new session outside the lock.
		fire(Event.CREATED, session);
		return session;
	}

	public AnalysisSession getCurrent() {
		return m_current;
	}

	/** Makes the session current and tells the listeners (also when it already was). */
	public void setCurrentSession(AnalysisSession session) {
		// No lock: concurrent calls each fire, and the last write stays current.
		m_current = session;
		fire(Event.CURRENT, session);
	}

	/** The user chose the session as the current one. */
	public void onCurrentSessionChanged(AnalysisSession session) {
		setCurrentSession(session);
	}

	/** Makes the session with that full name current; nothing happens when there is none. */
	public void setCurrent(String sessionFullName) {
		AnalysisSession session = find(sessionFullName);
		if (session != null) {
			setCurrentSession(session);
		}
	}

	/**
	 * Takes the session's activities out of it, drops it and, when it was current, makes the first
	 * remaining session (or none) current.
	 */
	public void removeSession(AnalysisSession session) {
		ArrayList<AnalysisSession> sessions = AnalysisPlugin.getDefault().getAnalysisSessions();
		// A null or unknown session is ignored.
		if (session == null || !getAnalysisSessions().contains(session)) {
			return;
		}
		// Activities leave, with their events and leave runs, before the session is dropped and
		// before onSessionRemoved.
		ActivityManager.get().removeSessionActivities(session);
		AnalysisSession current;
		synchronized (sessions) {
			sessions.remove(session);
			// The replacement is chosen under the same lock as the removal.
			current = sessions.isEmpty() ? null : sessions.get(0);
		}
		fire(Event.REMOVED, session);
		// Only a removed current session changes the current one.
		if (m_current == session) {
			setCurrentSession(current);
		}
	}

	private AnalysisSession find(String fullName) {
		for (AnalysisSession session : getAnalysisSessions()) {
			// Compared with equals, so a null name matches nothing.
			if (session.getFullName().equals(fullName)) {
				return session;
			}
		}
		return null;
	}

	private enum Event { CREATED, REMOVED, CURRENT }

	private void fire(Event event, AnalysisSession session) {
		for (ISessionEventListener listener : m_listeners) {
			try {
				switch (event) {
				case CREATED: listener.onSessionCreated(session); break;
				case REMOVED: listener.onSessionRemoved(session); break;
				default: listener.onCurrentSessionChanged(session); break;
				}
			} catch (RuntimeException e) {
				ErrorLogger.get().error("Session listener " + listener.getClass().getName() + " failed", e);
			}
		}
	}
}
