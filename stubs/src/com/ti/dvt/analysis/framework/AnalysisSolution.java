/*
 * Stand-in for the DVT analysis framework's solution: the analysis built in a session from a data-model
 * Solution, with the analysis features it offers.
 */
package com.ti.dvt.analysis.framework;

import com.ti.dvt.datamodel.solution.Solution;

import java.util.ArrayList;

/**
 * An analysis solution of a session.
 */
public class AnalysisSolution {
	private final AnalysisSession m_session;
	private final Solution m_solution;
	private final ArrayList<AnalysisFeature> m_features = new ArrayList<AnalysisFeature>();

	/**
	 * A solution of the session (added to its solutions; a null session leaves it in none) built on
	 * the data-model solution (may be null).
	 */
	public AnalysisSolution(AnalysisSession session, Solution solution) {
		m_session = session;
		m_solution = solution;
		if (session != null) {
			session.getAnalysisSolutions().add(this);
		}
	}

	public AnalysisSession getAnalysisSession() {
		return m_session;
	}

	public Solution getSolution() {
		return m_solution;
	}

	/**
	 * The solution's features; a new AnalysisFeature of this solution adds itself here.
	 */
	public ArrayList<AnalysisFeature> getAnalysisFeatures() {
		return m_features;
	}
}
