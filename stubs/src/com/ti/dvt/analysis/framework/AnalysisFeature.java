/*
 * Stand-in for the DVT analysis framework's feature: one analysis of a solution, with its input points
 * and the views (by view name) that show it and host it.
 */
package com.ti.dvt.analysis.framework;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * An analysis feature. A feature without input points is fed directly by its data source.
 */
public class AnalysisFeature {
	private final AnalysisSolution m_solution;
	private final LinkedHashMap<String, String> m_viewIds = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, String> m_hostViewIds = new LinkedHashMap<String, String>();
	private final ArrayList<String> m_inputPoints = new ArrayList<String>();

	/**
	 * A feature of the solution; it adds itself to the solution's features.
	 */
	public AnalysisFeature(AnalysisSolution solution) {
		m_solution = solution;
		solution.getAnalysisFeatures().add(this);
	}

	public AnalysisSolution getAnalysisSolution() {
		return m_solution;
	}

	/**
	 * Names a view of this feature: viewName is its title, viewId the full id ("primary:secondary") of
	 * the view that shows it, which also hosts it.
	 */
	public void addView(String viewName, String viewId) {
		addView(viewName, viewId, viewId);
	}

	/**
	 * Names a view of this feature that is shown inside another view, hostViewId.
	 */
	public void addView(String viewName, String viewId, String hostViewId) {
		m_viewIds.put(viewName, viewId);
		m_hostViewIds.put(viewName, hostViewId);
	}

	/**
	 * The id of the view named viewName, or null when the feature has no such view.
	 */
	public String getViewIdByViewName(String viewName) {
		return m_viewIds.get(viewName);
	}

	/**
	 * The id of the view that hosts the view named viewName, or null when the feature has no such view.
	 */
	public String getHostViewIdByViewName(String viewName) {
		return m_hostViewIds.get(viewName);
	}

	public void addInputPoint(String inputPoint) {
		m_inputPoints.add(inputPoint);
	}

	public ArrayList<String> getInputPoints() {
		return m_inputPoints;
	}

	/**
	 * Whether viewId is one of this feature's views or a view hosting one of them.
	 */
	public boolean ownsView(String viewId) {
		return m_viewIds.containsValue(viewId) || m_hostViewIds.containsValue(viewId);
	}
}
