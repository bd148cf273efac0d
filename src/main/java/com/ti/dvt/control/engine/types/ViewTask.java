package com.ti.dvt.control.engine.types;

import com.ti.dvt.control.engine.activities.IActivity;

/**
 * Shows (by default) or hides the named views of an activity.
 */
public class ViewTask extends SolutionStatement implements IView {
	private final String m_view;
	/**
	 * Views are shown unless setShow(false) is called.
	 */
	private volatile boolean m_show = true;

	/**
	 * @param view comma-separated view names or ids ("primary:secondary")
	 */
	public ViewTask(IActivity activity, String view) {
		super(activity);
		m_view = view;
	}

	public String getView() {
		return m_view;
	}

	public boolean getShow() {
		return m_show;
	}

	public void setShow(boolean show) {
		m_show = show;
	}
}
