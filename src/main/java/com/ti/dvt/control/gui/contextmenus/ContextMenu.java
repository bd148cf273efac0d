/*
 * Registers context and toolbar menu entries with the DVT action manager for the views that a
 * configured IAction targets. execute works out the target view IDs from the action's all-views
 * flag, its solution or analysis feature reference, or its session and every loaded solution. It
 * then gives the action to a ContextMenuActionProvider, reusing a registered provider that already
 * holds a same-text action with sub-menus. For each pane, the provider filters its actions and
 * wraps the matches in one ContextMenuAction. That action builds drop-down menus through
 * ContextMenuCompoundContribution, which merges sub-menu actions that share the same text.
 */
package com.ti.dvt.control.gui.contextmenus;

import com.ti.dvt.analysis.framework.AnalysisFeature;
import com.ti.dvt.analysis.framework.AnalysisPlugin;
import com.ti.dvt.analysis.framework.AnalysisSolution;
import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.activities.Output;
import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.control.engine.types.IAction;
import com.ti.dvt.control.engine.types.IRun;
import com.ti.dvt.control.gui.ControlGUIPlugin;
import com.ti.dvt.control.gui.tools.ViewUtil;
import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.ui.views.DVTActionManager;
import com.ti.dvt.ui.views.IActionProvider;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.core.GraphPane;
import com.ti.dvt.ui.views.core.PaneView;
import com.ti.dvt.ui.views.core.TablePane;
import com.ti.dvt.ui.views.core.ViewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.actions.CompoundContributionItem;

/**
 * This class sets up a custom context menu in the GUI. It is created with an action. A list of views to apply the
 * action to is provided to the menu based on the views within the action. The menu itself is an action provider for a
 * particular output.
 */
public class ContextMenu implements IContextMenuProvider {

	/**
	 * Prefix for provider and action IDs, with a counter value appended to it; execute also uses
	 * this string object as its lock.
	 */
	private static String CONTEXT_MENU_ID = "dvt.config.gui.ContextMenu";

	/**
	 * Both the ContextMenuActionProvider and the ContextMenuAction constructors increment this
	 * shared counter, so successive IDs end in 0, 1, 2 and so on.
	 */
	private static int m_nextContextMenuID = 0;

	// The action this context menu was created for
	private IAction m_action;

	/**
	 * A null entry stands for all views. Entries build up over repeated execute calls on the same
	 * instance, and the whole list is passed to addAction, which skips IDs it already registered.
	 */
	private ArrayList<String> m_viewIDs = new ArrayList<String>();

	/**
	 * Either adopted in addViewID from an existing provider or created in execute; dispose clears
	 * it.
	 */
	private ContextMenuActionProvider m_contextMenuActionProvider;

	/**
	 * Registers ContextMenu with the ControlEngine singleton as the config dialog class for the
	 * IAction class name.
	 */
	public static void init() {
		ControlEngine.get().addConfigDialogClass(IAction.class.getName(), ContextMenu.class);
	}

	/**
	 * Resolves the view IDs first, because addViewID may adopt an existing provider, and only then
	 * creates a provider if none was found. It must run before dispose, which dereferences the
	 * provider.
	 */
	public void execute(IAction action) throws ControlEngine.ControlEngineException {
		// Serializes execute calls on the shared static ID string.
		synchronized (CONTEXT_MENU_ID) {
			m_action = action;

			// short circuit - largest set (all views)
			if (m_action.getAllViews()) {
				// A null view ID means the action applies to every view.
				addViewID(null);
			}

			else {
				String viewName = m_action.getView();

				if (viewName != null) {
					// The solution reference takes precedence over the analysis feature reference,
					// and both take precedence over the generic search below.
					if (m_action.hasSolutionRef()) {
						String viewID = ViewUtil.findViewID(m_action.getSolution(), viewName);
						if (viewID != null) {
							addViewID(viewID);
						}
					}

					else if (m_action.hasAnalysisFeatureRef()) {

						String viewID = m_action.getAnalysisFeature().getViewIdByViewName(viewName);
						if (viewID != null) {
							addViewID(viewID);
						}

					} else { // no solution references -- DVT generic

						// Collects every feature in the session whose view has this name, then
						// every matching solution below. The same ID can be added twice, but
						// addAction registers it only once.
						if (m_action.hasSessionRef()) {

							for (AnalysisSolution analysisSolution : m_action.getSession().getAnalysisSolutions()) {
								for (AnalysisFeature analysisFeature : analysisSolution.getAnalysisFeatures()) {

									String viewID = analysisFeature.getViewIdByViewName(viewName);
									if (viewID != null) {
										addViewID(viewID);
									}
								}
							}
						}

						int nSolution = SolutionManager.getDefault().getNumSolution();
						for (int i = 0; i < nSolution; i++) {

							String viewID = ViewUtil.findViewID(SolutionManager.getDefault().getSolution(i), viewName);
							if (viewID != null) {
								addViewID(viewID);
							}

						}
					}
				} else {
					// no view name given - applies to all views
					addViewID(null);
				}
			}

			// Null here means addViewID found no provider with a same-text sub-menu action.
			if (m_contextMenuActionProvider == null) {
				m_contextMenuActionProvider = new ContextMenuActionProvider();
			}

			m_contextMenuActionProvider.addAction(m_action, m_viewIDs);
		}
	}

	/**
	 * Requires an earlier execute, since the provider is dereferenced and then dropped.
	 */
	public void dispose(IAction action) throws ControlEngine.ControlEngineException {
		m_contextMenuActionProvider.dispose(action);
		m_contextMenuActionProvider = null;
	}

	/**
	 * Provider lookup happens only while no provider is set and only when the action has
	 * sub-menus. Two sub-menu actions with the same text then end up sharing one provider and one
	 * drop-down.
	 */
	protected void addViewID(String viewID) {
		m_viewIDs.add(viewID);

		// If an action provider already exists that has the same name then we
		// will add it to it
		if (m_contextMenuActionProvider == null) {
			ArrayList<IAction> subMenus = m_action.getSubMenus();
			if (subMenus != null && subMenus.size() > 0) {
				IActionProvider[] actionProviders = DVTActionManager.getDefault().findActionProviders(viewID);
				if (actionProviders != null) {
					for (IActionProvider actionProvider : actionProviders) {
						if (actionProvider instanceof ContextMenuActionProvider) {
							ContextMenuActionProvider contextMenuActionProvider = (ContextMenuActionProvider) actionProvider;
							for (IAction contextMenuAction : contextMenuActionProvider.m_actions) {
								ArrayList<IAction> contextSubMenus = contextMenuAction.getSubMenus();
								if (contextSubMenus != null && contextSubMenus.size() > 0) {
									if (contextMenuAction.getText().equals(m_action.getText())) {
										m_contextMenuActionProvider = contextMenuActionProvider;
										break;
									}
								}
							}
							// Leaves the provider loop once the inner loop has found a match.
							if (m_contextMenuActionProvider != null) {
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Holds the actions that share one drop-down entry and supplies them, filtered per pane, to
	 * the DVT action manager.
	 */
	public class ContextMenuActionProvider implements IActionProvider {

		// The actions associated with this action provider
		private Vector<IAction> m_actions = new Vector<IAction>();

		/**
		 * Views this provider is registered with; this list prevents a second registration for the
		 * same view.
		 */
		private ArrayList<String> m_viewIDs = new ArrayList<String>();

		private String m_contextMenuID;

		/**
		 * One-element array, so getActions can return the current ContextMenuAction directly as
		 * its result.
		 */
		private Action[] m_contextMenuAction = new Action[1];

		public ContextMenuActionProvider() {
			StringBuilder idBuilder = new StringBuilder(CONTEXT_MENU_ID);
			idBuilder.append(m_nextContextMenuID++);
			m_contextMenuID = idBuilder.toString();
		}

		/**
		 * Deregisters from every view only once the last action has been removed; otherwise the
		 * provider stays registered for the remaining actions.
		 */
		public void dispose(IAction action) throws ControlEngine.ControlEngineException {
			// Remove the action
			m_actions.remove(action);

			if (m_contextMenuAction[0] != null) {
				((ContextMenuAction) m_contextMenuAction[0]).dispose(action);
				m_contextMenuAction[0] = null;
			}

			if (m_actions.size() == 0) {
				try {
					for (String viewID : m_viewIDs) {
						DVTActionManager.getDefault().deRegisterActions(viewID, this);
					}
				} catch (Exception e) {
					StringBuilder resultBuilder = new StringBuilder("Could not remove context menu: ");
					resultBuilder.append(action.getText());
					resultBuilder.append("\n");
					throw new ControlEngine.ControlEngineException(resultBuilder.toString(), e);
				}
			}
		}

		/**
		 * If registration fails for a view, the exception propagates, but that view ID has already
		 * been added to m_viewIDs.
		 */
		public void addAction(IAction action, ArrayList<String> viewIDs) throws ControlEngine.ControlEngineException {
			m_actions.add(action);
			for (String viewID : viewIDs) {
				if (this.m_viewIDs.contains(viewID)) {
					continue;
				}

				m_viewIDs.add(viewID);
				try {
					DVTActionManager.getDefault().registerActions(viewID, this);
				} catch (Exception e) {
					StringBuilder resultBuilder = new StringBuilder("Could not create context menu: ");
					resultBuilder.append(m_action.getText());
					resultBuilder.append("\n");
					throw new ControlEngine.ControlEngineException(resultBuilder.toString(), e);
				}
			}
		}

		public Vector<IAction> getActions() {
			return m_actions;
		}

		@Override
		public Action[] getActions(IPane pane) {
			// Reset for each action, so an action that survives the Analyze checks is always
			// evaluated by the rules below.
			boolean bShow = false;

			Vector<IAction> actions = new Vector<IAction>();

			for (IAction action : m_actions) {
				// Each action is checked on its own
				bShow = false;
				// Check if a particular view applies to this action
				if (action.getText().equals("Analyze")) {
					// An "Analyze" action is offered only on panes of an analysis feature that has
					// no input points. It is then filtered further by properties of the pane
					// output's parent activity.
					AnalysisPlugin analysisPlugin = AnalysisPlugin.getDefault();
					AnalysisFeature af = analysisPlugin.findAnalysisFeature(pane.getID());
					if (af != null && af.getInputPoints().size() == 0) {

						IActivity activityOutput = ActivityManager.get().getActivityOutput(
								af.getAnalysisSolution().getAnalysisSession(), pane.getID());

						IActivity parentActivity = activityOutput.getParent();
						IActivity analysisActivity = action.getActivity();

						// A comma-separated list of analysis names. For example, "A,B" admits an
						// analysis named B but skips one named C. An absent property means no
						// restriction.
						String analysisShow = (String) parentActivity.getProperty("dvt.analysis.show");
						if (analysisShow != null) {
							String analysisName = analysisActivity.getName();
							String[] analysisShows = analysisShow.split(",");
							boolean bAnalysisShow = false;
							for (String analysis : analysisShows) {
								if (analysis.equals(analysisName)) {
									bAnalysisShow = true;
									break;
								}
							}

							if (!bAnalysisShow) {
								continue;
							}
						}

						// When the action declares data types, at least one must equal one of the
						// parent's types. For example, "x,y" against "y" matches, and a parent
						// with no types skips the action.
						String parentDataType = (String) parentActivity.getProperty("dvt.data.type");
						String analysisDataType = (String) analysisActivity.getProperty("dvt.data.type");
						if (analysisDataType != null) {
							if (parentDataType == null) {
								continue;
							} else {
								String analysisDataTypes[] = analysisDataType.split(",");
								String parentDataTypes[] = parentDataType.split(",");
								boolean bAnalysisShow = false;
								for (String dataType : analysisDataTypes) {
									for (String dataTypeParent : parentDataTypes) {
										if (dataTypeParent.equals(dataType)) {
											bAnalysisShow = true;
											break;
										}
									}
								}
								if (!bAnalysisShow) {
									continue;
								}
							}
						}
					} else {
						// Ends the whole call with no menu for this pane, not just this action.
						return null;
					}
				}
				// Check if it has been determinted that this context menu is
				// applied to the view
				if (!bShow) {
					// Check if all views have been specified
					if (action.getAllViews() || action.getView() != null) {
						// Actions aimed at all views or at a named view are shown without the type
						// and feature checks.
						bShow = true;
					} else {
						// A type of "table" or "graph" must match the pane class, any other type
						// string hides the action, and no type shows it.
						if (action.getType() != null) {
							if (action.getType().equals("table") && pane instanceof TablePane) {
								bShow = true;
							} else if (action.getType().equals("graph") && pane instanceof GraphPane) {
								bShow = true;
							}
						} else {
							bShow = true;
						}
						// Restrict to the referenced analysis feature, or to panes
						// that belong to an analysis feature
						if (action.hasAnalysisFeatureRef()) {
							// Compares by identity with the referenced feature; without a
							// reference, the pane only needs to belong to some analysis feature.
							if (AnalysisPlugin.getDefault().findAnalysisFeature(pane.getID()) != action.getAnalysisFeature()) {
								bShow = false;
							}
						} else if (!action.hasAnalysisFeatureRef()) {
							if (AnalysisPlugin.getDefault().findAnalysisFeature(pane.getID()) == null) {
								bShow = false;
							}
						}
					}
				}
				if (bShow) {
					actions.add(action);
				}
			}

			// Each call builds a fresh ContextMenuAction but keeps the previous ID, so the menu
			// item's ID stays stable. The previous action disposes its menus whose parents are
			// gone.
			if (!actions.isEmpty()) {
				String id = null;
				if (m_contextMenuAction[0] != null) {
					id = m_contextMenuAction[0].getId();
					((ContextMenuAction) m_contextMenuAction[0]).dispose();
					m_contextMenuAction[0] = null;
				}
				m_contextMenuAction[0] = new ContextMenuAction(pane.getID(), id);
				for (IAction action : actions) {
					// Points each action at this pane, so running it targets the pane's output.
					action.setOutputID(pane.getID());
					((ContextMenuAction) m_contextMenuAction[0]).addAction(action);
				}

				return m_contextMenuAction;
			}
			return null;
		}

		@Override
		public String getInsertAfter() {
			return null;
		}

		@Override
		public String getInsertBefore() {
			// Places the entry just before the view group toggle action.
			return "com.ti.dvt.ui.view.ViewGroupToggleAction";
		}

		@Override
		public String getProviderID() {
			return m_contextMenuID;
		}

		@Override
		public String getSubMenu() {
			return null;
		}

		@Override
		public int getMenuType() {
			// The entry appears in both the context menu and the toolbar menu.
			return IActionProvider.CONTEXT_MENU | IActionProvider.TOOL_BAR_MENU;
		}

		@Override
		public int getOperation() {
			return 2;
		}
	}

	// Action that shows a drop down menu built from the sub menus of its actions
	public class ContextMenuAction extends Action implements IMenuCreator {

		/**
		 * Used as the output ID and to look up the view again when a menu is built.
		 */
		private String m_paneID;

		/**
		 * One menu per parent widget; any earlier menu for that parent is disposed when it is
		 * rebuilt.
		 */
		private HashMap<Widget, Menu> m_menuMap = new HashMap<Widget, Menu>();

		/**
		 * Sorted set; run always uses first(), and actions that compare equal are kept once.
		 */
		private TreeSet<IAction> m_actions = new TreeSet<IAction>();

		public ContextMenuAction(String paneID, String id) {
			m_paneID = paneID;
			// A null ID draws a new counter-based ID, while a non-null one keeps the provider's
			// earlier ID.
			if (id == null) {
				StringBuilder idBuilder = new StringBuilder(CONTEXT_MENU_ID);
				idBuilder.append(m_nextContextMenuID++);
				this.setId(idBuilder.toString());
			}

			else {
				this.setId(id);
			}

		}

		/**
		 * Disposes only menus whose parent widget is already disposed; menus on live parents stay
		 * cached.
		 */
		public void dispose() {
			// Loop through the menu map and remove all menus associated with
			// objects that no longer exist (have been disposed of)
			Iterator<Map.Entry<Widget, Menu>> iterator = m_menuMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Widget, Menu> menuSet = iterator.next();
				Widget parentMenu = menuSet.getKey();
				Menu menu = menuSet.getValue();

				if (parentMenu.isDisposed() && (menu != null)) {
					menu.dispose();
					iterator.remove();
				}
			}
		}

		public void dispose(IAction action) {
			m_actions.remove(action);
			if (m_actions.size() == 0) {
				dispose();
			}
		}

		/**
		 * Text, tooltip and icon follow the most recently added action. The icon comes from the
		 * activity output whose name equals the text, else from the action's icon path. A menu
		 * creator is set once any action has sub-menus, which turns the entry into a drop-down.
		 */
		public void addAction(IAction action) {
			setText(action.getText());
			setToolTipText(action.getText());
			if (action.getIcon() == null) {
				IActivity activity = action.getActivity();
				if (activity != null) {
					for (Output output : activity.getOutputChildren()) {
						if (action.getText().equals(output.getName())) {
							setImageDescriptor(ViewManager.getImageDesc(output.getOutputID()));
							break;
						}
					}
				}
			} else {
				setImageDescriptor(ControlGUIPlugin.getImageDescriptor(action.getIcon()));
			}

			m_actions.add(action);
			if ((action.getSubMenus().size() > 0) && (this.getMenuCreator() == null)) {
				this.setMenuCreator(this);
			}
		}

		@Override
		public Menu getMenu(Control parent) {
			// Rebuilds the menu on every request, disposing the one cached for this parent.
			Menu menu = m_menuMap.get(parent);
			if (menu != null) {
				menu.dispose();
			}

			menu = new Menu(parent);
			ContributionItem contribution = null;
			// Show the proper drop down list of actions for this choice
			final PaneView view = (PaneView) ViewUtil.createView(m_paneID);
			if ((view != null) && (view instanceof PaneView)) {
				// Calls the outer provider, which also replaces its current ContextMenuAction as a
				// side effect. If it yields no ContextMenuAction, this action's own contribution
				// fills the menu.
				Action[] actions = m_contextMenuActionProvider.getActions(view.getPane());
				// getActions returns null when no action applies to the pane.
				for (Action action : (actions != null) ? actions : new Action[0]) {
					if (action instanceof ContextMenuAction) {
						contribution = ((ContextMenuAction) action).getContributionItem();
						contribution.fill(menu, -1);
					}
				}
			}
			if (contribution == null) {
				contribution = this.getContributionItem();
				contribution.fill(menu, -1);
			}
			m_menuMap.put(parent, menu);
			return menu;
		}

		@Override
		public Menu getMenu(Menu parent) {
			// Cascading menus use only this action's own sub-menu contribution.
			Menu menu = m_menuMap.get(parent);
			if (menu != null) {
				menu.dispose();
			}
			menu = new Menu(parent);
			ContributionItem contribution = this.getContributionItem();
			contribution.fill(menu, -1);
			m_menuMap.put(parent, menu);
			return menu;
		}

		public ContributionItem getContributionItem() {
			// A new contribution on each call; it reads m_actions directly, so later additions
			// also appear in it.
			return new ContextMenuCompoundContribution(m_paneID, m_actions);
		}

		@Override
		public void run() {
			// Runs only the first action in sort order, after directing its output to this pane.
			m_actions.first().setOutputID(m_paneID);
			IRun.Run.run((IRun) m_actions.first());
		}

		@Override
		public void runWithEvent(Event event) {
			if (event.widget instanceof ToolItem) {
				ToolItem toolItem = (ToolItem) event.widget;
				// A drop-down tool item builds and shows the menu in the same way as
				// getMenu(Control), then the super call still runs the action.
				if (toolItem.getStyle() == SWT.DROP_DOWN) {
					Control parent = toolItem.getParent();
					Menu menu = m_menuMap.get(parent);
					if (menu != null) {
						menu.dispose();
					}

					menu = new Menu(parent);
					ContributionItem contribution = null;
					// Show the proper drop down list of actions for this choice
					final PaneView view = (PaneView) ViewUtil.createView(m_paneID);
					if ((view != null) && (view instanceof PaneView)) {
						Action[] actions = m_contextMenuActionProvider.getActions(view.getPane());
						for (Action action : (actions != null) ? actions : new Action[0]) {
							if (action instanceof ContextMenuAction) {
								contribution = ((ContextMenuAction) action).getContributionItem();
								contribution.fill(menu, -1);
							}
						}
					}
					if (contribution == null) {
						contribution = this.getContributionItem();
						contribution.fill(menu, -1);
					}
					m_menuMap.put(parent, menu);

					menu.setVisible(true);
				}
			}
			super.runWithEvent(event);
		}

		// Creates an action has drop down menu for each type of matching action
		protected class ContextMenuCompoundContribution extends CompoundContributionItem {

			private String m_paneID;

			private TreeSet<IAction> m_actions;

			/**
			 * Keyed by sub-menu text. For example, two actions that each have an "Export" sub-menu
			 * yield one "Export" item whose ContextMenuAction holds both sub-actions.
			 */
			private HashMap<String, ContextMenuAction> m_contextMenuActionMap = new HashMap<String, ContextMenuAction>();

			public ContextMenuCompoundContribution(String paneID, TreeSet<IAction> actions) {
				m_paneID = paneID;
				m_actions = actions;
			}

			// Set up the array of all matching action contribution items
			@Override
			protected IContributionItem[] getContributionItems() {
				ArrayList<IContributionItem> actionList = new ArrayList<IContributionItem>();
				for (IAction action : m_actions) {
					action.setOutputID(m_paneID);
					for (IAction subAction : action.getSubMenus()) {
						// Sub-actions inherit the pane output that their parent action was just
						// given.
						subAction.setOutputID(action.getOutputID());
						String text = subAction.getText();
						ContextMenuAction contextMenuAction = m_contextMenuActionMap.get(text);
						if (contextMenuAction == null) {
							contextMenuAction = new ContextMenuAction(action.getOutputID(), null);
							m_contextMenuActionMap.put(text, contextMenuAction);
							actionList.add(new ActionContributionItem(contextMenuAction));
						}
						contextMenuAction.addAction(subAction);
					}
				}
				return actionList.toArray(new IContributionItem[0]);
			}
		}

	}

}
