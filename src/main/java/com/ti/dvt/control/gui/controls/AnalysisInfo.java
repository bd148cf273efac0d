package com.ti.dvt.control.gui.controls;

import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.activities.IActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * Class AnalysisInfo
 * Extends Composite implements IControlProvider and
 * ActivityManager.IActivityEventListener and displays the description of the
 * currently selected analysis
 */
public class AnalysisInfo extends Composite implements IControlProvider,
ActivityManager.IActivityEventListener {
	// Hold onto "this" for context
	private AnalysisInfo m_this = this;
	/**
	 * Displays the description of the activity selected in ActivityManager; empty when there is
	 * none.
	 */
	private Label informationLabel;
	private IActivity m_activity;

	/**
	 * The constructor
	 *
	 * @param parent
	 */
	public AnalysisInfo(Composite parent) {
		super(parent, SWT.NONE);

		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		this.informationLabel = new Label(this, SWT.WRAP);
		this.informationLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true));
		ActivityManager.get().addActivityEventListener(this);
		addDisposeListener(e -> ActivityManager.get().removeActivityEventListener(this));
	}

	/**
	 * Finalize
	 */
	@Override
	protected void finalize() {
		// Unregisters the listener; the widget is already disposed by then, so super does nothing.
		this.dispose();
	}

	@Override
	public void dispose() {
		ActivityManager.get().removeActivityEventListener(this);
		super.dispose();
	}

	/**
	 * Shows the description of the given activity
	 */
	public void update(final IActivity activity) {
		// The field is stored before the check, so the runnable shows the latest selection even
		// when several updates queue up.
		this.m_activity = activity;
		// Protect against this being disposed by the time this runnable is
		// called
		if (this.isDisposed()) {
			return;
		}

		// Selection events may arrive off the UI thread; asyncExec moves the label update onto the
		// display thread, where the widget may by then be disposed, hence the second check.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Double Protect against this being disposed by the time this
				// runnable is called
				// Just need to protect against exceptions here
				if (m_this.isDisposed()) {
					return;
				}

				String text = null;
				if (m_activity != null) {
					text = m_activity.getDescription();
				}

				// A null activity or description clears the label, since the label's setText does
				// not accept null.
				text = text != null ? text : ""; //$NON-NLS-1$
				informationLabel.setText(text);
			}
		});

	}

	@Override
	public ArrayList<Control> getControls() {
		return new ArrayList<Control>(
				Arrays.asList(new AnalysisInfo[]{this}));
	}

	public void onActivityAdded(IActivity activityAdded) {
	}

	public void onActivityChanged(IActivity activityChanged) {
	}

	public void onActivityRemoved(IActivity activityRemoved) {
	}

	public void onActivitySelected(IActivity selected) {
		this.update(selected);
	}
}
