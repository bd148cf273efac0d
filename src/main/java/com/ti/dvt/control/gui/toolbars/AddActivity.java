/*
 * Toolbar action that opens a one-page wizard for picking an activity and, when the wizard
 * finishes, adds the picked activity to the session through ActivityManager. The action registers
 * itself as an activity listener when it is built, and dispose removes it. onActivitySelected
 * records each selection and, only while a wizard is open, enables Finish for a non-null activity
 * and disables it for null. run builds a fresh wizard and page on each call and clears the wizard
 * afterwards, so selections made between runs only update the stored activity.
 */
package com.ti.dvt.control.gui.toolbars;

import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.types.ConfigWizard;
import com.ti.dvt.control.gui.ControlGUIPlugin;
import com.ti.dvt.control.gui.controls.AnalysisActivities;
import com.ti.dvt.control.gui.controls.AnalysisInfo;
import com.ti.dvt.datamodel.ui.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

class AddActivity extends Action implements 
		IToolBarProvider, ActivityManager.IActivityEventListener { 
	/**
	 * Non-null only while run is executing, which is how onActivitySelected tells whether a wizard
	 * is open.
	 */
	private ConfigWizard m_wizard;
	/**
	 * Last activity reported by onActivitySelected; it is kept across runs and is what gets added
	 * when the wizard finishes.
	 */
	private IActivity m_activity;
	
	public AddActivity() {
		super("Add Activity");
		setId("com.ti.dvt.control.gui.toolbars.SessionToolbarProvider.AddActivity");
		setImageDescriptor(ControlGUIPlugin.getImageDescriptor("icons/new_config.gif"));
		ActivityManager.get().addActivityEventListener(this);
	}

	@Override
	protected void finalize() {
		dispose();
	}
	
	public void dispose() {
		ActivityManager.get().removeActivityEventListener(this);
	}
	
	public void create(IToolBarManager tbm) {
		tbm.add(this);
	}
	
	public void run() {
		if (m_wizard == null) {
			m_wizard = new ConfigWizard();
			m_wizard.setText(this.getText());
			m_wizard.addPage(new AddActivityWizardPageDialog());
		}
		try {
			// Finish stays disabled until a non-null selection event arrives while the wizard is
			// open.
			m_wizard.setCanFinish(false);
			m_wizard.execute();
		} catch (Exception e) {
			Logger.error("Cannot select activity.", e);
		}
		
		// Also checked after a failed execute, so the outcome depends only on the wizard's
		// finished flag.
		if (m_wizard.getFinished()) 
			ActivityManager.get().addActivityToSession(m_activity);
		
		// Clearing the wizard makes later selection events skip the setCanFinish calls.
		m_wizard = null;
	}
	
	public class AddActivityWizardPageDialog extends WizardPage {	
		private SashForm m_sashFormVert;
		private AnalysisActivities m_analysisActivities;
		private AnalysisInfo m_analysisInfo;
		
		protected AddActivityWizardPageDialog() {
			super("Add Activity", "Activity Selection", null);
			setDescription("Select an activity from those available in the list, for the selected analysis session.");
		}

		@Override
		public void dispose() {
			// All three fields are assigned only in createControl, so this dispose relies on
			// createControl having run first.
			m_sashFormVert.dispose();
			m_analysisActivities.dispose();
			m_analysisInfo.dispose();
		}

		@Override
		public void createControl(Composite parent) {
			m_sashFormVert = new SashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
			
			m_analysisActivities = new AnalysisActivities(m_sashFormVert);
			m_analysisActivities.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			m_analysisInfo = new AnalysisInfo(m_sashFormVert);
			m_analysisInfo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			// A 3:1 split gives the activity list three quarters of the sash height and the info
			// pane one quarter.
			m_sashFormVert.setWeights(new int[] {3, 1});
			setControl(m_sashFormVert);
		}
		
	}

	@Override
	public void onActivityAdded(IActivity activity) {
	}

	@Override
	public void onActivityChanged(IActivity activity) {		
	}

	@Override
	public void onActivityRemoved(IActivity activity) {
	}

	@Override
	public void onActivitySelected(IActivity activity) {
		// Stored before the wizard check so a selection is remembered even when no wizard is open.
		m_activity = activity;
		if (m_wizard == null)
			return;
		try {
			if (activity != null) m_wizard.setCanFinish(true);
			else m_wizard.setCanFinish(false);
		} catch (Exception e) {
			Logger.error("Cannot select activity.", e);
		}
	}
}
