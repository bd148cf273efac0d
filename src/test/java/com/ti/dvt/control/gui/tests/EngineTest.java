/*
 * Exercises the control engine's singletons (ControlEngine, SessionManager, ActivityManager) and
 * checks what they produce against expected logs and event lists. Class setup registers Handler
 * for four statement types. Each handler call is appended to a static log, which is cleared before
 * every test, and is tagged with a number for the handler instance that served it. Recorder
 * listens for session, activity and error events while a test runs; tests attach it with listen
 * and detach it in finally blocks, and they also restore the session that was current, so later
 * tests start from the same state. TestProvider uses two latches so a test can inspect the engine
 * while a provider is still loading.
 */
package com.ti.dvt.control.gui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ti.dvt.analysis.framework.AnalysisPlugin;
import com.ti.dvt.analysis.framework.AnalysisSession;
import com.ti.dvt.control.engine.activities.Activity;
import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.activities.IActivityProvider;
import com.ti.dvt.control.engine.activities.Output;
import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.control.engine.core.ControlEngine.ControlEngineException;
import com.ti.dvt.control.engine.errors.ErrorLogger;
import com.ti.dvt.control.engine.errors.IErrorListener;
import com.ti.dvt.control.engine.sessions.SessionManager;
import com.ti.dvt.control.engine.types.ConfigAction;
import com.ti.dvt.control.engine.types.ConfigButton;
import com.ti.dvt.control.engine.types.IAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The engine's contracts: statement dispatch, sessions and activities, providers,
 * runs and the order of actions.
 */
public class EngineTest {

	/** Test statements: one registered by class, one reaching it by superclass, one by interface. */
	public static class Statement {
		/**
		 * Hands itself to the engine singleton for dispatch. SubStatement inherits this method and
		 * has no registration of its own, so its handler can only be found through Statement.
		 */
		public void execute() throws ControlEngineException {
			ControlEngine.get().execute(this);
		}
	}

	public static class SubStatement extends Statement {
	}

	public interface IStatement {
	}

	public static class InterfaceStatement implements IStatement {
	}

	/**
	 * Nothing is registered for this type or any of its supertypes, so the test expects executing
	 * it to raise ControlEngineException naming the class.
	 */
	public static class Unregistered {
	}

	/** Its handler throws: its own ControlEngineException when m_own, else a plain exception. */
	public static class Throwing {
		/**
		 * Chooses which kind of failure Handler.execute(Throwing) produces.
		 */
		final boolean m_own;

		Throwing(boolean own) {
			m_own = own;
		}
	}

	/** An action of an activity, handled by Handler (not by the plug-in's IAction handler). */
	public static class TestAction extends ConfigAction {
		public TestAction(IActivity activity) {
			super("ET Action", activity);
		}
	}

	/** The handler of the test statements: logs "call StatementClass handlerNumber". */
	public static class Handler {
		/**
		 * Both lists are static, so they collect entries across every handler instance; clearLog
		 * empties them before each test, so instance numbering restarts at 1.
		 */
		static final List<Object> s_handlers = Collections.synchronizedList(new ArrayList<Object>());
		static final List<String> s_log = Collections.synchronizedList(new ArrayList<String>());

		/**
		 * Records this instance on its first call, then logs its 1-based position. For example,
		 * the second instance to log a SubStatement writes "execute SubStatement 2".
		 */
		private void log(String call, Object statement) {
			if (!s_handlers.contains(this)) s_handlers.add(this);
			s_log.add(call + " " + statement.getClass().getSimpleName() + " " + (s_handlers.indexOf(this) + 1));
		}

		public void execute(Object statement) {
			log("execute", statement);
		}

		/**
		 * The test expects InterfaceStatement, registered only through IStatement, to reach this
		 * overload; the "executeI" tag shows it did not land in the Object overload.
		 */
		public void execute(IStatement statement) {
			log("executeI", statement);
		}

		/**
		 * With m_own, the test expects this exception to come out of the engine unchanged;
		 * otherwise it expects a ControlEngineException naming Handler, Throwing and "broken
		 * handler".
		 */
		public void execute(Throwing statement) throws ControlEngineException {
			if (statement.m_own) throw new ControlEngineException("own failure");
			throw new IllegalStateException("broken handler");
		}

		/**
		 * The test expects a second dispose of an already disposed statement to reach no handler
		 * and log nothing.
		 */
		public void dispose(Object statement) {
			log("dispose", statement);
		}
	}

	/** Records session and activity events made on the test's thread (named "ET ..." activities only) and every error. */
	static class Recorder implements SessionManager.ISessionEventListener, ActivityManager.IActivityEventListener, IErrorListener {
		/**
		 * Captured at construction, so session and activity events are kept only when they fire on
		 * the thread that created the recorder.
		 */
		final Thread m_thread = Thread.currentThread();
		final List<String> m_events = Collections.synchronizedList(new ArrayList<String>());

		void session(String event, AnalysisSession s) {
			if (Thread.currentThread() == m_thread) m_events.add(event + " " + (s == null ? null : s.getFullName()));
		}

		void activity(String event, IActivity a) {
			// Only names starting with "ET " pass, so activities from elsewhere in the program
			// never enter the list.
			if (Thread.currentThread() == m_thread && a != null && a.getName().startsWith("ET ")) m_events.add(event + " " + a.getName());
		}

		public void onCurrentSessionChanged(AnalysisSession s) { session("current", s); }
		public void onSessionCreated(AnalysisSession s) { session("created", s); }
		public void onSessionRemoved(AnalysisSession s) { session("gone", s); }
		public void onActivityAdded(IActivity a) { activity("added", a); }
		public void onActivityChanged(IActivity a) { activity("changed", a); }
		public void onActivityRemoved(IActivity a) { activity("removed", a); }
		public void onActivitySelected(IActivity a) { }
		/**
		 * Errors are kept from any thread, because a button's failing run reports its error off
		 * the test thread.
		 */
		public void writeError(String error) { m_events.add("error " + error); }
		public void writeWarning(String s) { }
		public void writeInfo(String s) { }
		public void writeAlert(String s) { }

		/**
		 * Returns this so creation and registration fit one expression. Callers must call stop in
		 * finally; otherwise the listeners stay on the singletons and record later tests' events.
		 */
		Recorder listen() {
			SessionManager.get().addSessionEventListener(this);
			ActivityManager.get().addActivityEventListener(this);
			ErrorLogger.get().addErrorListener(this);
			return this;
		}

		void stop() {
			SessionManager.get().removeSessionEventListener(this);
			ActivityManager.get().removeActivityEventListener(this);
			ErrorLogger.get().removeErrorListener(this);
		}
	}

	/** Announces one activity, waits for the test to release it, then adds it; hands sessions fresh instances. */
	static class TestProvider implements IActivityProvider {
		/**
		 * m_announced opens once loading has announced its activity; m_release keeps loading
		 * blocked until the test counts it down.
		 */
		final CountDownLatch m_announced = new CountDownLatch(1), m_release = new CountDownLatch(1);
		final Activity m_available = new Activity("ET Provided");
		/**
		 * Volatile because createActivity may read it on another thread. When false, the session
		 * gets the available instance itself, which the cleanup relies on.
		 */
		volatile boolean m_fresh = true;

		public void loadActivities() {
			ActivityManager.get().announceActivities(this, 1);
			m_announced.countDown();
			await(m_release);
			ActivityManager.get().addActivity(this, m_available);
		}

		public IActivity createActivity(IActivity available) {
			// A fresh Activity that shares only the name; otherwise the same object that was
			// offered.
			return m_fresh ? new Activity(available.getName()) : available;
		}
	}

	/** An activity with public methods for callMethod. */
	public static class MethodActivity extends Activity {
		public MethodActivity() {
			super("ET Methods");
		}

		public String greet() { return "hello"; }
		public String greet(String who) { return "hello " + who; }
		public String ping() { return "pong"; }
	}

	/**
	 * Fails with "timed out" after UITestUtil.TIMEOUT milliseconds instead of hanging. The
	 * interrupt is rethrown unchecked so this helper can be called inside lambdas and Runnables.
	 */
	static void await(CountDownLatch latch) {
		try {
			assertTrue("timed out", latch.await(UITestUtil.TIMEOUT, TimeUnit.MILLISECONDS));
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs once per class and maps each type's name to Handler. Statement also covers
	 * SubStatement, and IStatement covers InterfaceStatement.
	 */
	@BeforeClass
	public static void register() {
		for (Class<?> type : new Class<?>[] {Statement.class, IStatement.class, Throwing.class, TestAction.class}) {
			ControlEngine.get().addConfigDialogClass(type.getName(), Handler.class);
		}
	}

	@Before
	public void clearLog() {
		Handler.s_handlers.clear();
		Handler.s_log.clear();
	}

	@Test
	public void dispatchByClassSuperclassAndInterfaceOneHandlerPerStatement() throws Exception {
		// Trace: statement gets instance 1, sub gets 2, statement again reuses 1, and
		// InterfaceStatement gets 3. Disposing sub logs 2 and statement logs 1; the repeated
		// dispose adds nothing, which leaves six entries.
		Statement statement = new Statement(), sub = new SubStatement();
		statement.execute();
		sub.execute();
		statement.execute();
		ControlEngine.get().execute(new InterfaceStatement());
		ControlEngine.get().dispose(sub);
		ControlEngine.get().dispose(statement);
		ControlEngine.get().dispose(statement);
		assertEquals(Arrays.asList("execute Statement 1", "execute SubStatement 2", "execute Statement 1",
				"executeI InterfaceStatement 3", "dispose SubStatement 2", "dispose Statement 1"), Handler.s_log);

		try {
			ControlEngine.get().execute(new Unregistered());
			fail("no handler");
		} catch (ControlEngineException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(Unregistered.class.getName()));
		}
		try {
			ControlEngine.get().execute(new Throwing(false));
			fail("handler threw");
		} catch (ControlEngineException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(Handler.class.getName()) && e.getMessage().contains(Throwing.class.getName()));
			assertTrue(e.getMessage(), e.getMessage().contains("broken handler"));
		}
		try {
			ControlEngine.get().execute(new Throwing(true));
			fail("handler threw");
		} catch (ControlEngineException e) {
			assertEquals("own failure", e.getMessage());
		}
	}

	@Test
	public void sessionsCreateCurrentRemoveWithTheirActivities() throws Exception {
		// Kept so the finally block can restore the session that was current before the test.
		AnalysisSession before = SessionManager.get().getCurrent(), s1 = null, s2 = null;
		Recorder recorder = new Recorder().listen();
		try {
			s1 = SessionManager.get().createSystemSession();
			s2 = SessionManager.get().createSystemSession();
			assertNotEquals(s1.getFullName(), s2.getFullName());
			assertTrue(AnalysisPlugin.getDefault().getAnalysisSessions().containsAll(Arrays.asList(s1, s2)));
			SessionManager.get().setCurrent(s1.getFullName());
			assertSame(s1, SessionManager.get().getCurrent());

			// Adding a child adds its top parent itself (it has no provider) to the current session.
			Activity top = new Activity("ET Top"), mid = new Activity("ET Mid");
			Output deep = new Output("ET Deep", "test.view:deep");
			mid.addChild(deep);
			top.addChild(mid);
			// top is mid's parent, so the session's only activity is top, while deep stays
			// reachable through its output id.
			ActivityManager.get().addActivityToSession(mid);
			assertEquals(new ArrayList<IActivity>(Arrays.asList(top)), new ArrayList<IActivity>(ActivityManager.get().getSessionActivities(s1)));
			assertSame(s1, deep.getSession());
			assertSame(deep, ActivityManager.get().getActivityOutput(s1, "test.view:deep"));
			assertNull(ActivityManager.get().getActivityOutput(s2, "test.view:deep"));
			assertNull(ActivityManager.get().getActivityOutput(s1, "test.view:none"));
			// An output attached after its activity joined the session must still be found, and it
			// raises "added ET Late".
			Output late = new Output("ET Late", "test.view:late");
			mid.addChild(late);
			assertSame(late, ActivityManager.get().getActivityOutput(s1, "test.view:late"));
			top.setProperty("key", "value");
			// TestAction is registered for Handler, so executing it logs instance 1; removing the
			// session is expected to dispose it through that same instance.
			TestAction action = new TestAction(mid);
			action.execute();

			// Removing the current session must leave some other session current and detach top.
			// The expected event order ends with that new current session.
			SessionManager.get().removeSession(s1);
			AnalysisSession current = SessionManager.get().getCurrent();
			assertNotNull(current);
			assertNotSame(s1, current);
			assertNull(top.getSession());
			assertTrue(ActivityManager.get().getSessionActivities(s1).isEmpty());
			assertFalse(AnalysisPlugin.getDefault().getAnalysisSessions().contains(s1));
			assertEquals(Arrays.asList("created " + s1.getFullName(), "created " + s2.getFullName(), "current " + s1.getFullName(),
					"added ET Top", "added ET Late", "changed ET Top", "removed ET Top", "gone " + s1.getFullName(),
					"current " + current.getFullName()), recorder.m_events);
			// The action of the activity that left was disposed through the instance that executed it.
			assertEquals(Arrays.asList("execute TestAction 1", "dispose TestAction 1"), Handler.s_log);
		} finally {
			recorder.stop();
			// Runs whether or not the assertions passed, then restores the session that was
			// current at the start.
			SessionManager.get().removeSession(s1);
			SessionManager.get().removeSession(s2);
			SessionManager.get().setCurrentSession(before);
		}
	}

	@Test
	public void providerAfterStartAddsAtOnceAndSessionsGetFreshInstances() throws Exception {
		AnalysisSession before = SessionManager.get().getCurrent(), session = null;
		TestProvider provider = new TestProvider();
		Recorder recorder = new Recorder().listen();
		try {
			// loadActivities must run off this thread: it blocks on m_release, which only this
			// thread counts down, so running it here would time out.
			ControlEngine.get().addActivityProvider(provider);
			await(provider.m_announced);
			// While the provider is held, the manager still reports activities being added.
			assertEquals(2, ActivityManager.get().numActivitiesAdding());
			provider.m_release.countDown();
			UITestUtil.waitUntil("the provider's activities", () -> ActivityManager.get().numActivitiesAdding() == 0);
			assertTrue(ActivityManager.get().getActivities().contains(provider.m_available));
			assertSame(provider, provider.m_available.getParentActivityProvider());

			// With no current session, adding makes one; the session gets a fresh instance from the provider.
			SessionManager.get().setCurrentSession(null);
			// Cleared so the list holds only the events caused by the following add.
			recorder.m_events.clear();
			ActivityManager.get().addActivityToSession(provider.m_available);
			session = SessionManager.get().getCurrent();
			assertNotNull(session);
			// Only one activity is in this new session, so first() is the one just added.
			IActivity added = ActivityManager.get().getSessionActivities(session).first();
			assertNotSame(provider.m_available, added);
			assertEquals("ET Provided", added.getName());
			assertSame(provider, added.getParentActivityProvider());
			assertNull(provider.m_available.getSession());
			assertEquals(Arrays.asList("created " + session.getFullName(), "current " + session.getFullName(), "added ET Provided"),
					recorder.m_events);
		} finally {
			recorder.stop();
			// Counted down again so that, after an early failure, the provider's thread is not
			// left waiting out the timeout.
			provider.m_release.countDown();
			// The engine cannot drop an available activity: let it join the session itself and leave with it.
			provider.m_fresh = false;
			if (session != null) {
				ActivityManager.get().addActivityToSession(provider.m_available);
				SessionManager.get().removeSession(session);
			}
			SessionManager.get().setCurrentSession(before);
		}
		// Once the session holding the available instance is removed, the engine no longer lists
		// that instance.
		assertFalse(ActivityManager.get().getActivities().contains(provider.m_available));
	}

	@Test
	public void callMethodWithAndWithoutArgument() {
		MethodActivity activity = new MethodActivity();
		// Methods are looked up by name. ping has no String overload, and the test expects its
		// no-argument form to be used and the argument ignored. An unknown name yields null in
		// both forms.
		assertEquals("hello", activity.callMethod("greet"));
		assertEquals("hello Bob", activity.callMethod("greet", "Bob"));
		assertEquals("pong", activity.callMethod("ping", "unused"));
		assertNull(activity.callMethod("missing"));
		assertNull(activity.callMethod("missing", "x"));
	}

	@Test
	public void buttonRunsOffTheCallersThreadInOrderAndErrorsReachTheLogger() {
		ConfigButton button = new ConfigButton();
		List<String> ran = Collections.synchronizedList(new ArrayList<String>());
		CountDownLatch release = new CountDownLatch(1);
		Thread caller = Thread.currentThread();
		// The first run blocks on release, so the test can check that run() returned before any
		// run finished. Each run records whether it ran on the caller's thread.
		button.addRun(() -> { await(release); ran.add("1 " + (Thread.currentThread() == caller)); });
		// The test expects this failure to reach ErrorLogger without stopping the third run.
		button.addRun(() -> { throw new IllegalStateException("run broke"); });
		button.addRun(() -> ran.add("3 " + (Thread.currentThread() == caller)));
		Recorder recorder = new Recorder().listen();
		try {
			button.run();
			assertTrue(ran.isEmpty());
			release.countDown();
			// Two entries, because the second run only throws.
			UITestUtil.waitUntil("the button's runs", () -> ran.size() == 2);
			assertEquals(Arrays.asList("1 false", "3 false"), ran);
			assertTrue(recorder.m_events.toString(), recorder.m_events.stream().anyMatch(e -> e.startsWith("error") && e.contains("run broke")));
			ran.clear();
			// release is already open, so the first run does not block here; this time all runs go
			// on the calling thread before the call returns.
			button.syncInThreadRun();
			assertEquals(Arrays.asList("1 true", "3 true"), ran);
		} finally {
			// Opens the latch even after a failure, so a blocked run thread ends promptly.
			release.countDown();
			recorder.stop();
		}
	}

	@Test
	public void actionsAndActivitiesOrderByTextNeverMerging() {
		// Two actions have the text "a". A TreeSet drops any element whose comparison with an
		// existing one is 0, so a size of 3 shows that equal texts are ordered without being
		// merged.
		ConfigAction b = new ConfigAction("b", null), a1 = new ConfigAction("a", null), a2 = new ConfigAction("a", null);
		TreeSet<IAction> actions = new TreeSet<IAction>(Arrays.asList(b, a1, a2));
		assertEquals(3, actions.size());
		assertEquals(Arrays.asList("a", "a", "b"), actions.stream().map(IAction::getText).collect(java.util.stream.Collectors.toList()));
		// Removing a2 leaves a1, so comparison tells the two apart.
		assertTrue(actions.remove(a2));
		assertTrue(actions.contains(a1));
		// The same rule holds for activities with equal names.
		TreeSet<IActivity> activities = new TreeSet<IActivity>(Arrays.asList(new Activity("ET b"), new Activity("ET a"), new Activity("ET a")));
		assertEquals(3, activities.size());
		assertEquals("ET a", activities.first().getName());
	}
}
