/*
 * Shows the activity manager's activity hierarchy as a filterable, single-selection tree beneath a
 * toolbar that holds a session combo, and passes tree selections back to the manager. The content
 * provider reads root activities from ActivityManager.get() and children from each IActivity on
 * every query, so a refresh shows the manager's current state. Added, removed and changed events
 * from the manager all go through update(), which queues a refresh on the UI thread. The listener
 * registration and the session combo are released when this composite is disposed.
 */
package com.ti.dvt.control.gui.controls;

import com.ti.dvt.analysis.framework.AnalysisSession;
import com.ti.dvt.control.engine.activities.Activity;
import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.gui.toolbars.SessionCombo;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * Acts both as the control handed out by getControls and as the listener registered with the
 * ActivityManager singleton.
 */
public class AnalysisActivities extends Composite implements IControlProvider, ActivityManager.IActivityEventListener
{
	private TreeViewer	 m_treeViewer;
	private SessionCombo m_sessionCombo;

	//
	//	Constructors
	//

	public AnalysisActivities(Composite parent)
	{
		super(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		setLayout(layout);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The ViewForm holds the toolbar in its top-left slot and the tree composite as its
        // content, which is set at the end of the constructor.
        ViewForm viewForm = new ViewForm(this, SWT.BORDER | SWT.FLAT);
        
        ToolBar toolBar = new ToolBar(viewForm, SWT.FLAT);
        toolBar.setBackground(this.getBackground());
		ToolBarManager toolBarManager = new ToolBarManager(toolBar);
		viewForm.setTopLeft(toolBar);  	
		
		m_sessionCombo = new SessionCombo();
		m_sessionCombo.create(toolBarManager);
		
		// ToolBarManager only creates widgets for contributed items when update is called, so the
		// session combo would not show without this.
		toolBarManager.update(true);
		
		viewForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Composite viewFormContents = new Composite(viewForm, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		viewFormContents.setLayout(gridLayout);
		viewFormContents.setBackground(viewFormContents.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		
		PatternFilter treePatternFilter = new PatternFilter();
		// The PatternFilter matches against the text from the label provider below, and SWT.SINGLE
		// means a selection holds at most one element.
		FilteredTree filteredTree = new FilteredTree(viewFormContents, SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE, treePatternFilter, true);
		filteredTree.setBackground(filteredTree.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		m_treeViewer = filteredTree.getViewer();
		m_treeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		m_treeViewer.setLabelProvider(new LabelProvider()
		{
			public String getText(Object element)
			{
		        // Every element the content provider returns is an IActivity, so this cast holds
		        // for roots and children alike.
		        IActivity activity = (IActivity)element;
		        return (activity.getName());
			}
		});

		m_treeViewer.setContentProvider(new ITreeContentProvider()
		{
			public Object[] getChildren(Object parentElement)
			{
		        IActivity parent = (IActivity)parentElement;
		        return (parent.getChildren().toArray(new IActivity[]{}));
			}

			public Object getParent(Object element)
			{
		        IActivity child = (IActivity)element;
		        return (child.getParent());
			}

			public boolean hasChildren(Object element)
			{
		        IActivity parent = (IActivity)element;
		        // Only the child count decides whether an expander is drawn.
		        if (parent.getChildren().size() > 0)
		        	return (true);
		        	
		        return (false);
			}

			public Object[] getElements(Object inputElement)
			{
		        // The input element is ignored: roots are fetched from the singleton on each call,
		        // so a refresh picks up activities added or removed since.
		        return (ActivityManager.get().getActivities().toArray(new IActivity[]{}));
			}

			public void dispose()
			{
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
			{
			}
		});
		
		m_treeViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				TreeSelection selection = (TreeSelection)event.getSelection();
				Object object = selection.getFirstElement();
				// An empty selection gives null from getFirstElement. Only concrete Activity
				// instances are forwarded, so other IActivity implementations can be shown but
				// selecting them sends nothing.
				if ((object != null) && (object instanceof Activity))
				{
					Activity activity = (Activity)object;
					ActivityManager.get().onActivitySelected(activity);
				}
			}
		});
				
		// Setting the input triggers the first population even though getElements ignores it;
		// expandAll must come after, since it only expands items that already exist.
		m_treeViewer.setInput(ActivityManager.get());
		m_treeViewer.expandAll();
		viewForm.setContent(viewFormContents);
		
		// Registered last so no event can reach update() before m_treeViewer exists; removed
		// however the control goes (its own dispose or its parent's).
		ActivityManager.get().addActivityEventListener(this);
		addDisposeListener(e -> { ActivityManager.get().removeActivityEventListener(this); m_sessionCombo.dispose(); });
	}

	//
	//	Overrides & Implementations
	//

	protected void finalize()
	{
		dispose();
	}

	/**
	 * Stops listening, then disposes the widget itself.
	 */
	public void dispose()
	{
		// Remove the activity event listener
		ActivityManager.get().removeActivityEventListener(this);
		// The combo is disposed before super.dispose tears down the toolbar that hosts it.
		m_sessionCombo.dispose();
		super.dispose();
	}
	
	public ArrayList<Control> getControls() 
	{
		// Builds a new one-element list holding just this composite on each call.
		return new ArrayList<Control>(Arrays.asList(new Control[]{this}));
	}
	
	//
	// Helper methods
	//
	protected void update(final IActivity activity)
	{
		// Only activities without a session cause the tree to be refreshed
		AnalysisSession session = activity.getSession();
		if (session == null)
		{
			// asyncExec runs the refresh later on the UI thread, so update may be called from any
			// thread; it returns without waiting.
			Display.getDefault().asyncExec(new Runnable()
			{
				public void run()
				{
					// Refresh the tree and expand all nodes
					if (!m_treeViewer.getTree().isDisposed())
					{
						m_treeViewer.refresh();
						m_treeViewer.expandAll();
					}
				}
			});
		}
	}
	
	//
	//	IActivityEventListener implementation
	//
	public void onActivityAdded(IActivity activity)
	{
		update(activity);
	}

	public void onActivityRemoved(IActivity activity)
	{
		update(activity);
	}

	public void onActivityChanged(IActivity activity)
	{
		update(activity);
	}
	
	/**
	 * Selection events leave the tree untouched.
	 */
	public void onActivitySelected(IActivity activity)
	{
	}
}
