/*
 * Tests that engine statements, run from a test thread, open and drive the plug-in's UI and report
 * the expected results. Most tests start a statement's execute() on a background future through
 * async and wait for the shell or GTK chooser it opens. They act on that UI inside ui() on the
 * display thread, then join the future within UITestUtil.TIMEOUT and check the statement's result
 * or exception. sessionActivity sets m_session, m_previous and m_feature, and cleanUp undoes them
 * after every test, along with leftover choosers, dialogs and "Stmt" pane views.
 */
package com.ti.dvt.control.gui.tests;

import static com.ti.dvt.control.gui.tests.UITestUtil.alone;
import static com.ti.dvt.control.gui.tests.UITestUtil.async;
import static com.ti.dvt.control.gui.tests.UITestUtil.fileChooser;
import static com.ti.dvt.control.gui.tests.UITestUtil.dialogs;
import static com.ti.dvt.control.gui.tests.UITestUtil.display;
import static com.ti.dvt.control.gui.tests.UITestUtil.find;
import static com.ti.dvt.control.gui.tests.UITestUtil.press;
import static com.ti.dvt.control.gui.tests.UITestUtil.sleep;
import static com.ti.dvt.control.gui.tests.UITestUtil.ui;
import static com.ti.dvt.control.gui.tests.UITestUtil.waitForChooser;
import static com.ti.dvt.control.gui.tests.UITestUtil.waitForShell;
import static com.ti.dvt.control.gui.tests.UITestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ti.dvt.analysis.framework.AnalysisFeature;
import com.ti.dvt.analysis.framework.AnalysisSession;
import com.ti.dvt.analysis.framework.AnalysisSolution;
import com.ti.dvt.control.engine.activities.Activity;
import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.activities.IActivityProvider;
import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.control.engine.sessions.SessionManager;
import com.ti.dvt.control.engine.types.ConfigAction;
import com.ti.dvt.control.engine.types.ConfigButton;
import com.ti.dvt.control.engine.types.ConfigFile;
import com.ti.dvt.control.engine.types.ConfigMessage;
import com.ti.dvt.control.engine.types.ConfigProgress;
import com.ti.dvt.control.engine.types.ConfigShell;
import com.ti.dvt.control.engine.types.Status;
import com.ti.dvt.control.engine.types.SyncExec;
import com.ti.dvt.control.engine.types.ViewPropertyTask;
import com.ti.dvt.control.engine.types.ViewTask;
import com.ti.dvt.control.gui.tools.ViewUtil;
import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.ui.views.ViewInfo;
import com.ti.dvt.ui.views.core.PaneProp;
import com.ti.dvt.ui.views.core.PaneView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.After;
import org.junit.Test;

/**
 * Engine statements executed from a test thread reach the handlers the plug-in registered:
 * message, file choice, progress, custom shell, start-up progress, sync exec, view show/hide with the
 * activity's status buttons, view properties, and view actions removed when their activity leaves.
 */
public class StatementJobTest {
	/**
	 * Prefix of a pane view's full id, which is then followed by the secondary id: PANE +
	 * "StmtLog" is the view that view("StmtLog") looks up and the id an action's getOutputID
	 * reports.
	 */
	private static final String PANE = PaneView.ID + ":"; //$NON-NLS-1$
	/**
	 * Title of the shell shown by both the progress statement and the start-up initialize;
	 * waitForShell finds it by this title.
	 */
	private static final String PROGRESS = "Progress Information"; //$NON-NLS-1$

	/**
	 * Set only by sessionActivity; while it stays null, cleanUp leaves the session manager
	 * untouched.
	 */
	private AnalysisSession m_session;
	/**
	 * The session that was current before sessionActivity replaced it, restored by cleanUp.
	 */
	private AnalysisSession m_previous;
	/**
	 * Maps view names such as "Stmt Log" to pane view ids for view tasks and actions; set by
	 * sessionActivity.
	 */
	private AnalysisFeature m_feature;

	/** The custom shell's page: a text whose content Save returns. */
	public static class Page extends Composite {
		private final Text m_text;

		public Page(Composite parent) {
			super(parent, SWT.NONE);
			// FillLayout lets the single text fill the whole page.
			setLayout(new FillLayout());
			m_text = new Text(this, SWT.BORDER);
		}

		/**
		 * ConfigShell is given this method's name, and the test expects its return value from
		 * getResult after Save is pressed.
		 */
		public String save() {
			return m_text.getText();
		}
	}

	@After
	public void cleanUp() {
		// fileChooser() returns 0 when no GTK chooser is open, so the close below is skipped then.
		long chooser = fileChooser();
		// GTK signal names are C strings, hence the trailing NUL; emitting "close" dismisses the
		// chooser the way a user's close would.
		if (chooser != 0) ui(() -> { OS.g_signal_emit_by_name(chooser, "close\0".getBytes()); }); //$NON-NLS-1$
		for (Shell shell : dialogs()) ui(() -> { shell.close(); });
		ui(() -> {
			for (IViewReference view : page().getViewReferences()) {
				// Only pane views whose secondary id starts with "Stmt" are hidden, so other open
				// views stay as they were.
				if (PaneView.ID.equals(view.getId()) && view.getSecondaryId().startsWith("Stmt")) page().hideView(view); //$NON-NLS-1$
			}
		});
		if (m_session != null) {
			SessionManager.get().removeSession(m_session);
			SessionManager.get().setCurrentSession(m_previous);
		}
	}

	@Test
	public void messageResultIsTheButtonPressed() throws Exception {
		ConfigMessage message = new ConfigMessage("Stmt Message", "Keep the records?"); //$NON-NLS-1$ //$NON-NLS-2$
		message.setButtons(new String[] { "Yes", "No" }); //$NON-NLS-1$ //$NON-NLS-2$
		// execute() runs on a background future while this thread finds the dialog and presses its
		// button through ui().
		FutureTask<Void> done = async(() -> { message.execute(); return null; });
		Shell shell = waitForShell("Stmt Message"); //$NON-NLS-1$
		press(shell, "No"); //$NON-NLS-1$
		done.get(UITestUtil.TIMEOUT, TimeUnit.MILLISECONDS);
		assertEquals(1, message.getResult());

		// closed without a button
		done = async(() -> { message.execute(); return null; });
		Shell again = waitForShell("Stmt Message"); //$NON-NLS-1$
		ui(() -> { again.close(); });
		done.get(UITestUtil.TIMEOUT, TimeUnit.MILLISECONDS);
		assertEquals(-1, message.getResult());
	}

	@Test
	public void syncExecRunsTheWorkOnceOnTheDisplayThread() throws Exception {
		ArrayList<Thread> threads = new ArrayList<Thread>();
		// Executed directly on the test thread; the list must end with exactly one entry, the
		// display's thread.
		new SyncExec(() -> threads.add(Thread.currentThread())).execute();
		assertEquals(Collections.singletonList(display().getThread()), threads);
	}

	/**
	 * SWT's FileDialog is GTK's native file chooser, no SWT shell: the test finds its window through GTK
	 * and presses its default button (Open) or closes it, as a user would.
	 */
	@Test
	public void fileChosenCancelledOrNotFound() throws Exception {
		// The second file is made with true and is later expected to be no regular file; both
		// files and their parent directories are deleted in the finally block.
		File file = alone("chosen.txt", false), pipe = alone("pipe.txt", true); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			ConfigFile choice = new ConfigFile("Stmt Open"); //$NON-NLS-1$
			choice.setFile(file);
			FutureTask<Void> done = async(() -> { choice.execute(); return null; });
			// Returns the native handle of the chooser that has preselected this file, which the
			// GTK calls below take on the display thread.
			long chooser = waitForChooser(file);
			// Activating the default button confirms the preselected file, as pressing Open would.
			ui(() -> { GTK3.gtk_window_activate_default(chooser); });
			done.get(UITestUtil.TIMEOUT, TimeUnit.MILLISECONDS);
			assertTrue(choice.getFinished());
			assertEquals(file, choice.getFile());

			// cancelled: no longer finished
			done = async(() -> { choice.execute(); return null; });
			long cancelled = waitForChooser(file);
			// Closing cancels, and getFinished turns false even though the previous run on the
			// same statement had finished.
			ui(() -> { OS.g_signal_emit_by_name(cancelled, "close\0".getBytes()); }); //$NON-NLS-1$
			done.get(UITestUtil.TIMEOUT, TimeUnit.MILLISECONDS);
			assertFalse(choice.getFinished());

			// the chosen path is no regular file
			ConfigFile notFound = new ConfigFile("Stmt Open"); //$NON-NLS-1$
			notFound.setFile(pipe);
			// A separate statement points at the pipe, so its finished flag is not carried over
			// from the runs above.
			FutureTask<Void> failed = async(() -> { notFound.execute(); return null; });
			long piped = waitForChooser(pipe);
			ui(() -> { GTK3.gtk_window_activate_default(piped); });
			try {
				// The ControlEngineException thrown inside execute() reaches this thread wrapped
				// in FutureTask's ExecutionException.
				failed.get(UITestUtil.TIMEOUT, TimeUnit.MILLISECONDS);
				fail("a path that is no file must fail"); //$NON-NLS-1$
			} catch (ExecutionException e) {
				assertTrue(e.getCause() instanceof ControlEngine.ControlEngineException);
				assertEquals("File not found.", e.getCause().getMessage()); //$NON-NLS-1$
			}
			assertFalse(notFound.getFinished());
		} finally {
			// The file goes before its directory, because File.delete removes a directory only
			// when it is empty.
			for (File made : new File[] { file, pipe }) {
				made.delete();
				made.getParentFile().delete();
			}
		}
	}

	@Test
	public void progressShownUntilTheWorkIsDone() throws Exception {
		ConfigProgress progress = new ConfigProgress("Stmt Progress"); //$NON-NLS-1$
		// Each run sees the units left, counting down while the runs run
		List<Integer> left = Collections.synchronizedList(new ArrayList<Integer>());
		// Three runs of at least 700 ms each keep the work going for about 2.1 s while the shell
		// and its label are checked; they record 3, 2 and 1.
		for (int i = 0; i < 3; i++) progress.addRun(() -> { sleep(700); left.add(progress.getProgress()); });
		FutureTask<Void> executed = async(() -> { progress.execute(); return null; });
		Shell shell = waitForShell(PROGRESS);
		// The shell is found by its title; its label must then show the statement's own text.
		waitUntil("the progress text", () -> !find(shell, Label.class, l -> "Stmt Progress".equals(l.getText())).isEmpty()); //$NON-NLS-1$
		executed.get(UITestUtil.TIMEOUT, TimeUnit.MILLISECONDS);
		assertEquals(Arrays.asList(3, 2, 1), left);
		assertEquals(0, progress.getProgress());
		// The progress shell must be disposed once execute() has returned; isDisposed is read on
		// the display thread.
		assertTrue(ui(() -> shell.isDisposed()));
	}

	/**
	 * A provider still loading counts as adding activities (with those it announced): the start-up
	 * progress stays until it is done. It adds none, as an available activity cannot be taken away again.
	 */
	@Test
	public void startUpProgressShownWhileActivitiesAreBeingAdded() throws Exception {
		// Holds loadActivities open until the test has seen the start-up progress stay up.
		CountDownLatch loaded = new CountDownLatch(1);
		IActivityProvider provider = new IActivityProvider() {
			public void loadActivities() {
				// Announces one activity, so the manager counts this provider as still adding
				// while it waits on the latch.
				ActivityManager.get().announceActivities(this, 1);
				try { loaded.await(); } catch (InterruptedException e) { }
			}

			public IActivity createActivity(IActivity available) {
				return available;
			}
		};
		ControlEngine.get().addActivityProvider(provider);
		try {
			FutureTask<Void> started = async(() -> { new ControlEngine.ControlEngineInitialize().execute(); return null; });
			Shell shell = waitForShell(PROGRESS);
			waitUntil("the discovery text", () -> !find(shell, Label.class, l -> l.getText().startsWith("Discovering Analysis Activities")).isEmpty()); //$NON-NLS-1$
			// After this wait, the initialize must still be blocked and its progress shell still
			// open.
			sleep(3000); // longer than the handler's poll
			assertFalse(started.isDone());
			assertFalse(ui(() -> shell.isDisposed()));
			loaded.countDown();
			started.get(UITestUtil.TIMEOUT, TimeUnit.MILLISECONDS);
			// Once the provider returns, no activity counts as adding and the shell is gone.
			assertEquals(0, ActivityManager.get().numActivitiesAdding());
			assertTrue(ui(() -> shell.isDisposed()));
		} finally {
			loaded.countDown();
			// Removed through the field directly, so no later initialize reaches this provider.
			ControlEngine.get().m_activityProviders.remove(provider);
		}
	}

	/** The shell's class is loaded through the Ant class loader (see fragment.xml). */
	@Test
	public void customShellSaveReturnsTheMethodsResult() throws Exception {
		// Title, the page's class name and the name of the page method whose return value becomes
		// the result.
		ConfigShell config = new ConfigShell("Stmt Shell", Page.class.getName(), "save"); //$NON-NLS-1$ //$NON-NLS-2$
		FutureTask<Void> done = async(() -> { config.execute(); return null; });
		Shell shell = waitForShell("Stmt Shell"); //$NON-NLS-1$
		// Page holds a single Text, so the first match is its text.
		Text text = find(shell, Text.class, t -> true).get(0);
		ui(() -> { text.setText("saved text"); }); //$NON-NLS-1$
		press(shell, "Save"); //$NON-NLS-1$
		done.get(UITestUtil.TIMEOUT, TimeUnit.MILLISECONDS);
		assertEquals("saved text", config.getResult()); //$NON-NLS-1$
	}

	@Test
	public void viewShownAndHiddenByNameWithTheStatusButtons() throws Exception {
		Activity activity = sessionActivity();
		CountDownLatch pressed = new CountDownLatch(1);
		ConfigButton button = new ConfigButton();
		button.setText("Stmt Status"); //$NON-NLS-1$
		button.addRun(pressed::countDown);
		Status status = new Status("Stmt"); //$NON-NLS-1$
		status.addWidget(button);
		// The status's button belongs to the activity and must appear in the toolbar of the
		// activity's view.
		activity.addStatus(status);

		// "Stmt Log" is resolved through m_feature to PANE + "StmtLog".
		ViewTask show = new ViewTask(activity, "Stmt Log"); //$NON-NLS-1$
		show.setAnalysisFeature(m_feature);
		show.execute();
		PaneView view = view("StmtLog"); //$NON-NLS-1$
		assertNotNull("view shown", view); //$NON-NLS-1$
		// The part name is the secondary id, then " - ", then the activity's name.
		assertEquals("shows the activity's data", "StmtLog - Stmt Activity", ui(() -> view.getPartName())); //$NON-NLS-1$ //$NON-NLS-2$
		waitUntil("the status button before the view's toggle", () -> { //$NON-NLS-1$
			ArrayList<String> items = toolBar(view);
			// indexOf gives -1 for an absent item, so presence is checked first; the toggle must
			// come after the status button.
			return items.indexOf("Stmt Status") >= 0 && items.indexOf("Stmt Status") < items.indexOf(PaneView.TOGGLE_ID); //$NON-NLS-1$ //$NON-NLS-2$
		});
		pressToolBarItem(view, "Stmt Status"); //$NON-NLS-1$
		assertTrue("the button's run", pressed.await(UITestUtil.TIMEOUT, TimeUnit.MILLISECONDS)); //$NON-NLS-1$

		ViewTask hide = new ViewTask(activity, "Stmt Log"); //$NON-NLS-1$
		hide.setAnalysisFeature(m_feature);
		// The same task with show set to false hides the view shown above.
		hide.setShow(false);
		hide.execute();
		assertNull("view hidden", view("StmtLog")); //$NON-NLS-1$

		// a view named in a data-model solution, without an analysis feature
		Solution solution = new Solution("Stmt"); //$NON-NLS-1$
		solution.addView(PANE + "StmtTable", new ViewInfo("Stmt Table")); //$NON-NLS-1$ //$NON-NLS-2$
		// No feature is set here; the name is resolved through the solution's ViewInfo to PANE +
		// "StmtTable".
		ViewTask table = new ViewTask(activity, "Stmt Table"); //$NON-NLS-1$
		table.setSolution(solution);
		table.execute();
		PaneView tableView = view("StmtTable"); //$NON-NLS-1$
		assertNotNull("view shown through the solution", tableView); //$NON-NLS-1$
		assertEquals("StmtTable - Stmt Activity", ui(() -> tableView.getPartName())); //$NON-NLS-1$
	}

	@Test
	public void viewPropertySetOrFieldNamesReported() throws Exception {
		PaneProp pane = new PaneProp();
		pane.addProperty("Scale", "Linear"); //$NON-NLS-1$ //$NON-NLS-2$
		pane.getFieldProvider().addValue("Time"); //$NON-NLS-1$
		pane.getFieldProvider().addValue("Load"); //$NON-NLS-1$
		Solution solution = new Solution("Stmt"); //$NON-NLS-1$
		solution.addView(PANE + "StmtGraph", new ViewInfo("Stmt Graph").addPane(pane)); //$NON-NLS-1$ //$NON-NLS-2$

		// Finds the pane of the solution's "Stmt Graph" view and sets its "Scale" property from
		// "Linear" to "Log".
		ViewPropertyTask set = new ViewPropertyTask("Stmt Graph", "Scale", "Log"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		set.setSolution(solution);
		set.execute();
		assertEquals("Log", pane.getPropertyValue("Scale")); //$NON-NLS-1$ //$NON-NLS-2$

		// For "Field" with a null value, the task reports the field provider's values, in the
		// order they were added, as its invalid values.
		ViewPropertyTask fields = new ViewPropertyTask("Stmt Graph", "Field", null); //$NON-NLS-1$ //$NON-NLS-2$
		fields.setSolution(solution);
		fields.execute();
		assertEquals(Arrays.asList("Time", "Load"), fields.getInvalidValues()); //$NON-NLS-1$ //$NON-NLS-2$

		ViewPropertyTask unknown = new ViewPropertyTask("Stmt Nothing", "Scale", "Log"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		unknown.setSolution(solution);
		try {
			// Run on this thread, so the exception arrives unwrapped.
			unknown.execute();
			fail("an unknown view must fail"); //$NON-NLS-1$
		} catch (ControlEngine.ControlEngineException e) {
			assertEquals("Cannot find view : Stmt Nothing", e.getMessage()); //$NON-NLS-1$
		}
	}

	@Test
	public void viewActionAddedAndRemovedWithItsActivity() throws Exception {
		Activity activity = sessionActivity();
		ConfigAction action = new ConfigAction("Stmt Action", activity); //$NON-NLS-1$
		// Limits the action to the "Stmt Log" view; the next test omits this and gets the action
		// on both of the feature's views.
		action.setView("Stmt Log"); //$NON-NLS-1$
		action.setAnalysisFeature(m_feature);
		String[] invokedOn = new String[1];
		CountDownLatch ran = new CountDownLatch(1);
		// getOutputID, read inside the run, gives the full id of the view the action was invoked
		// on.
		action.addRun(() -> { invokedOn[0] = action.getOutputID(); ran.countDown(); });
		action.execute();

		ViewUtil.showView(PANE + "StmtLog"); //$NON-NLS-1$
		PaneView view = view("StmtLog"); //$NON-NLS-1$
		waitUntil("the action before the view's toggle", () -> { //$NON-NLS-1$
			ArrayList<String> items = toolBar(view);
			return items.indexOf("Stmt Action") >= 0 && items.indexOf("Stmt Action") < items.indexOf(PaneView.TOGGLE_ID); //$NON-NLS-1$ //$NON-NLS-2$
		});
		// contextMenu also selects the item, which fires the run, so the latch below is released
		// by the menu rather than by the toolbar.
		assertTrue(contextMenu(view, "Stmt Action").contains("Stmt Action")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue("the action's run", ran.await(UITestUtil.TIMEOUT, TimeUnit.MILLISECONDS)); //$NON-NLS-1$
		assertEquals(PANE + "StmtLog", invokedOn[0]); //$NON-NLS-1$

		// Once the activity leaves its session, the action must disappear from both the toolbar
		// and the context menu.
		activity.removeFromSession();
		waitUntil("the action gone from the toolbar", () -> !toolBar(view).contains("Stmt Action")); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(contextMenu(view, null).contains("Stmt Action")); //$NON-NLS-1$
	}

	@Test
	public void viewActionOnTwoViewsRunsOnTheViewWhoseButtonIsPressed() throws Exception {
		Activity activity = sessionActivity();
		// A second view name for the same feature; with no setView, the action is added to both
		// views.
		m_feature.addView("Stmt Table", PANE + "StmtTable"); //$NON-NLS-1$ //$NON-NLS-2$
		ConfigAction action = new ConfigAction("Stmt Action", activity); //$NON-NLS-1$
		action.setAnalysisFeature(m_feature);
		String[] invokedOn = new String[1];
		CountDownLatch ran = new CountDownLatch(1);
		action.addRun(() -> { invokedOn[0] = action.getOutputID(); ran.countDown(); });
		action.execute();

		ViewUtil.showView(PANE + "StmtLog"); //$NON-NLS-1$
		PaneView log = view("StmtLog"); //$NON-NLS-1$
		waitUntil("the action on the first view", () -> toolBar(log).contains("Stmt Action")); //$NON-NLS-1$ //$NON-NLS-2$
		ViewUtil.showView(PANE + "StmtTable"); //$NON-NLS-1$
		waitUntil("the action on the second view", () -> toolBar(view("StmtTable")).contains("Stmt Action")); //$NON-NLS-1$ //$NON-NLS-2$
		// Brings the log view to the top so that pressing its button runs the action on it;
		// invokedOn must name the log view, not the table.
		ui(() -> page().bringToTop(log));
		pressToolBarItem(log, "Stmt Action"); //$NON-NLS-1$
		assertTrue("the action's run", ran.await(UITestUtil.TIMEOUT, TimeUnit.MILLISECONDS)); //$NON-NLS-1$
		assertEquals(PANE + "StmtLog", invokedOn[0]); //$NON-NLS-1$
	}

	/**
	 * A new current session with an analysis feature whose views "Stmt Log" and "Stmt Table" are pane
	 * views, and a new activity in it; cleanUp removes the session.
	 */
	private Activity sessionActivity() {
		// Kept so that cleanUp can make it current again.
		m_previous = SessionManager.get().getCurrent();
		m_session = SessionManager.get().createSystemSession();
		SessionManager.get().setCurrentSession(m_session);
		m_feature = new AnalysisFeature(new AnalysisSolution(m_session, null));
		m_feature.addView("Stmt Log", PANE + "StmtLog"); //$NON-NLS-1$ //$NON-NLS-2$
		Activity activity = new Activity("Stmt Activity"); //$NON-NLS-1$
		ActivityManager.get().addActivityToSession(activity);
		// addActivityToSession must put the activity into the session just made current.
		assertEquals(m_session, activity.getSession());
		return activity;
	}

	private static IWorkbenchPage page() {
		return ViewUtil.getActivePage();
	}

	/** The open pane view with this secondary id, or null. */
	private static PaneView view(String secondaryId) {
		return ui(() -> {
			IViewReference reference = page().findViewReference(PaneView.ID, secondaryId);
			// getView(false) does not restore the view part, so an unrestored or missing view
			// gives null.
			return reference != null ? (PaneView) reference.getView(false) : null;
		});
	}

	/** The texts of the view's toolbar actions in order, its own toggle and other items by id. */
	private static ArrayList<String> toolBar(PaneView view) {
		return ui(() -> {
			ArrayList<String> items = new ArrayList<String>();
			for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
				// The view's own toggle is also an action item, but it is listed by its id so that
				// callers can compare positions with TOGGLE_ID; non-action items are listed by id
				// as well.
				boolean action = item instanceof ActionContributionItem && !PaneView.TOGGLE_ID.equals(item.getId());
				items.add(action ? ((ActionContributionItem) item).getAction().getText() : item.getId());
			}
			return items;
		});
	}

	/** Presses the view's toolbar button with this text. */
	private static void pressToolBarItem(PaneView view, String text) {
		ui(() -> {
			for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
				// Each matching item receives an SWT.Selection event on its tool item, as a click
				// would send.
				if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText()))
					UITestUtil.notify(((ActionContributionItem) item).getWidget(), SWT.Selection);
			}
		});
	}

	/** Shows the view's context menu, selects the item with the text select (if any) and returns the texts. */
	private static ArrayList<String> contextMenu(PaneView view, String select) {
		return ui(() -> {
			// The menu of the viewer's control, where that viewer is the site's selection
			// provider.
			Menu menu = ((Viewer) view.getSite().getSelectionProvider()).getControl().getMenu();
			// A JFace menu manager fills its items on SWT.Show, so the event comes before the
			// items are read; Hide is sent after them.
			UITestUtil.notify(menu, SWT.Show);
			ArrayList<String> texts = new ArrayList<String>();
			for (MenuItem item : menu.getItems()) {
				texts.add(item.getText());
				// A null select never equals an item text, so the menu is only listed.
				if (item.getText().equals(select)) UITestUtil.notify(item, SWT.Selection);
			}
			UITestUtil.notify(menu, SWT.Hide);
			return texts;
		});
	}
}
