/*
 * Toolbar action that deletes either the current analysis session or the selected activity,
 * whichever was reported last. It listens to both SessionManager and ActivityManager from
 * construction until dispose. A session change stores the session and clears the activity. A
 * non-null activity selection clears the session. run removes the session if one is stored,
 * otherwise the activity.
 */
package com.ti.dvt.control.gui.toolbars;

import com.ti.dvt.analysis.framework.AnalysisSession;
import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.sessions.SessionManager;
import com.ti.dvt.control.gui.ControlGUIPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;

class Remove extends Action implements IToolBarProvider, ActivityManager.IActivityEventListener, 
		SessionManager.ISessionEventListener {
	/**
	 * At most one of these two fields is non-null after any event, and both start out null.
	 */
	private AnalysisSession m_session;
	private IActivity m_activity;
	
	public Remove() {
		super("Remove");
		setId("com.ti.dvt.control.gui.toolbars.SessionToolbarProvider.Remove");
		setImageDescriptor(ControlGUIPlugin.getImageDescriptor("icons/delete_config.gif"));
		SessionManager.get().addSessionEventListener(this);
		ActivityManager.get().addActivityEventListener(this);
	}

	@Override
	protected void finalize() {
		dispose();
	}
	
	public void dispose() {
		SessionManager.get().removeSessionEventListener(this);
		ActivityManager.get().removeActivityEventListener(this);
	}
	
	public void create(IToolBarManager tbm) {
		tbm.add(this);
	}
	
	public void run() {
		// With both fields null, for example after an activity is selected and then deselected,
		// run does nothing.
		if (m_session != null) SessionManager.get().removeSession(m_session);
		else if (m_activity != null) m_activity.removeFromSession();
	}

	@Override
	public void onActivityAdded(IActivity activity) {
	}

	@Override
	public void onActivityChanged(IActivity activity) {
	}

	@Override
	public void onActivityRemoved(IActivity activity) {
	}

	@Override
	public void onActivitySelected(IActivity activity) {
		// A null selection leaves the session field as it is, so deselecting an activity does not
		// bring back a session that an earlier selection cleared.
		if (activity != null) m_session = null;
		m_activity = activity;
	}

	@Override
	public void onCurrentSessionChanged(AnalysisSession session) {
		m_session = session;
		m_activity = null;
	}

	@Override
	public void onSessionCreated(AnalysisSession session) {
	}

	@Override
	public void onSessionRemoved(AnalysisSession session) {
	}

}
