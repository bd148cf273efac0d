/*
 * Carries out view tasks for the control engine: it shows or hides workbench views and pushes
 * property values into view panes. Both execute methods first resolve a view name to a view id,
 * trying the analysis feature, then the solution's view model, and for view tasks finally the raw
 * name. The UI work is then done through Display.syncExec. The resolved id, the properties and the
 * value are held in instance fields, which the Runnables read. Showing a view whose activity has
 * statuses also attaches a ToolbarActionProvider, which turns the status widgets into toolbar
 * actions and tracks the activity's life cycle through ActivityManager events.
 */
package com.ti.dvt.control.gui.tools;

import com.ti.dvt.analysis.framework.AnalysisFeature;
import com.ti.dvt.analysis.framework.AnalysisPlugin;
import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.control.engine.types.ConfigWidget;
import com.ti.dvt.control.engine.types.IRun;
import com.ti.dvt.control.engine.types.IView;
import com.ti.dvt.control.engine.types.IViewProperty;
import com.ti.dvt.control.engine.types.Status;
import com.ti.dvt.control.gui.ControlGUIPlugin;
import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.datamodel.ui.views.PropertyUtil;
import com.ti.dvt.ui.views.DVTActionManager;
import com.ti.dvt.ui.views.IActionProvider;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IViewInfo;
import com.ti.dvt.ui.views.core.ChannelProp;
import com.ti.dvt.ui.views.core.LineBaseProp;
import com.ti.dvt.ui.views.core.PaneProp;
import com.ti.dvt.ui.views.core.PaneView;
import com.ti.util.ui.PartManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Provides View Task capabilities for use by the Control Center
 */
public class ViewUtil {

	/**
	 * Prefix of every provider id; a running counter is appended to it.
	 */
	private static String TOOLBAR_ID = "dvt.config.gui.tools.ViewUtil"; //$NON-NLS-1$
	/**
	 * Static, so the counter is shared by all providers: successive providers get the prefix
	 * followed by 0, 1, 2 and so on.
	 */
	private static int m_nextToolbarID = 0;

	/**
	 * Per-call state set by the execute methods and read later by the Runnables passed to
	 * syncExec. Because syncExec blocks until its Runnable finishes, the values each Runnable sees
	 * are those of the current loop step.
	 */
	private IViewProperty m_viewPropertyTask;
	private String m_viewName;
	private String m_viewId;
	private IPropertySource m_properties;
	private boolean m_bShow;
	private String m_name;
	private Object m_value;
	private AnalysisFeature m_analysisFeature;
	private IActivity m_activity;

	public static void init() {
		// override glue by type
		ControlEngine.get().addConfigDialogClass(IView.class.getName(), ViewUtil.class);
		// One class serves both task types; which execute overload runs depends on the declared
		// task type.
		ControlEngine.get().addConfigDialogClass(IViewProperty.class.getName(), ViewUtil.class);
	}

	/*
	 * Locate a viewInfo by viewId 
	 */
	private static IViewInfo findViewInfoByViewID(Solution solution, String viewID) {
		String[] viewIds;
		
		// A null solution yields null rather than an exception, so callers may pass solutions that
		// were never set.
		if (solution == null) {
			return null;
		}
		
		viewIds = solution.getViewModel().getViewIDs();
		for (int index = 0; index < viewIds.length; index++) {
			// A null viewID never matches, so it gives null.
			if (viewIds[index].equals(viewID)) {
				return solution.getViewModel().getViewInfo(viewIds[index]);
			}
		}
		return null;		
	}
	
	/*
	 * Locate a viewInfo by viewName 
	 */
	private static IViewInfo findViewInfo(Solution solution, String title) {
		String[] viewIds;
		
		if (solution == null) {
			return null;
		}
		
		viewIds = solution.getViewModel().getViewIDs();
		for (int index = 0; index < viewIds.length; index++) {
			IViewInfo viewInfo;
			viewInfo = solution.getViewModel().getViewInfo(viewIds[index]);
			// Titles are compared exactly; if two views share a title, the first id in getViewIDs
			// order wins.
			if (viewInfo.getTitle().equals(title)) {
				return viewInfo;
			}
		}
		return null;		
	}

	/*
	 * Locate a view by view name
	 */
	public static String findViewID(Solution solution, String title) {
		String[] view;
		
		if (solution == null) {
			return null;
		}
		
		view = solution.getViewModel().getViewIDs();
		for (int i = 0; i < view.length; i++) {
			IViewInfo info;
			info = solution.getViewModel().getViewInfo(view[i]);
			// Same title search as findViewInfo, but it returns the id instead of the info.
			if (info.getTitle().equals(title)) {
				return view[i];
			}
		}
		return null;
	}

	/**
	 * Show a view
	 */
	public static void showView(IView viewTask) throws ControlEngine.ControlEngineException {
		// Whether the view is shown or hidden depends on the task's show flag, not on which of
		// showView and hideView is called.
		ViewUtil util;
		util = new ViewUtil();
		util.execute(viewTask);
	}

	/**
	 * Hide a view
	 */
	public static void hideView(IView viewTask) throws ControlEngine.ControlEngineException {
		// Identical to showView(IView); execute reads getShow, so a task with its show flag set is
		// shown here.
		ViewUtil util;
		util = new ViewUtil();
		util.execute(viewTask);
	}

	/*
	 * Show a view by viewId. 
	 */
	public static IViewPart showView(String id) {
		// A compound id such as "a.view:sec" opens the primary id "a.view" with the secondary id
		// "sec".
		return PartManager.showView(extractPrimaryId(id), extractSecondaryId(id));
	}

	/*
	 * Hide a view by viewId. 
	 */
	public static void hideView(String id) {
		PartManager.hideView(extractPrimaryId(id), extractSecondaryId(id));
	}

	/*
	 * Hide a view by viewPart. 
	 */
	public static void hideView(IViewPart viewPart) {
		PartManager.hideView(viewPart);
	}

	/*
	 * Create a view.  Try to locate it first (might be hidden); otherwise 
	 * create it and then hide it.
	 */
	public static IViewPart createView(String id) {
		IWorkbenchPage page;
		IViewPart viewPart;
		
		viewPart = getView(id);
		
		if (viewPart == null) {
			page = PartManager.getActivePage();
			if (page != null) {
				try {        	
					// VIEW_CREATE instantiates the part without activating it, and the part is
					// hidden at once. If the part cannot be created, the exception is swallowed
					// and the method returns null.
					viewPart = page.showView(extractPrimaryId(id), extractSecondaryId(id), IWorkbenchPage.VIEW_CREATE);
					hideView(viewPart);        	
				} catch (PartInitException e) {
				}
			}
		}
		
		return viewPart;
	}

	/*
	 * Get a view by viewId 
	 */
	public static IViewPart getView(String id) {
		return PartManager.getView(extractPrimaryId(id), extractSecondaryId(id));
	}

	public static IWorkbenchWindow getActiveWindow() {
		return PartManager.getActiveWorkbenchWindow();
	}

	public static IWorkbenchPage getActivePage() {
		return PartManager.getActivePage();
	}

	private static final String VIEW_ID_SEP = ":";
	

	/**
	 * Splits at the last separator, so "a:b:c" gives the primary "a:b" and the secondary "c". An
	 * id without a separator is used whole, with a null secondary.
	 */
	private static String extractPrimaryId(String compoundId) {
		int i;
		i = compoundId.lastIndexOf(VIEW_ID_SEP);
		if (i == -1) {
			return compoundId;
		}
		return compoundId.substring(0, i);
	}
	
	private static String extractSecondaryId(String compoundId) {
		int i;
		i = compoundId.lastIndexOf(VIEW_ID_SEP);
		if (i == -1) {
			return null;
		}
		return compoundId.substring(i + 1);
	}

	
	private static Object[] findPropertyId(IPropertySource propertySource, String propertyString) {
		String[] property;
		Object value;
		IPropertyDescriptor[] descriptors;		
		
		// The path is split into at most three parts. For example, "Channels:Channel 2:Color"
		// gives "Channels", "Channel 2" and "Color", and any further colons stay inside the third
		// part.
		property = propertyString.split(VIEW_ID_SEP, 3);
		
		descriptors = propertySource.getPropertyDescriptors();
		for (int index = 0; index < descriptors.length; index++) {
			// A single-part path matches a descriptor by trimmed display name and returns the pair
			// of source and descriptor id.
			if (descriptors[index].getDisplayName().trim().equals(property[0].trim()) && property.length == 1) {
				Object[] id;
				id = new Object[2];
				id[0] = propertySource;		
				id[1] = descriptors[index].getId();
				return id;
			} else if (descriptors[index].getDisplayName().equals(property[0]) && property.length > 1) {
				int element;
				// A trailing number in the second part, such as 2 in "Channel 2", selects the 2nd
				// child descriptor (1-based). A second part without a number gives -1, and the
				// search then recurses into the descriptor's id as a nested source.
				element = getCollectionIndex(property[1]);
				if (element <= 0) {
					Object[] id;
					if (property.length == 2) {
						id = findPropertyId((IPropertySource)descriptors[index].getId(), property[1]);
					} else {
						// This keeps the first and last parts after the head, so the nested search
						// sees a path of at most two parts.
						id = findPropertyId((IPropertySource)descriptors[index].getId(), property[1] + VIEW_ID_SEP + property[property.length - 1]);					
					}					
					return id;
				} else {
					// Collection case: the descriptor id must itself be a property source, and its
					// child at the given index must have a display name equal to the second part.
					// The search continues only if a non-empty third part is present; otherwise
					// the loop moves on to the next descriptor.
					value = descriptors[index].getId();
					if (value instanceof IPropertySource) {
						IPropertyDescriptor[] childDescriptors;
						childDescriptors = ((IPropertySource)value).getPropertyDescriptors();
						if (childDescriptors[element-1].getDisplayName().equals(property[1])) {
							IPropertySource propSource;
							//TODO If this is a string do I really want to continue checking for child elements???
							propSource = (IPropertySource)childDescriptors[element-1].getId();
							if (property.length == 3 && !property[2].equals("")) { //$NON-NLS-1$
								return findPropertyId(propSource, property[2]);
							}
						}
					}					
				}
			} else if (descriptors[index].getCategory() != null && descriptors[index].getCategory().equals(property[0]) && property.length > 1) {
			
				// The head names a category rather than a property, so the rest of the path is
				// searched in the same source.
				Object[] id;
				if (property.length == 3) {
					id = findPropertyId(propertySource, property[1] + VIEW_ID_SEP + property[2]);
				} else {
					id = findPropertyId(propertySource, property[1]);
				}
				
				return id;
			}			
		}
		
		return null;
	}

	private static Object[] findId(IPropertySource propertySource, String propertyName) {

		Object[] id;
		Object[] propertyId;

		// If the path does not resolve, the fallback pair holds the source and the raw name
		// unchanged.
		id = new Object[2];

		// Used when the property is not found
		id[0] = propertySource;		
		id[1] = propertyName;
		
		propertyId = findPropertyId(propertySource, propertyName);		
		if (propertyId != null) {
			return propertyId;
		}
		
		return id;
	}
	
	private static int getCollectionIndex(String property) {
		String [] element;
		// "Channel 12" gives 12, and "Color" gives -1 because its last word is not an integer.
		element = property.split(" ");
		try {
			return Integer.parseInt(element[element.length - 1]);
		} catch (NumberFormatException e) {
			// not a collection
			return -1;
		}		
	}
	protected void processValue() {
		// The property is changed on the UI thread, and the caller blocks until it is done. With
		// no value, the task instead receives the valid field names: the channel field names for a
		// LineBaseProp, otherwise the field provider values, which requires the source to be a
		// PaneProp.
		Display.getDefault().wake();		
		Display.getDefault().syncExec(new Runnable() { 
			public void run() {
				if (m_value != null) {
					PropertyUtil.Set(m_properties, m_name, m_value);
				} else if (m_viewPropertyTask != null) {
					List<String> invalidValues;
					if (m_properties instanceof LineBaseProp) {
						ArrayList<ChannelProp> channels;
						LineBaseProp props;
						props = (LineBaseProp)m_properties;
						channels = props.getChannelProps();
						invalidValues = new ArrayList<String>();
						for (ChannelProp channelProp : channels) {
							invalidValues.add(channelProp.getFieldName());
						}
					} else {
						PaneProp props;
						props = (PaneProp)m_properties;
						invalidValues = Arrays.asList(props.getFieldProvider().getValues());	
					}
					m_viewPropertyTask.processValue(invalidValues);
				}
			}	
		});
	}
		
	/**
	 * Execute the View Task.
	 */
	public void execute(IView viewTask) throws ControlEngine.ControlEngineException {
		String[] viewNameList;

		m_viewId = null;
		m_bShow = viewTask.getShow();
		m_activity = viewTask.getActivity();		
		m_analysisFeature = viewTask.hasAnalysisFeatureRef() ? viewTask.getAnalysisFeature() : null;
		
		// The view attribute may list several names separated by commas. Each is trimmed and
		// handled in turn, so one task can show or hide several views.
		viewNameList = viewTask.getView().split(","); //$NON-NLS-1$
		for (String viewName : viewNameList) {
			m_viewId = null;
			m_viewName = viewName.trim();

			// Lookup order: the analysis feature's host view, then a title match in the solution,
			// then the name itself treated as a view id.
			if (m_analysisFeature != null) {
				m_viewId = m_analysisFeature.getHostViewIdByViewName(m_viewName);
			}
			// If the viewId wasn't located through the analysis feature then 
			// try to locate it through the solution
			//
			if (m_viewId == null) {
				if (viewTask.hasSolutionRef()) {
					m_viewId = findViewID(viewTask.getSolution(), m_viewName);
				}
			}
			// If the viewId still wasn't located then assume it is just a viewId.
			//
			if (m_viewId == null) {
				m_viewId = m_viewName;
			}
			
			if (m_viewId == null) {
				throw new ControlEngine.ControlEngineException("Cannot find view : " + m_viewName); //$NON-NLS-1$
			}

			if (m_bShow) {
				ToolbarActionProvider toolbarActionProvider = null;
				ArrayList<Status> statuses;
				// Toolbar actions are attached only when the task's activity has statuses; their
				// widgets become the actions.
				statuses = viewTask.getActivity().getStatuses();
				if (statuses.size() > 0) {
					IActionProvider[] actionProviders;
					// Feature-based views register with a null view id, so a search for them uses
					// null as well.
					actionProviders = DVTActionManager.getDefault().findActionProviders(m_analysisFeature != null ? null : m_viewId);
					if (actionProviders != null ) {
						for (IActionProvider actionProvider : actionProviders) { 
							if (actionProvider instanceof ToolbarActionProvider) {
								toolbarActionProvider = (ToolbarActionProvider)actionProvider;
								// An existing provider is reused only if it belongs to this same
								// activity. Otherwise the variable is reset to null, so a provider
								// of another activity is never kept.
								if (toolbarActionProvider.getActivity() == viewTask.getActivity()) {
									break;
								}
								toolbarActionProvider = null;
							}
						}
					}
					if (toolbarActionProvider == null) {
						// The first addAction call registers the new provider, so it needs no
						// further reference here.
						toolbarActionProvider = new ToolbarActionProvider(viewTask.getActivity(), m_analysisFeature);
						for (Status status : statuses) {
							for (ConfigWidget action : status.getWidgets()) {
								// TODO: What to do about multiple log entries of
								// same view?
								toolbarActionProvider.addAction(action, m_analysisFeature != null ? null : m_viewId);
							}
						}
					}
				}
			}
			// Showing a PaneView marks it dirty with a label. The label is the parent activity's
			// name when the feature has no input points and the activity has a parent; otherwise
			// it is the activity's own name.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					if (m_bShow) {
						IViewPart viewPart;
						viewPart = showView(m_viewId);
						if (viewPart instanceof PaneView) {
							((PaneView)viewPart).setDirty(true, m_activity, m_analysisFeature != null && m_analysisFeature.getInputPoints().size() == 0 && m_activity.getParent() != null ? m_activity.getParent().getName() : m_activity.getName());
						}					
					} else {
						ViewUtil.hideView(m_viewId);
					}						
				}
			});
		}
	}

	public class ToolbarActionProvider implements IActionProvider, ActivityManager.IActivityEventListener {
		private IActivity m_activity = null;
		private AnalysisFeature m_analysisFeature = null;
		private Vector<ConfigWidget> m_actions = new Vector<ConfigWidget>();
		private String m_viewID = null;
		private boolean m_bRegistered = false;
		private String m_toolbarID;
		private Vector<ToolbarAction> m_toolbarActions = new Vector<ToolbarAction>();

		public ToolbarActionProvider(IActivity activity, AnalysisFeature analysisFeature) {
			m_activity = activity;
			m_analysisFeature = analysisFeature;
			// Reading and incrementing the shared counter in one step gives each provider its own
			// id.
			m_toolbarID = ViewUtil.TOOLBAR_ID + m_nextToolbarID++;
		}

		public IActivity getActivity() {
			return m_activity;
		}

		public AnalysisFeature getAnalysisFeature() {
			return m_analysisFeature;
		}

		public void addAction(ConfigWidget action, String viewID) throws ControlEngine.ControlEngineException {
			m_actions.add(action);
			// toolbar action not registered
			if (!m_bRegistered) {
				try {
					DVTActionManager.getDefault().registerActions(viewID, this);
				} catch (Exception exception) {
					throw new ControlEngine.ControlEngineException("Could not create toolbar: " + action.getText() + "\n", exception);
				}
				m_viewID = viewID;
				ActivityManager.get().addActivityEventListener(this);
				m_bRegistered = true;
			}

		}

		public Action[] getActions(IPane pane) {
			// A provider registered under a view id shows its actions in every pane it is asked
			// about. One registered under null with a feature shows them only in panes whose
			// owning feature is that same feature, and returns null for the others.
			boolean bShow = false;
			// The view id is the one registered with; it stays null for feature based views, so
			// the feature filter applies to them.
			if (m_viewID == null) {
				// show for feature based analysis =  triggered active pane is owned by feature
				if (m_analysisFeature != null && AnalysisPlugin.getDefault().findAnalysisFeature(pane.getID()) != m_analysisFeature) {
					bShow = false;
				} else {
					bShow = true;
				}
			} else {
				bShow = true;
			}
			
			if (bShow) {
				ToolbarAction toolbarAction;
				// Actions are built once, on the first visible request, and the same cached
				// objects are returned afterwards.
				if (m_toolbarActions.size() == 0)
				{
					// dispose any prior actions
					for (ToolbarAction action : m_toolbarActions) {
						action.dispose();
					}
					m_toolbarActions.clear();
					
					// create toolbar actions
					for (ConfigWidget action : m_actions) {
						toolbarAction = new ToolbarAction(this, action);
						m_toolbarActions.add(toolbarAction); 
					}
				}
				return m_toolbarActions.toArray(new Action[0]);
			} else {
				return null;
			}
		}

		public String getInsertAfter() {
			return null;
		}

		public String getInsertBefore() {
			// Places the actions in the toolbar just before the view group toggle action.
			return "com.ti.dvt.ui.view.ViewGroupToggleAction"; //$NON-NLS-1$
		}

		public int getMenuType() {
			return IActionProvider.TOOL_BAR_MENU;
		}

		public int getOperation() {
			return 0;
		}

		public String getProviderID() {
			return m_toolbarID;
		}

		public String getSubMenu() {
			return null;
		}

		public void onActivityAdded(IActivity act) {

		}

		public void onActivityChanged(IActivity act) {
			// Activity changes refresh each cached action's text and icon from its widget.
			if (m_bRegistered && m_activity == act) {
				for (ToolbarAction action : m_toolbarActions) {
					action.update();					
				}
			} 
		}

		public void onActivityRemoved(IActivity act) {
			if (m_bRegistered && m_activity == act) {
				try {
					// Unregisters under the same view id used at registration; failures are only
					// printed. Clearing the flag afterwards lets a later addAction register again.
					DVTActionManager.getDefault().deRegisterActions(m_viewID, this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				ActivityManager.get().removeActivityEventListener(this);
				m_bRegistered = false;
			}
		}

		public void onActivitySelected(IActivity act) {

		}
	}

	public class ToolbarAction extends Action {

		private ToolbarActionProvider m_provider;
		private ConfigWidget m_action;

		public ToolbarAction(ToolbarActionProvider provider, ConfigWidget action) {
			m_provider = provider;
			m_action = action;
			// Text and icon are copied from the widget at construction and refreshed by update on
			// activity changes.
			update();
		}

		public void dispose() {
			m_action = null;
		}

		public void run() {
			// The widget must implement IRun, since it is cast before being run.
			IRun.Run.run((IRun)m_action);
		}

		protected void update() {			
			setText(m_action.getText());
			setImageDescriptor(ControlGUIPlugin.getImageDescriptor(m_action.getIcon()));
		}
	}

	/**
	 * Execute the View Property Task.
	 */
	public void execute(IViewProperty viewPropertyTask) throws ControlEngine.ControlEngineException {

		m_viewId = null;
		// A null value makes processValue report the valid field names to the task instead of
		// setting a property.
		m_viewPropertyTask = viewPropertyTask;
		m_name = viewPropertyTask.getName();
		m_value = viewPropertyTask.getValue();
		m_analysisFeature = viewPropertyTask.hasAnalysisFeatureRef() ? viewPropertyTask.getAnalysisFeature() : null;
		m_viewName = viewPropertyTask.getView();

		Solution solution;
		IViewInfo viewInfo;		

		// With a feature, the id comes from the feature and the view info from the feature's own
		// solution. Otherwise both are found by title in the task's solution.
		if (m_analysisFeature != null) {
			m_viewId = m_analysisFeature.getViewIdByViewName(m_viewName);
			solution = m_analysisFeature.getAnalysisSolution().getSolution();			
			viewInfo = findViewInfoByViewID(solution, m_viewId);
		} else {
			solution = viewPropertyTask.getSolution();
			m_viewId = findViewID(solution, m_viewName);

			viewInfo = findViewInfo(solution, m_viewName);
		}

		if (m_viewId == null) {
			throw new ControlEngine.ControlEngineException("Cannot find view : " + m_viewName); //$NON-NLS-1$
		}
        		
		// Notify the property sources of all panes of the view
		if (viewInfo != null)  {
			int numPanes;			
			// Every pane whose properties are an IPropertySource receives the value, so a view
			// with three such panes calls processValue three times.
			numPanes = viewInfo.getPaneCount();
			for(int i = 0; i < numPanes; i++) {
				IViewInfo.IPaneInfo paneInfo;
				Object properties;
				paneInfo = viewInfo.getPaneInfo(i);
				if (paneInfo != null) {
					properties = paneInfo.getProperties();
					if (properties != null && properties instanceof IPropertySource) {
						
						m_properties = (IPropertySource) properties;
						processValue();
					}				
				}				
			}			
		} else {
			// Otherwise show the view and use the property source of its
			// current selection.
			String viewId;
			// Without view info, the view is activated and its current selection supplies the
			// property source. If the first selected element is not a property source, nothing is
			// changed.
			viewId = findViewID(solution, m_viewName);
			if (viewId == null) {
				return;
			}

			IWorkbenchWindow window;
			IWorkbenchPage page;
			window = getActiveWindow();
			page = window.getActivePage();
			try {
				IViewPart viewPart;
				ISelection selection;
				viewPart = page.showView(extractPrimaryId(viewId), extractSecondaryId(viewId), IWorkbenchPage.VIEW_ACTIVATE);
				selection = viewPart.getViewSite().getSelectionProvider().getSelection();
				if (selection instanceof StructuredSelection) {
					if (((StructuredSelection)selection).getFirstElement() instanceof IPropertySource) {
						m_properties = (IPropertySource)((StructuredSelection)selection).getFirstElement();
						processValue();
					}
				}     		
			} catch (PartInitException e) {
				// A view that fails to open is reported in an error dialog, and no exception
				// reaches the caller.
				ErrorDialog.openError(window.getShell(),
						"Problems Showing View", e.getMessage(), e.getStatus()); //$NON-NLS-1$
			} 
		}
	}
}
