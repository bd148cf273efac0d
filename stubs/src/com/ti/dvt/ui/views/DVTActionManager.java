/*
 * Stand-in for the DVT view framework's action manager: registers action providers by view id (null for
 * all views), finds the ones a view shows, and tells listeners (the views) when they change.
 */
package com.ti.dvt.ui.views;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The singleton registry of action providers. A view id is a view's full id ("primary:secondary").
 */
public class DVTActionManager {
	/**
	 * Told, on the thread that changed them, when the providers for a view id change (null: providers
	 * for all views, or a provider removed from every view).
	 */
	public interface IActionProvidersListener {
		void actionProvidersChanged(String viewId);
	}

	private static final DVTActionManager s_default = new DVTActionManager();

	private final HashMap<String, ArrayList<IActionProvider>> m_providers = new HashMap<String, ArrayList<IActionProvider>>();
	private final CopyOnWriteArrayList<IActionProvidersListener> m_listeners = new CopyOnWriteArrayList<IActionProvidersListener>();

	public static DVTActionManager getDefault() {
		return s_default;
	}

	/**
	 * Registers the provider for the view viewId, or for all views when viewId is null. Registering it
	 * again for the same id changes nothing.
	 */
	public void registerActions(String viewId, IActionProvider provider) {
		if (provider == null) {
			throw new IllegalArgumentException("No action provider"); //$NON-NLS-1$
		}
		synchronized (m_providers) {
			ArrayList<IActionProvider> providers = m_providers.computeIfAbsent(viewId, id -> new ArrayList<IActionProvider>());
			if (providers.contains(provider)) {
				return;
			}
			providers.add(provider);
		}
		fire(viewId);
	}

	/**
	 * Removes the provider registered for viewId. With a null viewId it is removed from all views, i.e.
	 * from every id it was registered for (ViewUtil's toolbar provider registers for a view id and
	 * de-registers with null).
	 */
	public void deRegisterActions(String viewId, IActionProvider provider) {
		boolean removed = false;
		synchronized (m_providers) {
			Iterator<Map.Entry<String, ArrayList<IActionProvider>>> entries = m_providers.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<String, ArrayList<IActionProvider>> entry = entries.next();
				if ((viewId == null || viewId.equals(entry.getKey())) && entry.getValue().remove(provider)) {
					removed = true;
				}
				if (entry.getValue().isEmpty()) {
					entries.remove();
				}
			}
		}
		if (removed) {
			fire(viewId);
		}
	}

	/**
	 * The providers a view shows: those registered for viewId followed by those registered for all
	 * views; with a null viewId only the latter. Never null; empty when there are none.
	 */
	public IActionProvider[] findActionProviders(String viewId) {
		LinkedHashSet<IActionProvider> found = new LinkedHashSet<IActionProvider>();
		synchronized (m_providers) {
			if (viewId != null && m_providers.containsKey(viewId)) {
				found.addAll(m_providers.get(viewId));
			}
			if (m_providers.containsKey(null)) {
				found.addAll(m_providers.get(null));
			}
		}
		return found.toArray(new IActionProvider[0]);
	}

	public void addActionProvidersListener(IActionProvidersListener listener) {
		m_listeners.addIfAbsent(listener);
	}

	public void removeActionProvidersListener(IActionProvidersListener listener) {
		m_listeners.remove(listener);
	}

	private void fire(String viewId) {
		for (IActionProvidersListener listener : m_listeners) {
			listener.actionProvidersChanged(viewId);
		}
	}
}
