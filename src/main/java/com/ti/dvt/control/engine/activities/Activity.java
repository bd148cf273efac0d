package com.ti.dvt.control.engine.activities;

import com.ti.dvt.analysis.framework.AnalysisSession;
import com.ti.dvt.control.engine.errors.ErrorLogger;
import com.ti.dvt.control.engine.types.Configure;
import com.ti.dvt.control.engine.types.IRun;
import com.ti.dvt.control.engine.types.Status;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An activity built by its creator (Java code or a use-case script): name, description, icon,
 * children, statuses, configures and properties, plus the runs that happen when it joins or leaves
 * a session. Changes to an activity the ActivityManager knows are reported as onActivityChanged.
 */
public class Activity implements IActivity {
	/**
	 * Shared by every activity, so creation numbers are unique program-wide and rise in creation
	 * order.
	 */
	private static final AtomicLong s_created = new AtomicLong();

	/** Creation number; orders activities of the same name. */
	private final long m_number = s_created.incrementAndGet();

	/**
	 * Single fields are volatile and written without the lock. The lists and the property map are
	 * guarded by this activity's monitor and handed out only as copies.
	 */
	private volatile String m_name;
	private volatile String m_description;
	private volatile String m_icon;
	private volatile Activity m_parent;
	private volatile AnalysisSession m_session;
	private volatile IActivityProvider m_provider;
	private volatile Object m_methodObject;
	private final ArrayList<IActivity> m_children = new ArrayList<IActivity>();
	private final ArrayList<Status> m_statuses = new ArrayList<Status>();
	private final ArrayList<Configure> m_configures = new ArrayList<Configure>();
	private final HashMap<String, Object> m_properties = new HashMap<String, Object>();
	private final ArrayList<IRun> m_joinRuns = new ArrayList<IRun>();
	private final ArrayList<IRun> m_leaveRuns = new ArrayList<IRun>();

	public Activity(String name) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}

	public String getDescription() {
		return m_description;
	}

	public void setDescription(String description) {
		m_description = description;
		changed();
	}

	public String getIcon() {
		return m_icon;
	}

	/** A path relative to the plug-in, or null. */
	public void setIcon(String icon) {
		m_icon = icon;
		changed();
	}

	public IActivity getParent() {
		return m_parent;
	}

	/**
	 * Returns a copy, so callers may iterate or change it while children are added on another
	 * thread.
	 */
	public synchronized ArrayList<IActivity> getChildren() {
		return new ArrayList<IActivity>(m_children);
	}

	public ArrayList<IActivity> getActivityChildren() {
		ArrayList<IActivity> children = getChildren();
		children.removeIf(child -> child instanceof Output);
		return children;
	}

	public ArrayList<Output> getOutputChildren() {
		ArrayList<Output> outputs = new ArrayList<Output>();
		for (IActivity child : getChildren()) {
			if (child instanceof Output) {
				outputs.add((Output) child);
			}
		}
		return outputs;
	}

	/**
	 * Adds a child activity or output. A child added while the activity is in a session joins the
	 * session (onActivityAdded, then its join runs).
	 */
	public void addChild(Activity child) {
		synchronized (this) {
			child.m_parent = this;
			m_children.add(child);
		}
		// Called outside the lock, so listeners and join runs never run while this monitor is
		// held. The child takes its session from this parent, so it joins only when the parent is
		// in one.
		ActivityManager.get().childAdded(child);
	}

	synchronized void removeChild(IActivity child) {
		m_children.remove(child);
	}

	public synchronized ArrayList<Status> getStatuses() {
		return new ArrayList<Status>(m_statuses);
	}

	public void addStatus(Status status) {
		synchronized (this) {
			m_statuses.add(status);
		}
		// Reported outside the lock, as in addChild.
		changed();
	}

	public synchronized ArrayList<Configure> getConfigures() {
		return new ArrayList<Configure>(m_configures);
	}

	public void addConfigure(Configure configure) {
		synchronized (this) {
			m_configures.add(configure);
		}
		changed();
	}

	public AnalysisSession getSession() {
		// Read once into a local because detach may clear the volatile field between the check and
		// the call.
		Activity parent = m_parent;
		// A child never uses its own session field. It always reports its top parent's, so moving
		// the top parent in or out of a session moves the whole tree.
		return parent != null ? parent.getSession() : m_session;
	}

	void setSession(AnalysisSession session) {
		m_session = session;
	}

	public IActivityProvider getParentActivityProvider() {
		Activity parent = m_parent;
		// Its own provider wins; otherwise the nearest ancestor's. Null when no one up the chain
		// has one.
		return (m_provider == null && parent != null) ? parent.getParentActivityProvider() : m_provider;
	}

	void setParentActivityProvider(IActivityProvider provider) {
		m_provider = provider;
	}

	public synchronized Object getProperty(String key) {
		return m_properties.get(key);
	}

	public void setProperty(String key, Object value) {
		synchronized (this) {
			m_properties.put(key, value);
		}
		changed();
	}

	/**
	 * Adds a run that is started (on an engine thread, in order) when the activity joins a session,
	 * e.g. one that shows views or adds context actions.
	 */
	public synchronized void addJoinRun(IRun run) {
		m_joinRuns.add(run);
	}

	/**
	 * Adds a run that is started when the activity leaves its session.
	 */
	public synchronized void addLeaveRun(IRun run) {
		m_leaveRuns.add(run);
	}

	synchronized ArrayList<IRun> getRuns(boolean join) {
		return new ArrayList<IRun>(join ? m_joinRuns : m_leaveRuns);
	}

	/**
	 * An object whose public methods callMethod uses when the activity has none of that name.
	 */
	public void setMethodObject(Object methodObject) {
		m_methodObject = methodObject;
	}

	public Object callMethod(String methodName) {
		// A call without arguments gives null, never NONE, when no method is found.
		return invokeMethod(methodName, new Object[0]);
	}

	public Object callMethod(String methodName, Object arg) {
		Object result = invokeMethod(methodName, new Object[] {arg});
		// Only NONE triggers the fallback. A one-argument method that runs and returns null does
		// not lead to a second, argument-less call.
		return result != NONE ? result : invokeMethod(methodName, new Object[0]);
	}

	/** What invokeMethod returns for a one-argument call that found no method. */
	private static final Object NONE = new Object();

	/**
	 * Calls the method on this activity, else on the method object; null (NONE for a call with an
	 * argument) when neither has it.
	 */
	private Object invokeMethod(String methodName, Object[] args) {
		// The activity is searched before the method object, so its own methods win. A null method
		// object is skipped.
		for (Object target : new Object[] {this, m_methodObject}) {
			Method method = target != null ? findMethod(target.getClass(), methodName, args) : null;
			if (method != null) {
				try {
					return method.invoke(target, args);
				} catch (InvocationTargetException e) {
					ErrorLogger.get().error("Activity " + m_name + ": " + methodName + " failed", e.getCause());
				} catch (IllegalAccessException e) {
					ErrorLogger.get().error("Activity " + m_name + ": cannot call " + methodName, e);
				}
				// Once a method is found, a failed call is logged and gives null; the method
				// object is not tried.
				return null;
			}
		}
		return args.length > 0 ? NONE : null;
	}

	private static Method findMethod(Class<?> type, String methodName, Object[] args) {
		// getMethods lists public methods only, inherited ones included. The first match in its
		// order wins.
		for (Method method : type.getMethods()) {
			// A null argument matches any non-primitive parameter. Otherwise the argument must be
			// an instance of the parameter type, so a primitive parameter never matches, because
			// isInstance is false for primitive classes.
			if (method.getName().equals(methodName) && method.getParameterCount() == args.length
					&& (args.length == 0 || (args[0] == null ? !method.getParameterTypes()[0].isPrimitive()
							: method.getParameterTypes()[0].isInstance(args[0])))) {
				return method;
			}
		}
		return null;
	}

	/**
	 * Takes the activity out of its session. A child that stands alone for its top parent in the
	 * dashboard (the only child of a parent without outputs) takes the parent out with it.
	 */
	public void removeFromSession() {
		// Parent read once; detach on another thread may clear it.
		Activity parent = m_parent;
		// An available activity, or one already taken out, is left as it is.
		if (getSession() == null) {
			return;
		}
		if (parent == null) {
			ActivityManager.get().removeFromSession(this);
		} else if (parent.m_parent == null && parent.getChildren().size() <= 1 && parent.getOutputChildren().isEmpty()) {
			parent.removeFromSession();
		} else {
			ActivityManager.get().removeChild(parent, this);
		}
	}

	/**
	 * Tells the listeners the activity changed (e.g. after a run changed one of its status buttons).
	 */
	public void changed() {
		ActivityManager.get().activityChanged(this);
	}

	void detach() {
		m_parent = null;
	}

	public int compareTo(IActivity other) {
		// String.valueOf turns a null name into "null", so a missing name never throws.
		int result = String.valueOf(m_name).compareTo(String.valueOf(other.getName()));
		if (result == 0 && other != this) {
			// Same-name ties are broken by creation number (identity hash codes for other
			// implementations), so distinct activities of one name can all sit in a TreeSet.
			result = other instanceof Activity ? Long.compare(m_number, ((Activity) other).m_number)
					: Integer.compare(System.identityHashCode(this), System.identityHashCode(other));
		}
		return result;
	}

	@Override
	public String toString() {
		return m_name;
	}
}
