package com.ti.dvt.control.gui.views;

import com.ti.dvt.control.engine.types.AnalysisTable;
import com.ti.dvt.control.gui.controls.AnalysisInfo;
import com.ti.dvt.control.gui.controls.AnalysisViewer;
import com.ti.dvt.control.gui.controls.IControlProvider;
import com.ti.dvt.control.gui.toolbars.DVTToolBarProvider;
import com.ti.dvt.control.gui.toolbars.IToolBarProvider;

import java.util.ArrayList;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.ViewPart;

/**
 * 
 * The Analysis Dashboard view.
 * 
 * Consists of:
 * AnalysisViewer - centre control
 * AnalysisInfo   - bottom control
 * 
 *
 */
public class AnalysisDashboard extends ViewPart {
	
	private static final String ANALYSIS_DASHBOARD = "Analysis Dashboard";
	public static final String ID = "com.ti.dvt.control.gui.views.AnalysisDashboard";

	private IToolBarManager toolBarManager;
	private IMenuManager menuManager;
	private SashForm m_sashFormVert;
	private SashForm m_sashFormHoriz;

	protected ArrayList<IControlProvider> m_controlProviders = new ArrayList<IControlProvider>();
	protected ArrayList<IToolBarProvider> m_toolbarProviders = new ArrayList<IToolBarProvider>();
	
	public AnalysisDashboard() {
		super();
		setPartName(ANALYSIS_DASHBOARD);
		
		m_toolbarProviders.add(new DVTToolBarProvider());
	}
	
	@Override
	protected void finalize() {
		// Only a view that was never disposed is disposed here
		if (!m_toolbarProviders.isEmpty()) dispose();
	}

	@Override
	public void dispose() {
		super.dispose();
		
		// Control providers are disposed only after the view part itself, and both lists are
		// cleared so that finalize, which disposes only while the toolbar list is filled, does
		// not dispose again.
		for (IControlProvider controlProvider : m_controlProviders) {
			controlProvider.dispose();
		}
		m_controlProviders.clear();

		for (IToolBarProvider toolbarProvider : m_toolbarProviders) {
			toolbarProvider.dispose();
		}
		m_toolbarProviders.clear();
	}

	@Override
	public void createPartControl(Composite parent) {
		// ----- vertical sash -----
		m_sashFormVert = new SashForm(parent, SWT.SMOOTH|SWT.VERTICAL);
		
		// ----- horizontal sash within the vertical sash -----
		m_sashFormHoriz = new SashForm(m_sashFormVert,SWT.SMOOTH|SWT.HORIZONTAL);
		
		// ----- create centre control -----
		IControlProvider centre = createCentre(m_sashFormHoriz);
		// Each centre control fills its cell and grabs spare space in both directions.
		for (Control control : centre.getControls()) {
			control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		m_controlProviders.add(centre);

		// ----- create bottom control -----
		IControlProvider bottom = createBottom(m_sashFormVert);

		for (Control control : bottom.getControls()) {
			control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		m_controlProviders.add(bottom);
		
		//  ----- set the amount of space each control should have 3 to 1 ----
		// Centre to info
		m_sashFormVert.setWeights(new int[] { 3, 1 });
		
		createActions();
		initializeMenu();
		// The toolbar is built last, after createActions, so that providers find any actions
		// already in place; the toolbar providers themselves are registered in the constructor.
		initializeToolBar();
	}

	/**
	 * Create the centre control
	 */
	protected IControlProvider createCentre(Composite parent) {
		IControlProvider analysisViewer = new AnalysisViewer(parent);
		((AnalysisViewer)analysisViewer).setInput(new AnalysisTable(getPartName())); 
		return analysisViewer;
	}
	
	/**
	 * Create the bottom control
	 */
	protected IControlProvider createBottom(Composite parent) {
		// Box in with a container
		Composite composite = new Composite(parent, SWT.BORDER);
		GridLayout gridLayout = new GridLayout();
		// Zero margins let the info control reach the bordered container's edges.
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Put in the info control
		return new AnalysisInfo(composite);
	}
	
	protected void createActions() {
	}
	
	protected void initializeToolBar() {
		toolBarManager = getViewSite().getActionBars().getToolBarManager();

		for (IToolBarProvider toolbarProvider : m_toolbarProviders) {
			toolbarProvider.create(toolBarManager);
		}
		
		// Pushes the newly added toolbar items to the view's action bars so they appear.
		getViewSite().getActionBars().updateActionBars();
	}

	protected void initializeMenu() {
		menuManager = getViewSite().getActionBars().getMenuManager();
	}

	@Override
	public void setFocus() {
	}

}
