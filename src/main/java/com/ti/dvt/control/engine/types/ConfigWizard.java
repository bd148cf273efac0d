package com.ti.dvt.control.engine.types;

import com.ti.dvt.control.engine.core.ControlEngine;

import java.util.ArrayList;

/**
 * A wizard: title (the text) and pages (ConfigWizardPages or page objects the plug-in adds). While
 * it is open its handler follows setCanFinish through the can-finish listener; finished tells
 * whether the user pressed Finish.
 */
public class ConfigWizard {
	private volatile String m_text;
	private final ArrayList<Object> m_pages = new ArrayList<Object>();
	/**
	 * True until a page or handler sets it otherwise.
	 */
	private volatile boolean m_canFinish = true;
	private volatile Runnable m_canFinishListener;
	private volatile boolean m_finished;

	public String getText() {
		return m_text;
	}

	public void setText(String text) {
		m_text = text;
	}

	/**
	 * Pages are kept in the order added; getPages returns a copy.
	 */
	public synchronized void addPage(Object page) {
		m_pages.add(page);
	}

	public synchronized ArrayList<Object> getPages() {
		return new ArrayList<Object>(m_pages);
	}

	public boolean getCanFinish() {
		return m_canFinish;
	}

	public void setCanFinish(boolean canFinish) {
		m_canFinish = canFinish;
		// Read once into a local, so a listener cleared by another thread between the check and
		// the call is not called as null.
		Runnable listener = m_canFinishListener;
		if (listener != null) {
			// Called in the caller's thread, even when the value did not change.
			listener.run();
		}
	}

	/** Called after every setCanFinish while set; null removes it. */
	public void setCanFinishListener(Runnable listener) {
		m_canFinishListener = listener;
	}

	public boolean getFinished() {
		return m_finished;
	}

	public void setFinished(boolean finished) {
		m_finished = finished;
	}

	/** Shows the wizard; returns when it is closed. */
	public void execute() throws ControlEngine.ControlEngineException {
		ControlEngine.get().execute(this);
	}
}
