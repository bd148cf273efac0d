/*
 * Stand-in for the DVT analysis framework's session: a uniquely named analysis session and the
 * analysis solutions built in it.
 */
package com.ti.dvt.analysis.framework;

import java.util.ArrayList;

/**
 * An analysis session. The control engine's SessionManager creates sessions with unique full names.
 */
public class AnalysisSession {
	private final String m_fullName;
	private final ArrayList<AnalysisSolution> m_solutions = new ArrayList<AnalysisSolution>();

	public AnalysisSession(String fullName) {
		m_fullName = fullName;
	}

	public String getFullName() {
		return m_fullName;
	}

	/**
	 * The session's solutions; a new AnalysisSolution of this session adds itself here.
	 */
	public ArrayList<AnalysisSolution> getAnalysisSolutions() {
		return m_solutions;
	}

	@Override
	public String toString() {
		return m_fullName;
	}
}
