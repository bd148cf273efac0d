package com.ti.dvt.control.gui.tests;

import static com.ti.dvt.control.gui.tests.UITestUtil.*;
import static org.junit.Assert.*;

import com.ti.dvt.analysis.framework.AnalysisFeature;
import com.ti.dvt.analysis.framework.AnalysisSession;
import com.ti.dvt.analysis.framework.AnalysisSolution;
import com.ti.dvt.control.engine.activities.Activity;
import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.activities.IActivityProvider;
import com.ti.dvt.control.engine.activities.Output;
import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.control.engine.sessions.SessionManager;
import com.ti.dvt.control.engine.types.ConfigAction;
import com.ti.dvt.control.engine.types.ConfigButton;
import com.ti.dvt.control.engine.types.ConfigWidget;
import com.ti.dvt.control.engine.types.ConfigWidgetContainer;
import com.ti.dvt.control.engine.types.Configure;
import com.ti.dvt.control.engine.types.Status;
import com.ti.dvt.control.gui.controls.AnalysisInfo;
import com.ti.dvt.control.gui.launches.OpenViewAction;
import com.ti.dvt.control.gui.launches.SessionActivityMenu;
import com.ti.dvt.control.gui.tools.ViewUtil;
import com.ti.dvt.control.gui.views.AnalysisDashboard;
import com.ti.dvt.ui.views.core.PaneView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.function.Supplier;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.FilteredTree;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 1-6: the Analysis Dashboard (rows, info pane, toolbar and its Add Activity wizard), the DVT
 * menu's session activities and the views pull-down, on activities built with the engine's API as a
 * use-case script builds them.
 */
public class DashboardJobTest {
	/**
	 * Output ids are the pane view's id plus a secondary id starting with "DJT": output(stats,
	 * "Stat Table") gives PaneView.ID + ":DJTStatTable", which viewOpen("StatTable") finds and
	 * cleanUp hides.
	 */
	private static final String PANE = PaneView.ID + ":DJT";
	private static final String TOP = "DJT Trace", CAPTURE = "DJT Capture", STATS = "DJT Statistics";
	private static final String TOOLBAR = "com.ti.dvt.control.gui.toolbars.SessionToolbarProvider.";

	/** What ran: the texts of pressed buttons, the analyses run, "joined" once a join run is done. */
	private final Vector<String> m_ran = new Vector<String>();
	private ArrayList<AnalysisSession> m_sessions;
	private AnalysisSession m_current;
	/**
	 * Volatile because the provider can read it on another thread; it is set only in the finally
	 * block, so the provider hands back the registered activity itself, not a fresh copy.
	 */
	private volatile boolean m_handBack;

	/** Makes a fresh activity for each session, as a use-case provider does; hands back the available one when asked to. */
	private final IActivityProvider m_provider = new IActivityProvider() {
		public void loadActivities() {
		}

		public IActivity createActivity(IActivity available) {
			// A fresh activity without a join run, so adding it from the wizard adds no analysis
			// feature and no "joined".
			return m_handBack ? available : build(false);
		}
	};

	@Before
	public void remember() {
		// Taken before each test, so cleanUp removes only sessions the test created and restores
		// the current one.
		m_sessions = SessionManager.get().getAnalysisSessions();
		m_current = SessionManager.get().getCurrent();
	}

	@After
	public void cleanUp() {
		// Dialogs a failed test left open are closed before their sessions are removed.
		for (Shell shell : dialogs()) ui(() -> shell.close());
		for (AnalysisSession session : SessionManager.get().getAnalysisSessions()) {
			if (!m_sessions.contains(session)) SessionManager.get().removeSession(session);
		}
		// Restored only when the old current session still exists.
		if (m_sessions.contains(m_current)) SessionManager.get().setCurrentSession(m_current);
		ui(() -> {
			IWorkbenchPage page = ViewUtil.getActivePage();
			for (IViewReference view : page.getViewReferences()) {
				String secondary = view.getSecondaryId();
				// Hides the dashboard and every DJT view, so each test starts with them closed.
				if (view.getId().equals(AnalysisDashboard.ID) || (secondary != null && secondary.startsWith("DJT"))) page.hideView(view);
			}
		});
	}

	/**
	 * Jobs 1 and 4: Show View opens the registered dashboard; its one name column lists each session
	 * with its activities (a top activity with one child and no output stands in by its child), their
	 * children and outputs (with the view's image); selecting a row shows its description or makes its
	 * session current; double-clicking an output opens its view, and only then does right-clicking it
	 * offer the view's context actions, which run; right-clicking another row then offers none.
	 */
	@Test
	public void dashboardListsSessionsAndOpensOutputs() {
		assertEquals("Analysis Dashboard", PlatformUI.getWorkbench().getViewRegistry().find(AnalysisDashboard.ID).getLabel());
		Activity top = join(), multi = new Activity("DJT Multi");
		multi.addChild(new Output("DJT Out", PANE + "Out"));
		multi.addChild(new Output("DJT Props", IPageLayout.ID_PROP_SHEET));
		ActivityManager.get().addActivity(null, multi);
		ActivityManager.get().addActivityToSession(multi);
		showDashboard();
		Tree tree = dashboard();
		String session = top.getSession().getFullName();
		// TOP is not listed: having one child and no output, it stands in by CAPTURE. "DJT Multi"
		// has two outputs, so it shows itself.
		waitEquals(Arrays.asList("DJT Multi", CAPTURE), () -> rows(tree, session));
		assertEquals(Arrays.asList("DJT Out", "DJT Props"), rows(tree, session, "DJT Multi"));
		assertEquals(Arrays.asList("DJT Log", "DJT Graph", "DJT Filter"), rows(tree, session, CAPTURE));
		assertEquals(Arrays.asList(STATS), rows(tree, session, CAPTURE, "DJT Log"));
		assertEquals(1, (int) ui(() -> tree.getColumnCount()));
		// Only outputs carry an image: the CAPTURE activity and the Filter activity have none, the
		// Log output has one.
		assertEquals(Arrays.asList(false, true, false), ui(() -> Arrays.asList(row(tree, session, CAPTURE).getImage() != null,
				row(tree, session, CAPTURE, "DJT Log").getImage() != null, row(tree, session, CAPTURE, "DJT Filter").getImage() != null)));
		Image logImage = ui(() -> row(tree, session, CAPTURE, "DJT Log").getImage());
		int sessions = ui(() -> tree.getItemCount());
		// A new session forces a dashboard refresh; the image must survive it.
		SessionManager.get().createSystemSession();
		waitEquals(sessions + 1, () -> ui(() -> tree.getItemCount()));
		assertSame("the image is made once, not on each refresh", logImage, ui(() -> row(tree, session, CAPTURE, "DJT Log").getImage()));

		// The info pane follows the selection; a session row makes its session current
		AnalysisInfo info = find(ViewUtil.getActiveWindow().getShell(), AnalysisInfo.class, i -> true).get(0);
		Label label = find(info, Label.class, l -> true).get(0);
		ui(() -> select(tree, row(tree, session, CAPTURE)));
		waitEquals(top.getChildren().get(0).getDescription(), () -> ui(() -> label.getText()));
		// Cleared first, so the assertion below shows the row selection made the session current.
		SessionManager.get().setCurrentSession(null);
		ui(() -> select(tree, row(tree, session)));
		assertSame(top.getSession(), SessionManager.get().getCurrent());
		waitEquals("", () -> ui(() -> label.getText()));

		// Right-click offers nothing while the output's view is closed; double-click opens it
		ui(() -> mouse(tree, row(tree, session, CAPTURE, "DJT Log"), SWT.MenuDetect, 3));
		assertNull(ui(() -> tree.getMenu()));
		ui(() -> mouse(tree, row(tree, session, CAPTURE, "DJT Log"), SWT.MouseDoubleClick, 1));
		assertTrue(viewOpen("Log"));
		// The opened view takes the front, so the dashboard is shown again before the next
		// right-click.
		showDashboard();
		ui(() -> mouse(tree, row(tree, session, CAPTURE, "DJT Log"), SWT.MenuDetect, 3));
		Menu menu = ui(() -> tree.getMenu());
		assertNotNull("no context menu on an open output", menu);
		assertEquals(Arrays.asList("Analyze"), texts(menu));
		Menu analyze = open(menu, "Analyze");
		assertEquals(Arrays.asList(STATS), texts(analyze));
		click(analyze, STATS);
		waitUntil("the analysis", () -> m_ran.contains(STATS));
		// Other rows then show no menu, not the one left by the click before
		for (String[] path : new String[][] { { session }, { session, CAPTURE }, { session, CAPTURE, "DJT Graph" } }) {
			// A right-click on the open output first leaves a menu set, so each other row must
			// clear it, not keep it.
			ui(() -> mouse(tree, row(tree, session, CAPTURE, "DJT Log"), SWT.MenuDetect, 3));
			ui(() -> mouse(tree, row(tree, path), SWT.MenuDetect, 3));
			assertNull(Arrays.toString(path), ui(() -> tree.getMenu()));
		}
		// An output whose open view is not a pane view offers no menu either
		IViewPart props = ui(() -> ViewUtil.showView(IPageLayout.ID_PROP_SHEET));
		showDashboard();
		try {
			for (String[] path : new String[][] { { session, CAPTURE, "DJT Log" }, { session, "DJT Multi", "DJT Props" } }) {
				ui(() -> tree.showItem(row(tree, path)));
				// Scrolling must settle before the row's bounds are read for the click point.
				sleep(300); // scrolled
				ui(() -> mouse(tree, row(tree, path), SWT.MenuDetect, 3));
				// Reference comparison is enough, since both arrays hold the same CAPTURE
				// constant. Only the log's view is a pane view, so only its row gets a menu; the
				// property sheet gets none.
				assertEquals(Arrays.toString(path), path[1] == CAPTURE, ui(() -> tree.getMenu() != null));
			}
		} finally {
			ui(() -> ViewUtil.getActivePage().hideView(props));
		}
	}

	/**
	 * Jobs 2 and 3 through the dashboard's toolbar: Add Activity's wizard filters the activity tree,
	 * shows the selected activity's description and enables Finish only then; its session bar creates
	 * sessions (made current) and switches the current one; Finish adds a fresh instance to the current
	 * session. Remove takes out the session or the activity of the selected row.
	 */
	@Test
	public void toolbarAddsAndRemovesActivitiesAndSessions() throws Exception {
		Activity available = new Activity(TOP);
		available.setDescription("The test's trace, to add.");
		ActivityManager.get().addActivity(m_provider, available);
		IViewPart part = showDashboard();
		IToolBarManager toolBar = ((IViewSite) part.getSite()).getActionBars().getToolBarManager();
		IAction add = ((ActionContributionItem) toolBar.find(TOOLBAR + "AddActivity")).getAction();
		IAction remove = ((ActionContributionItem) toolBar.find(TOOLBAR + "Remove")).getAction();
		try {
			// The action keeps running until the wizard's dialog closes, so it is started
			// asynchronously; wizard.get() waits for that return after Finish.
			FutureTask<Object> wizard = async(() -> ui(() -> { add.runWithEvent(new Event()); return null; }));
			Shell shell = waitForShell("Add Activity");
			Button finish = find(shell, Button.class, b -> "&Finish".equals(b.getText())).get(0);
			assertFalse(ui(() -> finish.getEnabled()));

			// The session bar: two new sessions, each current, then the first chosen again
			Combo combo = find(shell, Combo.class, c -> true).get(0);
			AnalysisSession first = newSession(shell, combo), second = newSession(shell, combo);
			ui(() -> {
				combo.select(combo.indexOf(first.getFullName()));
				// select() sends no Selection event, so the session bar hears of the change only
				// through this notify.
				UITestUtil.notify(combo, SWT.Selection);
			});
			assertSame(first, SessionManager.get().getCurrent());

			// The filtered tree, the description of the selection, Finish
			FilteredTree filtered = find(shell, FilteredTree.class, f -> true).get(0);
			Tree activities = ui(() -> filtered.getViewer().getTree());
			ui(() -> filtered.getFilterControl().setText(TOP));
			// The filtered tree refilters after a delay, so this polls.
			waitEquals(Arrays.asList(TOP), () -> ui(() -> texts(activities.getItems())));
			ui(() -> select(activities, activities.getItem(0)));
			Label label = find(find(shell, AnalysisInfo.class, i -> true).get(0), Label.class, l -> true).get(0);
			waitEquals(available.getDescription(), () -> ui(() -> label.getText()));
			waitUntil("Finish enabled", () -> ui(() -> finish.getEnabled()));
			press(shell, "&Finish");
			wizard.get();
			TreeSet<IActivity> added = ActivityManager.get().getSessionActivities(first);
			assertEquals(1, added.size());
			// Finish adds the provider's new instance, not the registered one.
			assertNotSame(available, added.first());
			assertEquals(TOP, added.first().getName());
			assertTrue(ActivityManager.get().getSessionActivities(second).isEmpty());

			// Remove: the selected session row's session, then the selected activity row's activity
			Tree tree = dashboard();
			waitEquals(Arrays.asList(CAPTURE), () -> rows(tree, first.getFullName()));
			ui(() -> select(tree, row(tree, second.getFullName())));
			assertSame(second, SessionManager.get().getCurrent());
			ui(() -> remove.runWithEvent(new Event()));
			assertFalse(SessionManager.get().getAnalysisSessions().contains(second));
			ui(() -> select(tree, row(tree, first.getFullName(), CAPTURE)));
			ui(() -> remove.runWithEvent(new Event()));
			assertTrue(ActivityManager.get().getSessionActivities(first).isEmpty());
			// Removing a session's last activity keeps the session.
			assertTrue(SessionManager.get().getAnalysisSessions().contains(first));
			waitEquals(Collections.emptyList(), () -> rows(tree, first.getFullName()));
		} finally {
			// The available activity leaves the engine with a session
			m_handBack = true;
			ActivityManager.get().addActivityToSession(available);
			available.removeFromSession();
		}
	}

	/**
	 * The DVT menu lists a session activity by its child; the child's menu holds "New Analysis"
	 * with the Analyze items, its status and configure buttons (disabled ones disabled, nested menus,
	 * separators), its child activities and the views its log's analysis names in dvt.views, in that
	 * order; each entry runs; showing the menus again lists the same.
	 */
	@Test
	public void dvtMenuListsSessionActivities() {
		join();
		Menu dvt = ui(() -> {
			for (MenuItem item : ViewUtil.getActiveWindow().getShell().getMenuBar().getItems()) {
				if (item.getText().replace("&", "").equals("DVT")) return item.getMenu();
			}
			return null;
		});
		assertNotNull("no DVT menu", dvt);
		// The null widget in the Configure menu shows as the separator between Ask and More.
		List<String> entries = Arrays.asList("New Analysis", "-", "Start", "Off", "-", "Ask", "-", "More", "-", "DJT Filter", "-",
				STATS + " Views");
		// Shown twice: the second pass proves showing the menus again lists no duplicates. Only
		// the first pass clicks.
		for (int shown = 0; shown < 2; shown++) {
			ui(() -> UITestUtil.notify(dvt, SWT.Show));
			List<String> items = texts(dvt);
			// The top activity stands in by its child, so CAPTURE appears once and TOP not at all.
			assertEquals(items.toString(), 1, Collections.frequency(items, CAPTURE));
			assertFalse(items.contains(TOP));
			Menu capture = open(dvt, CAPTURE);
			assertEquals(entries, texts(capture));
			if (shown == 0) {
				assertFalse(ui(() -> item(capture, "Off").getEnabled()));
				click(capture, "Start");
				for (String[] sub : new String[][] { { "More", "Deep" }, { "DJT Filter", "Edit" }, { "New Analysis", STATS } }) {
					Menu menu = open(capture, sub[0]);
					assertEquals(Arrays.asList(sub[1]), texts(menu));
					click(menu, sub[1]);
					hide(menu);
				}
				Menu views = open(capture, STATS + " Views");
				assertEquals(Arrays.asList("DJT Stat Table", "DJT Stat Graph"), texts(views));
				click(views, "DJT Stat Table");
				hide(views);
				// The runs can finish later than the clicks, so this polls.
				waitUntil("the runs", () -> m_ran.containsAll(Arrays.asList("Start", "Deep", "Edit", STATS)));
				assertTrue(viewOpen("StatTable"));
				// The same menu shown again; its menu creator asked again for the same parent builds the same
				hide(capture);
				assertEquals(entries, texts(open(dvt, CAPTURE)));
				Menu own = ui(() -> new Menu(ViewUtil.getActiveWindow().getShell(), SWT.POP_UP));
				ui(() -> new SessionActivityMenu().fill(own, -1));
				IMenuCreator creator = ui(() -> ((ActionContributionItem) item(own, CAPTURE).getData()).getAction().getMenuCreator());
				// Asking the same creator twice for the same parent must give the same entries,
				// not doubled ones.
				for (int i = 0; i < 2; i++) assertEquals(entries, texts(ui(() -> creator.getMenu(own))));
				ui(() -> own.dispose());
			}
			hide(capture);
			hide(dvt);
		}
	}

	/**
	 * The views pull-down lists each session activity's outputs (by name) under the activity,
	 * its analyses' outputs under "activity's output->analysis"; an entry opens its view; an activity
	 * that leaves its session leaves the menu.
	 */
	@Test
	public void viewsPullDownListsOutputsByActivity() {
		Activity top = join();
		OpenViewAction pullDown = new OpenViewAction();
		Menu parent = ui(() -> new Menu(ViewUtil.getActiveWindow().getShell(), SWT.POP_UP));
		try {
			ui(() -> pullDown.init(ViewUtil.getActiveWindow()));
			Menu menu = ui(() -> pullDown.getMenu(parent));
			Menu capture = ui(() -> item(menu, CAPTURE).getMenu());
			// The analysis entry comes first; outputs are listed by name, Graph before Log, though
			// the log was added first.
			assertEquals(Arrays.asList("DJT Log->" + STATS, "DJT Graph", "DJT Log"), texts(capture));
			// All three of the analysis's outputs are listed here, not only the two named in
			// dvt.views.
			assertEquals(Arrays.asList("DJT Stat Graph", "DJT Stat Raw", "DJT Stat Table"),
					texts(ui(() -> item(capture, "DJT Log->" + STATS).getMenu())));
			assertNotNull(ui(() -> item(capture, "DJT Log").getImage()));
			click(capture, "DJT Log");
			assertTrue(viewOpen("Log"));
			top.removeFromSession();
			// A new getMenu call reflects the removal.
			assertFalse(texts(ui(() -> pullDown.getMenu(parent))).contains(CAPTURE));
		} finally {
			ui(() -> {
				pullDown.dispose();
				parent.dispose();
			});
		}
	}

	/**
	 * A top activity as a use-case script builds one: its one child CAPTURE has a log and a graph
	 * output (the log's analysis names two of its three views in dvt.views), a status with an enabled
	 * and a disabled button, a configure menu with a separator and a nested menu, and a child activity.
	 * With analyze, joining a session adds an analysis feature and an "Analyze" action for the log.
	 */
	private Activity build(boolean analyze) {
		Activity top = new Activity(TOP), capture = new Activity(CAPTURE), stats = new Activity(STATS), filter = new Activity("DJT Filter");
		top.setDescription("The test's trace.");
		capture.setDescription("Records of every core.");
		top.addChild(capture);
		Output log = output(capture, "Log");
		output(capture, "Graph");
		capture.addChild(filter);
		log.addChild(stats);
		// Names two of the analysis's three outputs; only these appear under "DJT Statistics
		// Views".
		stats.setProperty("dvt.views", "DJT Stat Table,DJT Stat Graph");
		for (String name : new String[] { "Stat Graph", "Stat Raw", "Stat Table" }) output(stats, name);
		Status status = new Status("Capture");
		ConfigButton off = button("Off");
		off.setEnabled(false);
		capture.addStatus(add(status, button("Start"), off));
		Configure more = add(new Configure("More"), button("Deep"));
		// null is passed through add unchanged and shows as a separator.
		capture.addConfigure(add(new Configure("Configure"), button("Ask"), null, more));
		filter.addConfigure(add(new Configure("Filter"), button("Edit")));
		if (analyze) top.addJoinRun(() -> {
			AnalysisFeature feature = new AnalysisFeature(new AnalysisSolution(top.getSession(), null));
			feature.addView(log.getName(), log.getOutputID());
			ConfigAction action = new ConfigAction("Analyze", capture), item = new ConfigAction(STATS, stats);
			action.setAnalysisFeature(feature);
			action.setView(log.getName());
			item.addRun(() -> m_ran.add(STATS));
			action.addSubMenu(item);
			try {
				action.execute();
			} catch (ControlEngine.ControlEngineException e) {
				// The join run cannot throw the checked engine exception, so it is wrapped.
				throw new IllegalStateException(e);
			}
			// Added last, so join() waiting on it sees the whole run done. JUnit makes a fresh
			// test instance per test, so "joined" from another test never counts.
			m_ran.add("joined");
		});
		return top;
	}

	private static Output output(Activity parent, String name) {
		Output output = new Output("DJT " + name, PANE + name.replace(" ", ""));
		parent.addChild(output);
		return output;
	}

	private ConfigButton button(String text) {
		ConfigButton button = new ConfigButton();
		button.setText(text);
		// Each press records the button's text in m_ran.
		button.addRun(() -> m_ran.add(text));
		return button;
	}

	/**
	 * Widgets are added in argument order; a null widget is passed on unchecked.
	 */
	private static <T extends ConfigWidgetContainer> T add(T menu, ConfigWidget... widgets) {
		for (ConfigWidget widget : widgets) menu.addWidget(widget);
		return menu;
	}

	/** A new current session holding a new test activity whose join run is done. */
	private Activity join() {
		// The new session is made current before the activity is added to a session.
		SessionManager.get().setCurrentSession(SessionManager.get().createSystemSession());
		Activity top = build(true);
		ActivityManager.get().addActivity(null, top);
		ActivityManager.get().addActivityToSession(top);
		waitUntil("the join run", () -> m_ran.contains("joined"));
		return top;
	}

	/** Presses New Analysis Session in the wizard's session bar; returns the new session, which must be current and shown. */
	private static AnalysisSession newSession(Shell shell, Combo combo) {
		// Taken before the press, to prove the session that becomes current is new.
		ArrayList<AnalysisSession> before = SessionManager.get().getAnalysisSessions();
		ui(() -> {
			for (ToolBar toolBar : find(shell, ToolBar.class, t -> true)) {
				for (ToolItem item : toolBar.getItems()) {
					// All toolbars in the dialog are searched; the button is matched by its
					// action's id, not by position.
					if (item.getData() instanceof ActionContributionItem
							&& ((ActionContributionItem) item.getData()).getAction().getId().equals(TOOLBAR + "NewSession")) UITestUtil.notify(item, SWT.Selection);
				}
			}
		});
		AnalysisSession session = SessionManager.get().getCurrent();
		assertFalse("no new current session", before.contains(session));
		waitEquals(session.getFullName(), () -> ui(() -> combo.getText()));
		return session;
	}

	private static IViewPart showDashboard() {
		return ui(() -> {
			try {
				return ViewUtil.getActivePage().showView(AnalysisDashboard.ID);
			} catch (PartInitException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** The dashboard's tree: beside its info pane. */
	private static Tree dashboard() {
		AnalysisInfo info = find(ViewUtil.getActiveWindow().getShell(), AnalysisInfo.class, i -> true).get(0);
		// The tree shares the info pane's grandparent.
		return find(ui(() -> info.getParent().getParent()), Tree.class, t -> true).get(0);
	}

	private static boolean viewOpen(String name) {
		return ui(() -> ViewUtil.getActivePage().findViewReference(PaneView.ID, "DJT" + name) != null);
	}

	/** The row at the path of names, its ancestors expanded as a user does; null when there is none. Display thread. */
	private static TreeItem row(Tree tree, String... path) {
		TreeItem[] items = tree.getItems();
		TreeItem found = null;
		for (String name : path) {
			found = null;
			// The last row with the name wins when names repeat.
			for (TreeItem item : items) {
				if (name.equals(item.getText())) found = item;
			}
			if (found == null) return null;
			Event event = new Event();
			event.item = found;
			// setExpanded sends no Expand event, so it is sent here first to let the tree fill the
			// child rows.
			tree.notifyListeners(SWT.Expand, event);
			found.setExpanded(true);
			items = found.getItems();
		}
		return found;
	}

	/** The names of the row's child rows; null when there is no such row. */
	private static List<String> rows(Tree tree, String... path) {
		return ui(() -> {
			TreeItem row = row(tree, path);
			// A null result never equals an expected list, so waitEquals keeps polling until the
			// row appears.
			return row != null ? texts(row.getItems()) : null;
		});
	}

	private static void select(Tree tree, TreeItem item) {
		// setSelection sends no Selection event, so one is sent by hand.
		tree.setSelection(item);
		Event event = new Event();
		event.item = item;
		tree.notifyListeners(SWT.Selection, event);
	}

	/** A mouse event on the middle of the row, as a click there gives (MenuDetect: in display coordinates, as SWT sends it). */
	private static void mouse(Tree tree, TreeItem item, int type, int button) {
		// The row is scrolled into view so its bounds give a point inside the tree.
		tree.showItem(item);
		Rectangle bounds = item.getBounds();
		Event event = new Event();
		Point point = new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
		if (type == SWT.MenuDetect) point = tree.toDisplay(point);
		event.x = point.x;
		event.y = point.y;
		event.button = button;
		tree.notifyListeners(type, event);
	}

	/** Item texts, "-" for a separator. */
	private static List<String> texts(Item[] items) {
		ArrayList<String> texts = new ArrayList<String>();
		// A separator item is recognised by its style bit, not its text.
		for (Item item : items) texts.add((item.getStyle() & SWT.SEPARATOR) != 0 ? "-" : item.getText());
		return texts;
	}

	private static List<String> texts(Menu menu) {
		return ui(() -> texts(menu.getItems()));
	}

	private static MenuItem item(Menu menu, String text) {
		for (MenuItem item : menu.getItems()) {
			if (text.equals(item.getText())) return item;
		}
		throw new IllegalArgumentException("no menu item " + text + " in " + texts(menu.getItems()));
	}

	/** Shows the sub-menu of the item, as hovering over it does. Display thread: failures are runtime exceptions. */
	private static Menu open(Menu menu, String text) {
		return ui(() -> {
			Menu sub = item(menu, text).getMenu();
			if (sub == null) throw new IllegalArgumentException(text + " has no menu");
			UITestUtil.notify(sub, SWT.Show);
			return sub;
		});
	}

	private static void hide(Menu menu) {
		ui(() -> {
			if (!menu.isDisposed()) UITestUtil.notify(menu, SWT.Hide);
		});
		ui(() -> { }); // the menu's hide work runs
	}

	private static void click(Menu menu, String text) {
		ui(() -> UITestUtil.notify(item(menu, text), SWT.Selection));
	}

	/** Waits until actual gives expected, else fails showing both. */
	private static void waitEquals(Object expected, Supplier<Object> actual) {
		// Polls every 50 ms until TIMEOUT; the final assert reads actual once more and shows both
		// values. Expected must not be null.
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!expected.equals(actual.get()) && System.currentTimeMillis() < end) sleep(50);
		assertEquals(expected, actual.get());
	}
}
