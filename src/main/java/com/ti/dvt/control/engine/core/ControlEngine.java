package com.ti.dvt.control.engine.core;

import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.activities.IActivityProvider;
import com.ti.dvt.control.engine.errors.ErrorLogger;
import com.ti.dvt.control.engine.types.IAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;

/**
 * The control engine. Statements are handed to the handler ("dialog") class registered for their
 * type: the statement's class name, else a superclass's, else an interface's. The handler runs in the
 * calling thread. A handler instance that can dispose its statement is kept until
 * dispose(statement), so dispose reaches the instance that executed it.
 */
public class ControlEngine {

	/**
	 * A statement failed or could not be dispatched.
	 */
	public static class ControlEngineException extends Exception {
		private static final long serialVersionUID = 1L;

		public ControlEngineException(String message) {
			super(message);
		}

		public ControlEngineException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * Executed once at start-up, while the activity providers load; its handler shows progress until
	 * ActivityManager.numActivitiesAdding() reaches zero.
	 */
	public static class ControlEngineInitialize {
		public void execute() throws ControlEngineException {
			ControlEngine.get().execute(this);
		}
	}

	private static final ControlEngine s_controlEngine = new ControlEngine();

	/** The registered activity providers; add through addActivityProvider. */
	public ArrayList<IActivityProvider> m_activityProviders = new ArrayList<IActivityProvider>();

	private final HashMap<String, Class<?>> m_dialogClasses = new HashMap<String, Class<?>>();

	/** Handler instances kept for statements they can still dispose. */
	private final IdentityHashMap<Object, Object> m_handlers = new IdentityHashMap<Object, Object>();

	/** Executed actions not yet disposed; they are disposed when their activity leaves its session. */
	private final ArrayList<IAction> m_actions = new ArrayList<IAction>();

	/**
	 * Guarded by this. It decides whether a new provider loads at once or waits for start.
	 */
	private boolean m_started = false;

	public static ControlEngine get() {
		return s_controlEngine;
	}

	/**
	 * Registers the handler class for statements of the named type (a class or interface name). The
	 * class needs a public no-argument constructor and a public execute(type) method, and may have a
	 * public dispose(type) method.
	 */
	public void addConfigDialogClass(String typeName, Class<?> dialogClass) {
		synchronized (m_dialogClasses) {
			m_dialogClasses.put(typeName, dialogClass);
		}
	}

	/**
	 * Registers a provider; after start its activities are loaded at once.
	 */
	public void addActivityProvider(IActivityProvider provider) {
		boolean started;
		synchronized (this) {
			// Adding and reading the flag under one lock loads a provider exactly once, either
			// from start's copy or here.
			m_activityProviders.add(provider);
			started = m_started;
		}
		if (started) {
			ActivityManager.get().loadActivities(provider);
		}
	}

	/**
	 * Starts loading every registered provider's activities on engine threads, then executes a
	 * ControlEngineInitialize statement, which returns when its handler is done. Only the first call
	 * does anything.
	 */
	public void start() {
		ArrayList<IActivityProvider> providers;
		synchronized (this) {
			if (m_started) {
				return;
			}
			// Set before loading, so a second call returns at once. The lock is released before
			// any provider runs.
			m_started = true;
			providers = new ArrayList<IActivityProvider>(m_activityProviders);
		}
		for (IActivityProvider provider : providers) {
			ActivityManager.get().loadActivities(provider);
		}
		try {
			// Runs in the calling thread, so start blocks until the handler returns.
			new ControlEngineInitialize().execute();
		} catch (ControlEngineException e) {
			ErrorLogger.get().error("Control engine start-up", e);
		}
	}

	/**
	 * Hands the statement to its handler's execute method and returns when the handler is done.
	 */
	public void execute(Object statement) throws ControlEngineException {
		// A null statement throws here, before any lookup.
		Class<?> dialogClass = findDialogClass(statement);
		Method execute = findMethod(dialogClass, "execute", statement.getClass());
		if (execute == null) {
			throw new ControlEngineException("Handler " + dialogClass.getName() + " has no execute method for "
					+ statement.getClass().getName());
		}
		Object handler;
		synchronized (m_handlers) {
			// A statement executed before with a dispose-capable handler reuses that instance, so
			// later executes and the final dispose reach the same object.
			handler = m_handlers.get(statement);
		}
		if (handler == null) {
			try {
				// Any failure to construct, including one thrown by the constructor, becomes a
				// ControlEngineException.
				handler = dialogClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException | RuntimeException e) {
				throw new ControlEngineException("Cannot create handler " + dialogClass.getName() + " for "
						+ statement.getClass().getName(), e);
			}
			// Only handlers with a matching dispose method are kept. Others are created anew for
			// each execute.
			if (findMethod(dialogClass, "dispose", statement.getClass()) != null) {
				synchronized (m_handlers) {
					// Kept before execute runs, so the handler stays registered even when execute
					// throws.
					m_handlers.put(statement, handler);
				}
			}
		}
		invoke(handler, execute, statement);
		// Recorded only after execute returned normally. A failing execute throws first, so its
		// action is not disposed with its activity.
		if (statement instanceof IAction) {
			synchronized (m_actions) {
				// Executing the same action again records it once.
				if (!m_actions.contains(statement)) {
					m_actions.add((IAction) statement);
				}
			}
		}
	}

	/**
	 * Hands the statement to the dispose method of the handler instance that executed it. Nothing
	 * happens when the statement was not executed or its handler has no dispose method.
	 */
	public void dispose(Object statement) throws ControlEngineException {
		Object handler;
		synchronized (m_handlers) {
			// Removed first, so a second dispose of the same statement calls nothing.
			handler = m_handlers.remove(statement);
		}
		synchronized (m_actions) {
			m_actions.remove(statement);
		}
		if (handler != null) {
			invoke(handler, findMethod(handler.getClass(), "dispose", statement.getClass()), statement);
		}
	}

	/**
	 * Disposes every executed action whose activity is one of the given activities; ActivityManager
	 * calls it when activities leave their session. Failures are reported through ErrorLogger.
	 */
	public void disposeActions(Collection<IActivity> activities) {
		ArrayList<IAction> actions = new ArrayList<IAction>();
		// Collected into a copy under the lock, because dispose removes from m_actions and would
		// break iteration over it.
		synchronized (m_actions) {
			for (IAction action : m_actions) {
				if (activities.contains(action.getActivity())) {
					actions.add(action);
				}
			}
		}
		for (IAction action : actions) {
			try {
				dispose(action);
			} catch (ControlEngineException e) {
				ErrorLogger.get().error("Cannot dispose action " + action.getText(), e);
			}
		}
	}

	/**
	 * The handler class registered for the statement's class, a superclass, or else an interface
	 * (nearest first).
	 */
	private Class<?> findDialogClass(Object statement) throws ControlEngineException {
		if (statement == null) {
			throw new ControlEngineException("No statement given");
		}
		ArrayDeque<Class<?>> interfaces = new ArrayDeque<Class<?>>();
		synchronized (m_dialogClasses) {
			// The class chain is checked first, most derived class first. Interfaces are tried
			// only when no class matched, so a superclass registration beats an interface of the
			// statement's own class.
			for (Class<?> type = statement.getClass(); type != null; type = type.getSuperclass()) {
				Class<?> dialogClass = m_dialogClasses.get(type.getName());
				if (dialogClass != null) {
					return dialogClass;
				}
				interfaces.addAll(Arrays.asList(type.getInterfaces()));
			}
			while (!interfaces.isEmpty()) {
				// Breadth-first: direct interfaces, then their superinterfaces. An interface
				// reached twice is looked up again.
				Class<?> type = interfaces.poll();
				Class<?> dialogClass = m_dialogClasses.get(type.getName());
				if (dialogClass != null) {
					return dialogClass;
				}
				interfaces.addAll(Arrays.asList(type.getInterfaces()));
			}
		}
		throw new ControlEngineException("No handler is registered for the type " + statement.getClass().getName());
	}

	/**
	 * The public one-parameter method of that name taking the statement type; of several, the one
	 * with the most specific parameter type.
	 */
	private static Method findMethod(Class<?> dialogClass, String name, Class<?> statementClass) {
		Method found = null;
		for (Method method : dialogClass.getMethods()) {
			// A later match replaces the current one only when its parameter type is the same or
			// narrower. Example: for a Foo statement, execute(Foo) beats execute(Object) in either
			// order.
			if (method.getName().equals(name) && method.getParameterCount() == 1
					&& method.getParameterTypes()[0].isAssignableFrom(statementClass)
					&& (found == null || found.getParameterTypes()[0].isAssignableFrom(method.getParameterTypes()[0]))) {
				found = method;
			}
		}
		return found;
	}

	/**
	 * Calls the handler; its own ControlEngineException passes unchanged, anything else is wrapped.
	 */
	private static void invoke(Object handler, Method method, Object statement) throws ControlEngineException {
		try {
			method.invoke(handler, statement);
		} catch (InvocationTargetException e) {
			// Anything the handler throws, Errors included, arrives here as the cause.
			Throwable cause = e.getCause();
			if (cause instanceof ControlEngineException) {
				throw (ControlEngineException) cause;
			}
			throw new ControlEngineException("Handler " + handler.getClass().getName() + " failed for "
					+ statement.getClass().getName() + ": " + cause, cause);
		} catch (IllegalAccessException | RuntimeException e) {
			throw new ControlEngineException("Cannot call handler " + handler.getClass().getName() + " for "
					+ statement.getClass().getName() + ": " + e, e);
		}
	}
}
