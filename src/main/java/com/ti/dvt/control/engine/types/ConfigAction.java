package com.ti.dvt.control.engine.types;

import com.ti.dvt.analysis.framework.AnalysisSession;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.core.ControlEngine;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A context or toolbar action for views. Running it runs its creator's runs, in order, in the
 * calling thread; they read getOutputID() to know the output it was invoked on. Its sub-menus are
 * actions whose activity is the activity each analyses. Actions are ordered by text, never merging
 * two actions. When the action's activity leaves its session, the engine disposes it.
 */
public class ConfigAction extends SolutionStatement implements IAction, IRun, Comparable<IAction> {
	/**
	 * Shared by all actions, this numbers them in creation order; compareTo uses it to break ties
	 * between equal texts.
	 */
	private static final AtomicLong s_created = new AtomicLong();

	private final long m_number = s_created.incrementAndGet();
	private final String m_text;
	private volatile String m_icon;
	private volatile String m_view;
	private volatile boolean m_allViews;
	private volatile String m_type;
	private volatile AnalysisSession m_session;
	private volatile String m_outputID;
	private final CopyOnWriteArrayList<IAction> m_subMenus = new CopyOnWriteArrayList<IAction>();
	private final CopyOnWriteArrayList<IRun> m_runs = new CopyOnWriteArrayList<IRun>();

	/**
	 * @param activity the activity the action belongs to (may be null)
	 */
	public ConfigAction(String text, IActivity activity) {
		super(activity);
		m_text = text;
	}

	public String getText() {
		return m_text;
	}

	public String getIcon() {
		return m_icon;
	}

	public void setIcon(String icon) {
		m_icon = icon;
	}

	public boolean getAllViews() {
		return m_allViews;
	}

	public void setAllViews(boolean allViews) {
		m_allViews = allViews;
	}

	public String getView() {
		return m_view;
	}

	/** The name of the view the action is for; with none (and not all views), the pane kind decides. */
	public void setView(String view) {
		m_view = view;
	}

	public String getType() {
		return m_type;
	}

	/** "table" or "graph": the kind of pane the action is for. */
	public void setType(String type) {
		m_type = type;
	}

	public boolean hasSessionRef() {
		return m_session != null;
	}

	public AnalysisSession getSession() {
		return m_session;
	}

	/** The session whose analysis features' views the action is for. */
	public void setSession(AnalysisSession session) {
		m_session = session;
	}

	public ArrayList<IAction> getSubMenus() {
		// A copy, so callers cannot change the sub-menus. The copy-on-write list also allows adds
		// while it is being read.
		return new ArrayList<IAction>(m_subMenus);
	}

	public void addSubMenu(ConfigAction subMenu) {
		m_subMenus.add(subMenu);
	}

	public String getOutputID() {
		return m_outputID;
	}

	public void setOutputID(String outputID) {
		m_outputID = outputID;
	}

	public void addRun(IRun run) {
		m_runs.add(run);
	}

	public void run() {
		// The loop walks a snapshot, so a run added while running first runs on the next call.
		for (IRun run : m_runs) {
			IRun.Run.syncRun(run);
		}
	}

	/** Removes the action from the views (its handler's dispose). */
	public void dispose() throws ControlEngine.ControlEngineException {
		ControlEngine.get().dispose(this);
	}

	public int compareTo(IAction other) {
		// String.valueOf makes a null text compare as "null" rather than throw.
		int result = String.valueOf(m_text).compareTo(String.valueOf(other.getText()));
		// With equal texts, the earlier-created ConfigAction sorts first, so two "Open" actions
		// numbered 3 and 7 never compare equal. Other IActions fall back to identity hashes.
		if (result == 0 && other != this) {
			result = other instanceof ConfigAction ? Long.compare(m_number, ((ConfigAction) other).m_number)
					: Integer.compare(System.identityHashCode(this), System.identityHashCode(other));
		}
		return result;
	}
}
