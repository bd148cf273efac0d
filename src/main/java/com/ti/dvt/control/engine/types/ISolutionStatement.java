package com.ti.dvt.control.engine.types;

import com.ti.dvt.analysis.framework.AnalysisFeature;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.datamodel.solution.Solution;

/**
 * A statement that belongs to an activity and may refer to a solution or an analysis feature.
 */
public interface ISolutionStatement {
	/** The activity the statement belongs to (for an analysis sub-menu, the activity it analyses). */
	public IActivity getActivity();

	/**
	 * In SolutionStatement, true exactly when getSolution() is not null.
	 */
	public boolean hasSolutionRef();

	public Solution getSolution();

	public boolean hasAnalysisFeatureRef();

	public AnalysisFeature getAnalysisFeature();
}
