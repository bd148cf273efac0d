/*
 * Builds a toolbar pulldown that lists the output views of the session activities in cascading
 * category submenus, and opens the chosen view. It listens to the ActivityManager from init until
 * dispose. Adding or removing an activity only sets rebuild flags, and the menu is refilled the
 * next time it is fetched or shown. Two menus are kept apart, one for a parent menu and one for a
 * parent control, each with its own map from category path to cascade item, so a repeated path
 * reuses the same submenu.
 */
package com.ti.dvt.control.gui.launches;

import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.activities.Output;
import com.ti.dvt.control.gui.tools.ViewUtil;
import com.ti.dvt.ui.views.core.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeSet;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;
import org.eclipse.ui.PlatformUI;

/**
 * Class for the view menu
 *
 */
public class OpenViewAction implements IWorkbenchWindowPulldownDelegate2, ActivityManager.IActivityEventListener {

	/**
	* The window.
	*/
	protected IWorkbenchWindow window;

	/**
	 * The global action which is the proxy for 
	 * this pulldown action
	 */
	protected IAction actionProxy;
	/**
	 * Menu built for getMenu(Menu); it is reused while rebuildMenu stays false.
	 */
	private Menu menu;
	/**
	 * True until the first build and again after each added or removed activity; getMenu and the
	 * menuShown listener clear it after refilling.
	 */
	private boolean	rebuildMenu = true;
	private Menu controlMenu;
	private boolean rebuildControlMenu = true;

	/**
	 * Maps trimmed category paths such as "A/B" to their cascade items; it is cleared whenever the
	 * matching menu is disposed or refilled.
	 */
	private HashMap<String,MenuItem> categoryMenuMap  = new HashMap<String,MenuItem>(); 
	private HashMap<String,MenuItem> categoryControlMenuMap  = new HashMap<String,MenuItem>(); 

	public void init(IWorkbenchWindow wbw) {
		window = wbw;
		ActivityManager.get().addActivityEventListener(this);
	}

	/**
	 * Disposing both menus also clears their category maps; removing the listener stops refresh
	 * calls once the delegate is gone.
	 */
	public void dispose() {
		setMenu(null);
		setControlMenu(null);
		ActivityManager.get().removeActivityEventListener(this);
	}

	void disposeMenuItems(Menu m) {
		MenuItem[] items = m.getItems();
		for (int i = 0; i < items.length; i++) {
			items[i].dispose();
		}
	}

	public void run(IAction action) {
		// do nothing
	}

	/**
	 * The first action passed in becomes the proxy and is enabled; later calls leave it alone.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Initialize the view action proxy
		if (actionProxy == null)
			initialize(action);
	}

	private void initialize(IAction action) {
		actionProxy = action;
		actionProxy.setEnabled(true);
	}

	/**
	 * Returns the cached menu unless an activity changed since it was built; initMenu also adds a
	 * listener that refills the same menu on its next show if the flag is set again.
	 */
	public Menu getMenu(Menu parent) {
		if (rebuildMenu) {
			setMenu(new Menu(parent));
			fillMenu(menu, categoryMenuMap);
			initMenu(menu);
			rebuildMenu = false;
		}
		return menu;
	}
	
	/**
	 * Rebuilt on every call, disposing the previous control menu first.
	 */
	public Menu getMenu(Control parent) {
		setControlMenu(new Menu(parent));
		fillMenu(controlMenu, categoryControlMenuMap);
		rebuildControlMenu = false;
		return controlMenu;
	}

	private void setMenu(Menu newMenu) {
		if (menu != null) {
			menu.dispose();		
			categoryMenuMap.clear();
		}
		menu = newMenu;
	}

	private void setControlMenu(Menu newMenu) {
		if (controlMenu != null) {
			controlMenu.dispose();
			categoryControlMenuMap.clear();
		}
		controlMenu = newMenu;
	}

	/**
	 * Starts at the children of each session activity, so the session activities themselves get no
	 * category.
	 */
	protected void fillMenu(Menu parentMenu, HashMap<String,MenuItem> menuMap) {
		TreeSet<IActivity> activities = ActivityManager.get().getSessionActivities();
		for (IActivity activity : activities) {
			for (IActivity child : activity.getChildren()) {
				fillMenu(parentMenu, menuMap, child, null);
			}
		}
	}

	/**
	 * Each output gets an item in a category named after its activity; activities found under an
	 * output get "activity/output->child". Example: outputs of "Trace" go into cascade "Trace";
	 * activity "Stats" under output "Graph" of "Trace" gets path "Trace/Graph->Stats", which is
	 * split at the last slash into cascade "Graph->Stats" inside "Trace".
	 */
	protected void fillMenu(Menu parentMenu, HashMap<String,MenuItem> menuMap, IActivity activity, String topLevelName) {
		ArrayList<Output> list = activity.getOutputChildren();
		// Sorts the returned list in place by name, so each category lists its items
		// alphabetically.
		Collections.sort(list, new Comparator<Output>() {
			@Override
			public int compare(Output o1, Output o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		for (Output item : list) {
			IAction itemAction = new Action(item.getName()) {
				public void run() {
					// getId() returns the output id set below, so the hook and showView receive
					// the same view id.
					runBeforeOpenView(getId());
					ViewUtil.showView(getId());
				}
			};
			itemAction.setId(item.getOutputID());
			itemAction.setImageDescriptor(ViewManager.getImageDesc(item.getOutputID()));
			
			String cat = "";
			Menu m;
			if (topLevelName == null) {
				if (cat.length() > 0 && item.getParent().getName().length() > 0)
					cat = "/" + cat;
				m = getCategoryMenu(parentMenu, menuMap, activity.getName()+ cat);
			} else {
				if (cat.length() > 0 && topLevelName.length() > 0)
					cat = "/" + cat;
				m = getCategoryMenu(parentMenu, menuMap, topLevelName + cat + "->" + activity.getName());
			}
			addToMenu(m, itemAction);
			
			for (IActivity viewChild : item.getChildren()) {
				fillMenu(m, menuMap, viewChild, activity.getName()+"/"+item.getName());
			}
		}
		// Child activities start again without a top-level name, so each gets a category named
		// after itself.
		for (IActivity child : activity.getActivityChildren()) {
			fillMenu(parentMenu, menuMap, child, null);
		}
	}
	
	/**
	 * Hook for subclasses, called just before the view is shown; it does nothing here.
	 */
	protected void runBeforeOpenView(String viewId) {
	}

	protected void addToMenu(Menu parentMenu, IAction itemAction) {
		StringBuffer label = new StringBuffer();
		label.append(itemAction.getText());

		itemAction.setText(label.toString());	
		ActionContributionItem item = new ActionContributionItem(itemAction);
		// -1 appends the item at the end of the menu.
		item.fill(parentMenu, -1);
	}
	
	protected Menu getCategoryMenu(Menu parentMenu, HashMap<String,MenuItem> menuMap, String path) {
		// A null or empty path puts items directly into the parent menu.
		if (path == null || path.length() == 0)
			return parentMenu;
		MenuItem categoryMI = getCategoryMenuItem(parentMenu, menuMap, path);
		return categoryMI.getMenu();
	}
	
	/**
	 * Resolves the cascade for a path, first creating the cascades for each part left of the last
	 * slash by recursion, so "A/B" ensures "A" exists before adding "B" inside it.
	 */
	private MenuItem getCategoryMenuItem(Menu parentMenu, HashMap<String,MenuItem> menuMap, String path) {
		path = path.trim();
		MenuItem mi = menuMap.get(path);
		if (mi != null)
			return mi;
		
		String name;
		Menu addToMenu;
		int slashIndex = path.lastIndexOf('/');	
		if (slashIndex >= 0) {
			String left = path.substring(0, slashIndex);
			name = path.substring(slashIndex+1);
			MenuItem leftItem = getCategoryMenuItem(parentMenu, menuMap, left);
			addToMenu = leftItem.getMenu();
		} else {
			name = path;
			addToMenu = parentMenu;
		}
		
		// insert before the first non-cascade item or the first cascade item sorting after this name
		MenuItem[] items = addToMenu.getItems();
		int index = 0;
		for (index = 0; index < items.length; ++index) {
			MenuItem x = items[index];
			if (x.getStyle() != SWT.CASCADE || name.compareTo(x.getText()) < 0) {
				break;
			}
		}
		// Example: with cascades "A" and "C" followed by a plain item, a new "B" stops at "C" and
		// is inserted at index 1.
		mi = new MenuItem(addToMenu, SWT.CASCADE, index);
		mi.setText(name);
		mi.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER));

		Menu m = new Menu(addToMenu);
		mi.setMenu(m);
		// Keyed by the trimmed path, so a later lookup with surrounding spaces finds the same
		// item.
		menuMap.put(path, mi);
		return mi;
	}

	/**
	 * On show, refills in place only when rebuildMenu was set after the build; old items are
	 * disposed and the map cleared first so cascades are recreated under the same menu.
	 */
	private void initMenu(Menu newMenu) {
		newMenu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				if (rebuildMenu) {
					Menu m = (Menu)e.widget;
					disposeMenuItems(m);
					categoryMenuMap.clear();
					fillMenu(m, categoryMenuMap);
					rebuildMenu = false;
				}
			}
		});
	}

	/**
	 * Only marks both menus stale; nothing is rebuilt here.
	 */
	protected void refresh() {
		rebuildMenu = true;
		rebuildControlMenu = true;
	}
	
	@Override
	public void onActivityAdded(IActivity activity) {
		refresh();
	}

	/**
	 * Changes to an existing activity trigger no rebuild.
	 */
	@Override
	public void onActivityChanged(IActivity activity) {}

	@Override
	public void onActivityRemoved(IActivity activity) {
		refresh();
	}

	@Override
	public void onActivitySelected(IActivity activity) {}

}
