package com.ti.dvt.control.engine.types;

import com.ti.dvt.analysis.framework.AnalysisFeature;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.datamodel.solution.Solution;

/**
 * Base of the statements that belong to an activity and may refer to a solution or an analysis
 * feature.
 */
public abstract class SolutionStatement implements ISolutionStatement {
	private volatile IActivity m_activity;
	private volatile Solution m_solution;
	private volatile AnalysisFeature m_analysisFeature;

	/**
	 * The activity may be null; ViewPropertyTask passes null.
	 */
	protected SolutionStatement(IActivity activity) {
		m_activity = activity;
	}

	public IActivity getActivity() {
		return m_activity;
	}

	public void setActivity(IActivity activity) {
		m_activity = activity;
	}

	public boolean hasSolutionRef() {
		// A solution that was set and later cleared to null gives false again.
		return m_solution != null;
	}

	public Solution getSolution() {
		return m_solution;
	}

	public void setSolution(Solution solution) {
		m_solution = solution;
	}

	public boolean hasAnalysisFeatureRef() {
		return m_analysisFeature != null;
	}

	public AnalysisFeature getAnalysisFeature() {
		return m_analysisFeature;
	}

	public void setAnalysisFeature(AnalysisFeature analysisFeature) {
		m_analysisFeature = analysisFeature;
	}

	/** Hands the statement to its handler; returns when the handler is done. */
	public void execute() throws ControlEngine.ControlEngineException {
		// The same handler call is used by every statement type; the handler tells them apart by
		// type.
		ControlEngine.get().execute(this);
	}
}
