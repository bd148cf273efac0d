/*
 * Toolbar contribution that shows a New Analysis Session button followed by a combo listing the
 * full names of all analysis sessions. Picking an entry passes its name to
 * SessionManager.setCurrent. createControl builds the combo, fills it and only then registers for
 * session events. Every session event schedules an asynchronous refresh on the UI thread that
 * reloads the names and shows the current session's name.
 */
package com.ti.dvt.control.gui.toolbars;

import com.ti.dvt.analysis.framework.AnalysisPlugin;
import com.ti.dvt.analysis.framework.AnalysisSession;
import com.ti.dvt.control.engine.sessions.SessionManager;
import com.ti.dvt.control.gui.ControlGUIPlugin;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class SessionCombo extends ControlContribution implements 
		SessionManager.ISessionEventListener, IToolBarProvider {
	/**
	 * Assigned in createControl; update dereferences it, which is safe only because the listener
	 * is registered after assignment.
	 */
	private ComboViewer m_sessionCombo;
	
	public SessionCombo() {
		super("com.ti.dvt.control.gui.toolbars.SessionToolbarProvider.SessionCombo");
	}
	
	@Override
	protected void finalize() {
		dispose();
	}
	
	public void dispose() {
		SessionManager.get().removeSessionEventListener(this);
	}
	
	public void create(IToolBarManager tbm) {
		// The button is added before the combo, so it sits to the combo's left in the toolbar.
		new NewSession().create(tbm);
		tbm.add(this);
	}

	/**
	 * The width hint is 35 average character widths; for example, 7-pixel characters give 245, and
	 * the control's preferred size at that hint is returned. The GC is disposed first because only
	 * its font metrics are needed.
	 */
	protected int computeWidth(Control control) {
		GC gc = new GC(control);
		FontMetrics fm = gc.getFontMetrics();
		int width = 35 * fm.getAverageCharWidth();
		gc.dispose();
		return control.computeSize(width, SWT.DEFAULT, true).x;
	}

	protected Control createControl(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		// Zero margins let the combo fill the whole toolbar slot.
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		panel.setLayout(layout);
		
		m_sessionCombo = new ComboViewer(panel);
		Combo c = m_sessionCombo.getCombo();
		c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		m_sessionCombo.setLabelProvider(new LabelProvider());
		m_sessionCombo.setContentProvider(new IStructuredContentProvider() {

			public void dispose() { }

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) { }

			// Ignores inputElement and reads the session list from AnalysisPlugin on every
			// refresh, so the items are full-name strings in the form setCurrent receives.
			public Object[] getElements(Object inputElement) {
				ArrayList<String> elements = new ArrayList<String>();
				ArrayList<AnalysisSession> sessions = AnalysisPlugin.getDefault().getAnalysisSessions();
				for (AnalysisSession session : sessions)
					elements.add(session.getFullName());
				return elements.toArray(new String[] {});
			}
			
		});
		
		m_sessionCombo.addSelectionChangedListener(new ISelectionChangedListener() {

			@SuppressWarnings("unchecked")
			public void selectionChanged(SelectionChangedEvent event) {
				Combo c = m_sessionCombo.getCombo(); 				
				int selection = c.getSelectionIndex();
				// A negative index, meaning nothing is selected, falls back to the first item.
				if (selection < 0) selection = 0;
				String item = c.getItem(selection);
				SessionManager.get().setCurrent(item);
			}
			
		});
		
		// The content provider ignores the input object; setting it is what triggers the first
		// fill.
		m_sessionCombo.setInput(SessionManager.get());
		
		AnalysisSession session = SessionManager.get().getCurrent();
		// The text is set directly because the items are plain names; with no current session the
		// combo is left blank.
		if (session == null) c.setText("");
		else c.setText(session.getFullName());
		
		// Registered only here, after the combo exists, so update never runs before it; dispose
		// removes the listener.
		SessionManager.get().addSessionEventListener(this);
		
		return panel;
	}

	public void update() {
		if (!m_sessionCombo.getCombo().isDisposed()) {
			// asyncExec defers the refresh to the default display's UI thread, so the event
			// callback never touches widgets directly.
			org.eclipse.swt.widgets.Display.getDefault().asyncExec(new Runnable() { 
				public void run() { 
					// Checked again because the combo can be disposed between scheduling and
					// running.
					if (m_sessionCombo.getCombo().isDisposed()) return;
					m_sessionCombo.refresh();
					AnalysisSession session = SessionManager.get().getCurrent();
					if (session == null) m_sessionCombo.getCombo().setText("");
					else m_sessionCombo.getCombo().setText(session.getFullName());					
				}
			});
		}
	}
	
	/**
	 * Each of the three session events triggers the same full refresh.
	 */
	public void onCurrentSessionChanged(AnalysisSession session) {
		update();
	}

	public void onSessionCreated(AnalysisSession session) {
		update();
	}

	public void onSessionRemoved(AnalysisSession session) {
		update();
	}
	
	/**
	 * Its dispose is empty because it registers no listeners.
	 */
	class NewSession extends Action implements IToolBarProvider {
		public NewSession() {
			super("New Analysis Session");
			setId("com.ti.dvt.control.gui.toolbars.SessionToolbarProvider.NewSession");
			setImageDescriptor(ControlGUIPlugin.getImageDescriptor("icons/new_config.gif"));
		}
		
		@Override
		protected void finalize() {
			dispose();
		}
		
		public void dispose() {
			
		}
		
		public void create(IToolBarManager tbm) {
			tbm.add(this);
		}
		
		public void run() {
			// Creates a system session and makes it the current one.
			AnalysisSession session = SessionManager.get().createSystemSession();
			SessionManager.get().setCurrentSession(session);
		}
	};
	
	class RemoveSession extends Action implements IToolBarProvider {
		public RemoveSession() {
			super("Remove Analysis Session");
			setId("com.ti.dvt.control.gui.toolbars.SessionToolbarProvider.RemoveSession");
			setImageDescriptor(ControlGUIPlugin.getImageDescriptor("icons/delete_config.gif"));
		}

		@Override
		protected void finalize() {
			dispose();
		}
		
		public void dispose() {
			
		}
		
		public void create(IToolBarManager tbm) {
			tbm.add(this);
		}

		public void run() {
			// Removes whatever session is current when the button is pressed.
			SessionManager.get().removeSession(SessionManager.get().getCurrent());
		}
	};
}
