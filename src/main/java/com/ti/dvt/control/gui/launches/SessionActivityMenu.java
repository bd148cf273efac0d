/*
 * Contributes a dynamic menu with one cascading entry per child of each session activity, with
 * separators between activity providers. Each entry is an ActivityMenuAction2 that builds its
 * submenu when shown. Its update step rebuilds the action list from the activity: a New Analysis
 * submenu filled from "Analyze" context-menu items, status and configure widgets, child
 * activities, and one view submenu per analysis. A null action in that list is drawn as a
 * separator. ViewAction opens a view by id, and WidgetAction runs a config button.
 */
package com.ti.dvt.control.gui.launches;

import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.activities.IActivityProvider;
import com.ti.dvt.control.engine.activities.Output;
import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.control.engine.types.ConfigButton;
import com.ti.dvt.control.engine.types.ConfigWidget;
import com.ti.dvt.control.engine.types.Configure;
import com.ti.dvt.control.engine.types.IRun;
import com.ti.dvt.control.gui.ControlGUIPlugin;
import com.ti.dvt.control.gui.contextmenus.ContextMenu;
import com.ti.dvt.control.gui.tools.ViewUtil;
import com.ti.dvt.ui.views.DVTActionManager;
import com.ti.dvt.ui.views.IActionProvider;
import com.ti.dvt.ui.views.core.PaneView;
import com.ti.dvt.ui.views.core.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.actions.CompoundContributionItem;

/** 
 * A contribution item which provides a menu entry for each activity of the
 * current sessions.
 */
public class SessionActivityMenu extends CompoundContributionItem {

	/**
	 * Acts both as a menu entry and as the creator of its own submenu; each add method sets this
	 * as menu creator, which turns the entry into a cascade once it has content.
	 */
	protected class ActivityMenuAction2 extends Action implements IMenuCreator {
		
		/**
		 * Maps each parent menu to the submenu last created under it, so a repeated getMenu for
		 * the same parent disposes the old one.
		 */
		private HashMap<org.eclipse.swt.widgets.Menu, Menu>
		m_menuMap = new HashMap<org.eclipse.swt.widgets.Menu, Menu>();
		
		/**
		 * Entries of the submenu, in order; null entries become separators.
		 */
		private ArrayList<IAction> m_actions = new ArrayList<IAction>();
		/**
		 * Filled after the actions; update does not clear this list.
		 */
		private ArrayList<ContributionItem> m_contributionItems = new ArrayList<ContributionItem>();
		
		private IActivity m_activity;

		public ActivityMenuAction2() {
		}
		
		public void dispose() {
			for (Menu menu : m_menuMap.values()) {
				menu.dispose();
			}
			m_menuMap.clear();
		}

		protected void add(IAction action) {
			m_actions.add(action);
			if (getMenuCreator() == null) {
				setMenuCreator(this);
			}
		}
		
		protected void addActions(IAction[] actions) {
			m_actions.addAll(Arrays.asList(actions));
			if (getMenuCreator() == null) {
				setMenuCreator(this);
			}			
		}
		
		protected void addItem(ContributionItem item) {
			m_contributionItems.add(item);
			if (getMenuCreator() == null) {
				setMenuCreator(this);
			}
		}
		
		/**
		 * Adds the widgets of each Configure in the list and skips other element types. A
		 * separator goes before the batch when actions already exist, and between consecutive
		 * Configures. Example: two Configures with one button each, added after existing actions,
		 * give separator, button, separator, button.
		 */
		protected void addActions(ArrayList<?> actions) {
			if (actions.size() <= 0) {
				return;
			}
			if (m_actions.size() > 0) {
				add(null);
			}
			int i = 0;
			for (Object action : actions) {
				if (action instanceof Configure) {
					if (i++ > 0) {
						add(null);
					}
					ArrayList<ConfigWidget> widgets = ((Configure)action).getWidgets();
					for (ConfigWidget widget : widgets) {
						// A null widget stands for a separator.
						if (widget == null) {
							add(null);
						} else if (widget instanceof ConfigButton) {
							ConfigButton configButton = (ConfigButton)widget;
							WidgetAction buttonAction = new WidgetAction(configButton.getText());
							buttonAction.setWidget(configButton);
							buttonAction.setImageDescriptor(ControlGUIPlugin.getImageDescriptor(widget.getIcon()));
							// The enabled state is read once, when the menu is built.
							buttonAction.setEnabled(configButton.getEnabled());
							add(buttonAction);
						} else if (widget instanceof Configure) {
							Configure configure = (Configure)widget;
							ActivityMenuAction2 subMenu = new ActivityMenuAction2();
							subMenu.setText(configure.getText());
							ArrayList<Configure> subConfigure = new ArrayList<Configure>();
							subConfigure.add(configure);
							subMenu.addActions(subConfigure);
							add(subMenu);
						}
					}
				}
			}
		}
		
		/**
		 * Setting an activity makes update rebuild the entries from it on every show; entries made
		 * only through the add methods stay fixed, because update does nothing without an
		 * activity.
		 */
		public void addActivity(IActivity activity) {
			m_activity = activity;
			setText(m_activity.getName());
			setImageDescriptor(ControlGUIPlugin.getImageDescriptor(m_activity.getIcon()));
			if (getMenuCreator() == null){
				setMenuCreator(this);
			}
		}
		
		/**
		 * Rebuilds m_actions from the activity on each call, so each time getMenu runs the entries
		 * are current.
		 */
		public void update() {
			if (m_activity != null) {				
				m_actions.clear();
				Action[] actions = null;
				ArrayList<Output> viewChildren = m_activity.getOutputChildren(); 
				if (viewChildren.size() > 0) {
					
					ActivityMenuAction2 newActivityMenu = new ActivityMenuAction2();
					newActivityMenu.setText("New Analysis");
					
					// Only the first output is used for the New Analysis items and the analysis
					// view submenus.
					Output view = viewChildren.get(0);
					
					IActionProvider[] actionProviders = DVTActionManager.getDefault().findActionProviders(view.getOutputID());
					// A view is created for every provider, and only PaneView results are asked
					// for actions; the contribution item of each "Analyze" ContextMenuAction goes
					// into the New Analysis submenu.
					for (IActionProvider actionProvider : actionProviders) {
						Object paneView = ViewUtil.createView(view.getOutputID());
												
						if (paneView != null) {
							if (paneView instanceof PaneView) {
								PaneView v = (PaneView)paneView;								
								actions = actionProvider.getActions(v.getPane());
								if (actions != null) {										
									for (Action action : actions) {
										if (action.getText() != null && action.getText().equals("Analyze")) {
											if (action instanceof ContextMenu.ContextMenuAction) {
												newActivityMenu.addItem(((ContextMenu.ContextMenuAction)action).getContributionItem());
											}
										}
									}
								}								
							}	
						}
					}						
					
					// The New Analysis entry is added even when no provider supplied an item.
					add(newActivityMenu);
							
					// Statuses and configures both pass through addActions, which keeps only
					// Configure elements.
					addActions(m_activity.getStatuses());
					addActions(m_activity.getConfigures());
					
					// A separator precedes the child activity entries only when there are some.
					if (m_activity.getActivityChildren().size() > 0) {
						add(null);
					}			
					
					for (IActivity child : m_activity.getActivityChildren()) {
						ActivityMenuAction2 activityMenu = new ActivityMenuAction2();
						activityMenu.addActivity(child);
						add(activityMenu);
					}
					
					if (view.getChildren().size() > 0) {
						add(null);
					}			
					
					// Each analysis activity under the first output names its views in the
					// comma-separated "dvt.views" property; only outputs named there are listed,
					// in that order.
					for (IActivity analysisActivity : view.getChildren()) {
						String views = (String)analysisActivity.getProperty("dvt.views");
						ArrayList<String> viewNames = new ArrayList<String>(Arrays.asList(views.split(",")));
						if (!viewNames.isEmpty()) {
							ArrayList<IAction> viewActions = new ArrayList<IAction>();
							for (Output analysisView : analysisActivity.getOutputChildren()) {
								if (viewNames.contains(analysisView.getName())) {
								
									ViewAction viewAction = new SessionActivityMenu.ViewAction(analysisView.getOutputID());
									viewAction.setText(analysisView.getName());
									viewAction.setImageDescriptor(ViewManager.getImageDesc(analysisView.getOutputID()));
									
									// Places the action after the actions found so far whose names
									// come earlier in the list, so the menu follows the list's order.
									int index = 0;
									// Example: for "Graph,Table,Log", with Log and Graph found
									// first the list is Graph, Log; Table's position 1 passes
									// Graph (0) and stops at Log (2), so it is inserted at index
									// 1.
									while (index < viewActions.size() && viewNames.indexOf(viewActions.get(index).getText()) < viewNames.indexOf(analysisView.getName())) {
										index++;
									}
									if (index < viewActions.size()) {
										viewActions.add(index, viewAction);
									} else {
										viewActions.add(viewAction);
									}
								}
							}
							
							// An analysis with no matching outputs gets no submenu.
							if (!viewActions.isEmpty()) {
								ActivityMenuAction2 analysisActionMenu = new ActivityMenuAction2();
								analysisActionMenu.setText(analysisActivity.getName() + " Views");
								analysisActionMenu.addActions(viewActions.toArray(new ViewAction[0]));
								add(analysisActionMenu);
							}
						}
					}
				} else {
					// With no outputs, only statuses, configures and child activities are shown.
					addActions(m_activity.getStatuses());
					addActions(m_activity.getConfigures());
					
					if (m_activity.getActivityChildren().size() > 0) {
						add(null);
					}			
					
					for (IActivity child : m_activity.getActivityChildren()) {
						ActivityMenuAction2 activityMenu = new ActivityMenuAction2();
						activityMenu.addActivity(child);
						add(activityMenu);
					}
				}
			}
		}
		
		public org.eclipse.swt.widgets.Menu getMenu(Control parent) {
			return null;
		}

		/**
		 * Each show rebuilds: the old submenu for this parent is disposed, update refreshes
		 * m_actions, then the actions and afterwards the stored contribution items are appended.
		 */
		public org.eclipse.swt.widgets.Menu getMenu(org.eclipse.swt.widgets.Menu parent) {
			org.eclipse.swt.widgets.Menu menu;

			menu = m_menuMap.get(parent);
			if (menu != null) {
				menu.dispose();
			}

			menu = new org.eclipse.swt.widgets.Menu(parent);						
			update();
			
			// The compound item holds the live list that update just rebuilt.
			ActivityMenuCompoundContribution item = new ActivityMenuCompoundContribution(m_actions);
			item.fill(menu, -1);
			
			for (ContributionItem contributionItem : m_contributionItems) {
				contributionItem.fill(menu, -1);				
			}
			
			m_menuMap.put(parent, menu);
			return menu;
		}
		
		/**
		 * Turns an action list into menu items, keeping the list it is given rather than copying
		 * it.
		 */
		protected class ActivityMenuCompoundContribution extends CompoundContributionItem {
			private ArrayList<IAction> m_actions;
			
			public ActivityMenuCompoundContribution(ArrayList<IAction> actions) {
				m_actions = actions;
			}
			
			@Override
			protected IContributionItem[] getContributionItems() {
				ArrayList<IContributionItem> list = new ArrayList<IContributionItem>();
				
				// a null action stands for a separator
				for (IAction action : m_actions) {
					if (action != null) {
					 	list.add(new ActionContributionItem(action));
					} else {
						list.add(new Separator());
					}					
				}				

				return list.toArray(new IContributionItem[0]);
			}			
		}

	}

	/**
	 * Shows the view with the stored id when chosen.
	 */
	protected class ViewAction extends Action {
		
		private String m_viewID;
		
		public ViewAction(String viewID) {
			m_viewID = viewID;
		}
		
		@Override
		public void run() {		
			ViewUtil.showView(m_viewID);					
		}	
	}
	
	/**
	 * Holds a config widget; running has an effect only when that widget is a ConfigButton.
	 */
	protected class WidgetAction extends Action {
		
		private ConfigWidget m_widget;
		
		public WidgetAction(String name) {
			super(name);
		}
		
		public void setWidget(ConfigWidget widget) {
			m_widget = widget;
		}
		
		@Override
		public void run() {
			if (m_widget instanceof ConfigButton) {
				((ConfigButton)m_widget).run();
			}
		}	
	}
	
	/**
	 * Builds the top-level entries afresh on each call.
	 */
	@Override
	protected IContributionItem[] getContributionItems() {
		
		ArrayList<IContributionItem> list = new ArrayList<IContributionItem>();
		
		IRun.Run.syncRun(new IRun() {		
			@Override
			public void run() {
				ControlEngine controlEngine = ControlEngine.get();		
				ArrayList<IActivityProvider> activityProviders = controlEngine.m_activityProviders;
								
				for (IActivityProvider provider : activityProviders) {
				}
			}
		});
						
		TreeSet<IActivity> sessionActivities = ActivityManager.get().getSessionActivities();
		
		IActivityProvider lastParentActivityProvider = null;
		
		for (IActivity sessionActivity : sessionActivities) {
			IActivity parent = sessionActivity.getParent();
			
			if (parent == null) {
				if (sessionActivity.getChildren().size() > 1) {
					
				} else {
					if (sessionActivity.getOutputChildren().size() > 0) {
					
					}
				}
			}

			for (IActivity child : sessionActivity.getChildren()) {
				// the Hardware Trace Analyzer is not offered on Mac
				if (child.getName().equalsIgnoreCase("Hardware Trace Analyzer")) {
					// The check is case-insensitive on both the activity name and the os.name
					// system property.
					if (System.getProperty("os.name").toLowerCase().contains("mac")) {
						continue;
					}
				}
				
				// separate activities that come from different providers
				IActivityProvider parentActivityProvider = child.getParentActivityProvider();				
				// Providers are compared by identity; since the last provider starts as null, the
				// first child gets a leading separator unless its provider is null. Example:
				// children from P, P, Q give separator, P, P, separator, Q.
				if (parentActivityProvider != lastParentActivityProvider) {					
					list.add(new Separator());		
					lastParentActivityProvider = parentActivityProvider;					
				}
				// The entry builds its submenu only when that submenu is shown.
				ActivityMenuAction2 activityMenu = new ActivityMenuAction2();					
				activityMenu.addActivity(child);					
				list.add(new ActionContributionItem(activityMenu));		
			}			
		}
		
		return list.toArray(new IContributionItem[0]);
	}
}
