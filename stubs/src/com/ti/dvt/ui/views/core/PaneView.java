/*
 * Stand-in for the DVT view framework's pane view (the view that shows an analysis output as a chart or
 * table): a real workbench view, opened as "com.ti.dvt.ui.views.core.PaneView:<secondary id>", that shows
 * plainly what its pane is and whose data it holds (it draws no data), and puts the actions of the
 * DVTActionManager providers for its id, or for all views, on its toolbar and context menu.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.ui.views.DVTActionManager;
import com.ti.dvt.ui.views.IActionProvider;
import com.ti.dvt.ui.views.IPane;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * A view holding one pane (a GraphPane or TablePane, see ViewManager.setPaneKind) whose id is the view's
 * full id. Provider actions go before the view's own toggle action (id TOGGLE_ID) when a provider asks
 * for it, and are rebuilt when providers are registered or de-registered.
 */
public class PaneView extends ViewPart implements DVTActionManager.IActionProvidersListener {
	/** The view id declared in the stand-in bundle's plugin.xml. */
	public static final String ID = "com.ti.dvt.ui.views.core.PaneView"; //$NON-NLS-1$

	/** Id of the view's own toggle action, the anchor providers insert their actions before. */
	public static final String TOGGLE_ID = "com.ti.dvt.ui.view.ViewGroupToggleAction"; //$NON-NLS-1$

	private IPane m_pane;
	private Label m_label;
	private TableViewer m_viewer;
	private Action m_toggle;
	private Image m_titleImage;
	private final ArrayList<IContributionItem> m_toolBarItems = new ArrayList<IContributionItem>();
	private boolean m_disposed;
	private boolean m_dirty;
	private String m_dataName;
	private String m_activityName;

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		m_pane = ViewManager.createPane(getFullId());
	}

	/**
	 * "primary:secondary", or the primary id of a view opened without a secondary id.
	 */
	public String getFullId() {
		IViewSite site = getViewSite();
		return site.getSecondaryId() == null ? site.getId() : site.getId() + ":" + site.getSecondaryId(); //$NON-NLS-1$
	}

	public IPane getPane() {
		return m_pane;
	}

	/**
	 * Records that the view holds data of the activity (shown under name); dirty means the data is new.
	 * The view's title, description and table show it.
	 */
	public void setDirty(boolean dirty, IActivity activity, String name) {
		m_dirty = dirty;
		m_dataName = name;
		m_activityName = activity != null ? activity.getName() : null;
		showState();
		updateToolBar();
	}

	@Override
	public void createPartControl(Composite parent) {
		m_titleImage = ViewManager.getImageDesc(getFullId()).createImage();
		setTitleImage(m_titleImage);
		parent.setLayout(new GridLayout());
		m_label = new Label(parent, SWT.WRAP);
		m_label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		m_viewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION);
		m_viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		m_viewer.getTable().setHeaderVisible(true);
		m_viewer.setContentProvider(ArrayContentProvider.getInstance());
		String[] headers = { "Property", "Value" }; //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < headers.length; i++) {
			final int column = i;
			TableViewerColumn viewerColumn = new TableViewerColumn(m_viewer, SWT.LEFT);
			viewerColumn.getColumn().setText(headers[i]);
			viewerColumn.getColumn().setWidth(150 * (i + 1));
			viewerColumn.setLabelProvider(ColumnLabelProvider.createTextProvider(row -> ((String[]) row)[column]));
		}
		getSite().setSelectionProvider(m_viewer);

		// The view's own action: shows or hides the details table
		m_toggle = new Action("Show Pane Details", Action.AS_CHECK_BOX) { //$NON-NLS-1$
			@Override
			public void run() {
				((GridData) m_viewer.getTable().getLayoutData()).exclude = !isChecked();
				m_viewer.getTable().setVisible(isChecked());
				m_viewer.getTable().getParent().layout();
			}
		};
		m_toggle.setId(TOGGLE_ID);
		m_toggle.setChecked(true);
		m_toggle.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_DEF_VIEW));
		getViewSite().getActionBars().getToolBarManager().add(m_toggle);

		MenuManager contextMenu = new MenuManager();
		contextMenu.setRemoveAllWhenShown(true);
		contextMenu.addMenuListener(this::fillContextMenu);
		Menu menu = contextMenu.createContextMenu(parent);
		parent.setMenu(menu);
		m_label.setMenu(menu);
		m_viewer.getTable().setMenu(menu);

		DVTActionManager.getDefault().addActionProvidersListener(this);
		showState();
		updateToolBar();
	}

	@Override
	public void setFocus() {
		m_viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		m_disposed = true;
		DVTActionManager.getDefault().removeActionProvidersListener(this);
		super.dispose();
		if (m_titleImage != null) {
			m_titleImage.dispose();
		}
	}

	/**
	 * Rebuilds the toolbar, on the display thread, when the providers for this view change.
	 */
	public void actionProvidersChanged(String viewId) {
		Display display = PlatformUI.getWorkbench().getDisplay();
		if ((viewId == null || viewId.equals(getFullId())) && !display.isDisposed()) {
			display.asyncExec(this::updateToolBar);
		}
	}

	private boolean isShown() {
		return !m_disposed && m_viewer != null && !m_viewer.getControl().isDisposed();
	}

	private void showState() {
		if (!isShown()) {
			return;
		}
		String kind = m_pane instanceof GraphPane ? "Graph" : "Table"; //$NON-NLS-1$ //$NON-NLS-2$
		String title = getViewSite().getSecondaryId() != null ? getViewSite().getSecondaryId() : getViewSite().getRegisteredName();
		setPartName(m_dataName != null ? title + " - " + m_dataName : title); //$NON-NLS-1$
		setContentDescription(m_dataName != null ? kind + " pane: data of " + m_dataName + (m_dirty ? " (new data)" : "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				: kind + " pane: no data yet"); //$NON-NLS-1$
		m_label.setText(kind + " pane of " + getFullId() + " (a stand-in: it draws no data)"); //$NON-NLS-1$ //$NON-NLS-2$
		m_viewer.setInput(new String[][] { { "View", getFullId() }, { "Pane", kind }, //$NON-NLS-1$ //$NON-NLS-2$
				{ "Data of", m_dataName != null ? m_dataName : "" }, //$NON-NLS-1$ //$NON-NLS-2$
				{ "Activity", m_activityName != null ? m_activityName : "" }, //$NON-NLS-1$ //$NON-NLS-2$
				{ "Data", m_dataName == null ? "none" : m_dirty ? "new" : "up to date" } }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		m_label.getParent().layout();
	}

	private void updateToolBar() {
		if (!isShown()) {
			return;
		}
		IToolBarManager toolBar = getViewSite().getActionBars().getToolBarManager();
		// An action still given keeps its item: the workbench's toolbar renderer keys items by their action
		ArrayList<IContributionItem> old = new ArrayList<IContributionItem>(m_toolBarItems);
		m_toolBarItems.clear();
		for (IActionProvider provider : DVTActionManager.getDefault().findActionProviders(getFullId())) {
			if ((provider.getMenuType() & IActionProvider.TOOL_BAR_MENU) != 0) {
				ArrayList<IContributionItem> added = new ArrayList<IContributionItem>();
				for (IContributionItem item : items(actionsOf(provider))) {
					int index = old.indexOf(item);
					if (index >= 0) {
						m_toolBarItems.add(old.remove(index));
					} else {
						added.add(item);
					}
				}
				m_toolBarItems.addAll(place(toolBar, provider, added));
			}
		}
		for (IContributionItem item : old) {
			toolBar.remove(item);
			item.dispose();
		}
		toolBar.update(true);
		getViewSite().getActionBars().updateActionBars();
	}

	private void fillContextMenu(IMenuManager menu) {
		menu.add(m_toggle);
		for (IActionProvider provider : DVTActionManager.getDefault().findActionProviders(getFullId())) {
			if ((provider.getMenuType() & IActionProvider.CONTEXT_MENU) == 0) {
				continue;
			}
			List<IContributionItem> items = items(actionsOf(provider));
			String subMenuText = provider.getSubMenu();
			if (subMenuText == null || items.isEmpty()) {
				place(menu, provider, items);
				continue;
			}
			IMenuManager subMenu = menu.findMenuUsingPath(subMenuText);
			if (subMenu == null) {
				subMenu = new MenuManager(subMenuText, subMenuText);
				place(menu, provider, List.of(subMenu));
			}
			for (IContributionItem item : items) {
				subMenu.add(item);
			}
		}
	}

	/**
	 * The provider's actions for this view's pane; a provider that fails is logged and gives none.
	 */
	private Action[] actionsOf(IActionProvider provider) {
		try {
			return provider.getActions(m_pane);
		} catch (RuntimeException e) {
			Logger.error("Action provider " + provider.getProviderID() + " failed for " + getFullId(), e); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
	}

	private static List<IContributionItem> items(Action[] actions) {
		ArrayList<IContributionItem> items = new ArrayList<IContributionItem>();
		if (actions != null) {
			for (Action action : actions) {
				if (action != null) {
					items.add(new ActionContributionItem(action));
				}
			}
		}
		return items;
	}

	/**
	 * Adds the items, in order, before the provider's insert-before item or else after its insert-after
	 * item when the manager has it, else at the end.
	 */
	private static List<IContributionItem> place(IContributionManager manager, IActionProvider provider, List<IContributionItem> items) {
		String before = provider.getInsertBefore();
		String after = provider.getInsertAfter();
		if (before != null && manager.find(before) != null) {
			items.forEach(item -> manager.insertBefore(before, item));
		} else if (after != null && manager.find(after) != null) {
			for (int i = items.size(); --i >= 0;) {
				manager.insertAfter(after, items.get(i));
			}
		} else {
			items.forEach(manager::add);
		}
		return items;
	}
}
