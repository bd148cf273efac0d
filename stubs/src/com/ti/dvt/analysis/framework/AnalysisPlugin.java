/*
 * Stand-in for the DVT analysis framework's plug-in: it holds the analysis sessions (the one list the
 * control engine's SessionManager adds sessions to and removes them from) and finds the analysis
 * feature that owns a pane.
 */
package com.ti.dvt.analysis.framework;

import java.util.ArrayList;

/**
 * The analysis framework's singleton.
 */
public class AnalysisPlugin {
	private static final AnalysisPlugin s_default = new AnalysisPlugin();

	private final ArrayList<AnalysisSession> m_sessions = new ArrayList<AnalysisSession>();

	public static AnalysisPlugin getDefault() {
		return s_default;
	}

	/**
	 * The live list of sessions: the engine's SessionManager adds sessions to it and removes them,
	 * synchronized on the list.
	 */
	public ArrayList<AnalysisSession> getAnalysisSessions() {
		return m_sessions;
	}

	/**
	 * The feature, in any session, whose views include the pane's view id (its full id
	 * "primary:secondary"), or null when no feature owns the pane.
	 */
	public AnalysisFeature findAnalysisFeature(String paneId) {
		ArrayList<AnalysisSession> sessions;
		synchronized (m_sessions) {
			sessions = new ArrayList<AnalysisSession>(m_sessions);
		}
		for (AnalysisSession session : sessions) {
			for (AnalysisSolution solution : new ArrayList<AnalysisSolution>(session.getAnalysisSolutions())) {
				for (AnalysisFeature feature : new ArrayList<AnalysisFeature>(solution.getAnalysisFeatures())) {
					if (feature.ownsView(paneId)) {
						return feature;
					}
				}
			}
		}
		return null;
	}
}
