package com.ti.dvt.control.engine.activities;

/**
 * An activity's output: a view, named by its id ("primary" or "primary:secondary"). Its children are
 * the analysis activities attached to the output.
 */
public class Output extends Activity {
	private final String m_outputID;

	/**
	 * As an Activity, an output can be a child. getActivityChildren leaves it out, and
	 * getActivityOutput finds it by id.
	 */
	public Output(String name, String outputID) {
		super(name);
		m_outputID = outputID;
	}

	public String getOutputID() {
		return m_outputID;
	}
}
