package com.ti.dvt.control.engine.types;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets a property of a view's panes. Without a value, the handler reports the field names the view
 * already uses, which the creator reads from getInvalidValues().
 */
public class ViewPropertyTask extends SolutionStatement implements IViewProperty {
	private final String m_view;
	private final String m_name;
	private final Object m_value;
	/**
	 * Empty until the handler calls processValue, so never null before then.
	 */
	private volatile List<String> m_invalidValues = new ArrayList<String>();

	public ViewPropertyTask(String view, String name, Object value) {
		// Created without an activity; the handler or the creator can set one through setActivity.
		super(null);
		m_view = view;
		m_name = name;
		m_value = value;
	}

	public String getView() {
		return m_view;
	}

	public String getName() {
		return m_name;
	}

	public Object getValue() {
		return m_value;
	}

	public void processValue(List<String> invalidValues) {
		// A copy, so later changes to the handler's list are not seen here.
		m_invalidValues = new ArrayList<String>(invalidValues);
	}

	/** The field names the view used when the statement ran. */
	public List<String> getInvalidValues() {
		return m_invalidValues;
	}
}
