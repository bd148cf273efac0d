/*
 * Stand-in for the DVT data model's solution: a named solution and its view model, the views (by id)
 * that show its data.
 */
package com.ti.dvt.datamodel.solution;

import com.ti.dvt.ui.views.IViewInfo;

import java.util.LinkedHashMap;

/**
 * A data-model solution.
 */
public class Solution {
	private final String m_name;
	private final ViewModel m_viewModel = new ViewModel();

	public Solution(String name) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}

	public ViewModel getViewModel() {
		return m_viewModel;
	}

	/**
	 * Adds a view of this solution: its full id ("primary:secondary") and what it shows.
	 */
	public void addView(String viewId, IViewInfo viewInfo) {
		synchronized (m_viewModel.m_views) {
			m_viewModel.m_views.put(viewId, viewInfo);
		}
	}

	@Override
	public String toString() {
		return m_name;
	}

	/**
	 * The views of a solution by id, in the order they were added.
	 */
	public static class ViewModel {
		private final LinkedHashMap<String, IViewInfo> m_views = new LinkedHashMap<String, IViewInfo>();

		public String[] getViewIDs() {
			synchronized (m_views) {
				return m_views.keySet().toArray(new String[0]);
			}
		}

		/**
		 * The view's description, or null when the solution has no view with that id.
		 */
		public IViewInfo getViewInfo(String viewId) {
			synchronized (m_views) {
				return m_views.get(viewId);
			}
		}
	}
}
