package com.ti.dvt.control.gui.tests;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * What the tests share: they run off the display thread, run statements on threads of their own
 * (handlers block while their dialogs are open), and reach widgets through the display.
 */
public class UITestUtil {
	/**
	 * In milliseconds (20 s), the limit of each waitUntil.
	 */
	public static final long TIMEOUT = 20000;

	public static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	/**
	 * Runs the code on the display thread and returns its result. While a native dialog runs its own
	 * loop, SWT runs queued code only from an idle handler that a racing request can leave uninstalled:
	 * each wait asks again.
	 */
	public static <T> T ui(Supplier<T> code) {
		// On the display thread the code runs at once; posting it and waiting would block that
		// thread on itself.
		if (display().getThread() == Thread.currentThread()) return code.get();
		FutureTask<T> task = new FutureTask<T>(code::get);
		display().asyncExec(task);
		while (true) {
			try {
				return task.get(100, TimeUnit.MILLISECONDS);
			} catch (TimeoutException e) {
				display().asyncExec(() -> {});
			} catch (ExecutionException e) {
				// Rethrows the code's own Error or RuntimeException; a Supplier declares no
				// checked exceptions.
				if (e.getCause() instanceof Error) throw (Error) e.getCause();
				throw (RuntimeException) e.getCause();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void ui(Runnable code) {
		ui(() -> { code.run(); return null; });
	}

	/** Starts the code on a new thread; get() on the result waits for it and passes on its failure. */
	public static <T> FutureTask<T> async(Callable<T> code) {
		FutureTask<T> task = new FutureTask<T>(code);
		new Thread(task, "test statement").start();
		return task;
	}

	/**
	 * Polls every 50 ms and fails with an AssertionError once TIMEOUT has passed; a condition
	 * already true returns without sleeping.
	 */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(50);
		}
	}

	public static void sleep(long ms) {
		// The catch clears the interrupt flag; the interruption goes on as an unchecked exception.
		try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
	}

	/** Waits for a visible shell with this title (other than the workbench window) and returns it. */
	public static Shell waitForShell(String title) {
		// An array so the lambda can set it; with several matching shells the last in getShells
		// order is returned.
		Shell[] found = new Shell[1];
		waitUntil("shell " + title, () -> ui(() -> {
			for (Shell shell : display().getShells()) {
				if (shell.isVisible() && title.equals(shell.getText())) found[0] = shell;
			}
			return found[0] != null;
		}));
		return found[0];
	}

	/** The visible shells other than the workbench windows. */
	public static ArrayList<Shell> dialogs() {
		return ui(() -> {
			ArrayList<Shell> shells = new ArrayList<Shell>();
			for (Shell shell : display().getShells()) {
				if (shell.isVisible()) shells.add(shell);
			}
			// Workbench window shells are removed by equality; one not in the list is left as it
			// is.
			for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) shells.remove(window.getShell());
			return shells;
		});
	}

	/** Every control under root (itself included) of this class that matches. */
	public static <T extends Control> ArrayList<T> find(Control root, Class<T> type, Predicate<T> match) {
		return ui(() -> {
			ArrayList<T> list = new ArrayList<T>();
			collect(root, type, match, list);
			return list;
		});
	}

	private static <T extends Control> void collect(Control control, Class<T> type, Predicate<T> match, ArrayList<T> list) {
		// Depth-first, each control before its children, so find lists the root first.
		if (type.isInstance(control) && match.test(type.cast(control))) list.add(type.cast(control));
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) collect(child, type, match, list);
		}
	}

	/** Presses the button with this text under root, as a user's click does. */
	public static void press(Control root, String text) {
		ArrayList<Button> buttons = find(root, Button.class, b -> text.equals(b.getText()));
		assertTrue("no button " + text, buttons.size() > 0);
		ui(() -> {
			// Only the first match in that order is pressed.
			Button button = buttons.get(0);
			// notifyListeners doesn't change the selection, so a check or radio button is toggled
			// first, as a click would.
			if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) button.setSelection(!button.getSelection());
			notify(button, SWT.Selection);
		});
	}

	public static void notify(Widget widget, int type) {
		Event event = new Event();
		event.widget = widget;
		widget.notifyListeners(type, event);
	}

	/** A new regular file, or named pipe, alone in a new folder (the chooser lists nothing else). */
	public static File alone(String name, boolean pipe) throws Exception {
		// The folder path is canonical (symlinks resolved); waitForChooser compares file.getPath()
		// as a string with the chooser's filename.
		File file = new File(Files.createTempDirectory("stmt").toFile().getCanonicalFile(), name); //$NON-NLS-1$
		// mkfifo succeeds only with exit status 0; createNewFile is false if the file already
		// exists.
		assertTrue(pipe ? new ProcessBuilder("mkfifo", file.getPath()).start().waitFor() == 0 : file.createNewFile()); //$NON-NLS-1$
		return file;
	}

	/** Waits for GTK's file chooser with the file selected; returns its window. */
	public static long waitForChooser(File file) {
		long[] chooser = new long[1];
		waitUntil("the file chooser with " + file, () -> { //$NON-NLS-1$
			chooser[0] = fileChooser();
			return chooser[0] != 0 && file.getPath().equals(ui(() -> {
				// The filename is 0 when nothing is selected and is owned by the caller, hence
				// g_free.
				long name = GTK3.gtk_file_chooser_get_filename(chooser[0]);
				String path = name != 0 ? string(name) : null;
				if (name != 0) OS.g_free(name);
				return path;
			}));
		});
		return chooser[0];
	}

	/** The window of GTK's visible file chooser dialog, 0 when there is none. */
	public static long fileChooser() {
		return ui(() -> {
			// The last visible chooser found wins; only the list is freed, not the windows in it.
			long found = 0, list = GTK.gtk_window_list_toplevels();
			for (long item = list; item != 0; item = OS.g_list_next(item)) {
				long window = OS.g_list_data(item);
				if (GTK.gtk_widget_get_visible(window) && "GtkFileChooserDialog".equals(string(OS.G_OBJECT_TYPE_NAME(window)))) found = window; //$NON-NLS-1$
			}
			OS.g_list_free(list);
			return found;
		});
	}

	private static String string(long chars) {
		// Copies the NUL-terminated C string and decodes it in the platform's default charset.
		byte[] bytes = new byte[C.strlen(chars)];
		C.memmove(bytes, chars, bytes.length);
		return new String(bytes);
	}
}
