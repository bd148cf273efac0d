package com.ti.dvt.control.gui.tests;

import static com.ti.dvt.control.gui.tests.UITestUtil.*;
import static org.junit.Assert.*;

import com.ti.dvt.control.engine.activities.Activity;
import com.ti.dvt.control.engine.errors.ErrorLogger;
import com.ti.dvt.control.engine.types.*;
import com.ti.dvt.control.gui.ControlGUIPlugin;
import com.ti.dvt.control.gui.controls.AnalysisFeatures;
import com.ti.dvt.control.gui.controls.AnalysisOutput;
import com.ti.dvt.control.gui.controls.ConfigTableControl;
import com.ti.dvt.control.gui.dialogs.FileDialogListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.*;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.junit.Test;

/**
 * The wizard's table and analysis-features controls, the message table AnalysisOutput and the browse
 * listener FileDialogListener.
 */
public class ControlsJobTest {

	/** Rows with an activity fill their columns from its getters under a leading name column; other rows from their values. */
	@Test
	public void tableControlShowsRowsAndColumns() throws Exception {
		Activity alpha = new Activity("h7 Alpha");
		alpha.setDescription("first");
		// Only a row with an activity adds the leading Name column. Here "h7 Alpha" and "first"
		// come from the activity, and the second row, which has no activity, leaves its Name cell
		// empty.
		ConfigTable byActivity = table("Description", row(alpha, null, null), row(null, "Description", "second"));
		// No activity means no Name column. Each row fills only its own column: Core "C1" then an
		// empty Load, then an empty Core and Load "40%".
		ConfigTable byValue = table("Core,Load", row(null, "Core", "C1"), row(null, "Load", "40%"));
		Shell shell = openWizard(byActivity, byValue);
		try {
			ArrayList<ConfigTableControl> controls = find(shell, ConfigTableControl.class, c -> true);
			assertEquals(2, controls.size());
			// Flattens the headers, then every cell row by row, into one string.
			Function<ConfigTableControl, String> shown = control -> ui(() -> {
				Table table = find(control, Table.class, t -> true).get(0);
				ArrayList<String> cells = new ArrayList<String>();
				for (TableColumn column : table.getColumns()) cells.add(column.getText());
				for (TableItem item : table.getItems())
					for (int i = 0; i < table.getColumnCount(); i++) cells.add(item.getText(i));
				return cells.toString();
			});
			assertEquals("[Name, Description, h7 Alpha, first, , second]", shown.apply(controls.get(0)));
			assertEquals("[Core, Load, C1, , , 40%]", shown.apply(controls.get(1)));
		} finally {
			cancel(shell);
		}
	}

	/**
	 * One row per sub-menu of the "Analyze" actions, also when an action for all views without
	 * "Analyze" came first and when a show list names the action's activity; the user's check, core and view choices reach the wizard's rows and
	 * getActions(), which returns only the checked features; a checked cell draws its tick.
	 */
	@Test
	public void analysisFeaturesWriteTheUsersChoicesBack() throws Exception {
		Activity stats = new Activity("h7 Stats"), durations = new Activity("h7 Durations");
		// A feature's view checks come from dvt.views. Only the views that dvt.views.show names
		// start checked: Graph here, and none for Durations.
		stats.setProperty("dvt.views", "h7 Table,h7 Graph");
		stats.setProperty("dvt.views.show", "h7 Graph");
		durations.setProperty("dvt.views", "h7 Spans");
		durations.setProperty("dvt.views.show", "");
		ConfigAction analyze = new ConfigAction("Analyze", new Activity("h7 Capture"));
		ConfigAction statsItem = new ConfigAction("h7 Stats", stats), durationsItem = new ConfigAction("h7 Durations", durations);
		analyze.addSubMenu(statsItem);
		analyze.addSubMenu(durationsItem);
		ConfigAction mark = new ConfigAction("h7 Mark", null);
		// An action with no activity runs before Analyze. It must not keep Analyze's sub-menus
		// from getting their rows.
		mark.execute();
		analyze.execute();
		ConfigAnalysisFeatures features = new ConfigAnalysisFeatures();
		features.setCores(List.of("C1", "C2"));
		// A show list that names Analyze's own activity must still give one row per sub-menu.
		features.setData("dvt.analysis.show", "h7 Capture:false");
		Shell shell = null;
		try {
			shell = openWizard(features);
			AnalysisFeatures control = find(shell, AnalysisFeatures.class, a -> true).get(0);
			Table table = find(control, Table.class, t -> true).get(0);
			// Each row starts unchecked, with ALL followed by the wizard's cores, and ALL chosen.
			assertEquals("[h7 Stats=false] [ALL, C1, C2] ALL [h7 Table=false, h7 Graph=true]", ui(() -> cells(table, "h7 Stats")));
			assertEquals("[h7 Durations=false] [ALL, C1, C2] ALL [h7 Spans=false]", ui(() -> cells(table, "h7 Durations")));

			press(table, "h7 Stats");
			press(table, "h7 Table");
			ui(() -> {
				Combo cores = (Combo) cell(table, "h7 Stats", AnalysisFeatureTable.WHICH_CORES)[0];
				cores.select(cores.indexOf("C2"));
				// Choosing an item in code fires no event, so the Selection event is sent by hand.
				UITestUtil.notify(cores, SWT.Selection);
			});
			assertEquals("[h7 Stats=true] [ALL, C1, C2] C2 [h7 Table=true, h7 Graph=true]", ui(() -> cells(table, "h7 Stats")));
			// A drawn tick changes far more pixels than redrawing only the border of the box.
			assertTrue("a checked cell draws its tick", tickPixels((Button) ui(() -> cell(table, "h7 Stats", AnalysisFeatureTable.ANALYSIS_FEATURE)[0])) > 150);

			ConfigRow mirrored = null;
			for (ConfigRow row : features.getRows()) if ("h7 Stats".equals(row.getText())) mirrored = row;
			assertNotNull("the wizard's row of the feature", mirrored);
			assertTrue("feature check in the wizard's row", mirrored.getWidget(AnalysisFeatureTable.ANALYSIS_FEATURE).getCheck());
			assertEquals("C2", mirrored.getWidget(AnalysisFeatureTable.WHICH_CORES).getText());

			// Only checked features are returned; Durations stays unchecked.
			assertEquals(List.of(statsItem), ui(() -> control.getActions()));
			// A second call without a refresh in between returns nothing.
			assertEquals("run once until the next refresh", List.of(), ui(() -> control.getActions()));
			// The chosen core, the checked views and the bufferbypass flag are written into the
			// checked feature's activity.
			assertEquals(Arrays.asList("C2", "h7 Table,h7 Graph", true), Arrays.asList(stats.getProperty("wizard.page1.masterlist.text"),
					stats.getProperty("dvt.views.show"), stats.getProperty("bufferbypass.text")));
			assertNull("unchecked feature untouched", durations.getProperty("wizard.page1.masterlist.text"));
		} finally {
			cancel(shell);
			analyze.dispose();
			mark.dispose();
		}
	}

	/** Reports come from engine threads; the table shows them newest first, each with its kind's icon. */
	@Test
	public void analysisOutputListsReportsNewestFirst() throws Exception {
		Shell shell = ui(() -> new Shell(display()));
		AnalysisOutput output = ui(() -> {
			shell.setLayout(new FillLayout());
			return new AnalysisOutput(shell);
		});
		String[] kinds = { "error", "warning", "info", "alert" };
		// Standard error is redirected later and is always restored in finally.
		PrintStream err = System.err;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		try {
			ErrorLogger.get().error("h7 error");
			ErrorLogger.get().warning("h7 warning");
			ErrorLogger.get().info("h7 info");
			ErrorLogger.get().alert("h7 alert");
			Table table = find(output, Table.class, t -> true).get(0);
			// Reports arrive through the display thread. Earlier reports may already be in the
			// table, so the check is for at least four and only the first four rows are read.
			waitUntil("four messages", () -> ui(() -> table.getItemCount() >= 4));
			assertEquals("[alert h7 alert, info h7 info, warning h7 warning, error h7 error]", ui(() -> {
				ArrayList<String> rows = new ArrayList<String>();
				for (TableItem item : Arrays.copyOf(table.getItems(), 4)) {
					String kind = "?";
					for (String k : kinds) if (sameImage(item.getImage(0), "icons/" + k + ".gif")) kind = k;
					// A row with no time text is marked, so that case shows up in the compared
					// string.
					rows.add(kind + " " + item.getText(1) + (item.getText(2).isEmpty() ? " (no time)" : ""));
				}
				return rows.toString();
			}));
			// A closed output stops listening: with no listener left, reports fall back to standard error.
			ui(() -> shell.dispose());
			System.setErr(new PrintStream(seen, true));
			ErrorLogger.get().error("h7 after close");
		} finally {
			System.setErr(err);
			ui(() -> shell.dispose());
			// The listener is removed even if the close failed to remove it, so later reports do
			// not reach a disposed table.
			ErrorLogger.get().removeErrorListener(output);
		}
		// Checked after standard error has been restored, so a failure message is printed
		// normally.
		assertTrue("report after the output closed: " + seen, seen.toString().contains("h7 after close"));
	}

	/**
	 * A browse button's listener starts GTK's chooser at the file its text or combo names and writes the
	 * chosen path back; a combo lists a path once however often it is chosen. A wizard's file field
	 * that is saved to browses for a new file.
	 */
	@Test
	public void fileDialogListenerFillsTextAndCombo() throws Exception {
		File file = alone("browsed.txt", false);
		Shell shell = ui(() -> new Shell(display())), wizard = null;
		try {
			// The "." segment shows that the chooser is given the file the text names, and that
			// its own path is written back: "dir/./browsed.txt" comes back as "dir/browsed.txt".
			String typed = file.getParent() + File.separator + "." + File.separator + file.getName();
			Button[] buttons = ui(() -> {
				Text text = new Text(shell, SWT.BORDER);
				Combo combo = new Combo(shell, SWT.DROP_DOWN);
				text.setText(typed);
				combo.setText(typed);
				FileDialogListener listener = new FileDialogListener(shell, "h7 Browse", SWT.OPEN, "*.txt;*.*");
				Button[] browse = { new Button(shell, SWT.PUSH), new Button(shell, SWT.PUSH) };
				browse[0].setData(text);
				browse[1].setData(combo);
				for (Button button : browse) button.addListener(SWT.Selection, listener);
				return browse;
			});
			// The combo is browsed twice, to show that choosing the same path again does not add a
			// second item.
			for (Button button : new Button[] { buttons[0], buttons[1], buttons[1] }) {
				// The listener blocks in the chooser, so it is triggered from another thread while
				// this thread waits for the chooser.
				FutureTask<Void> browse = async(() -> { ui(() -> UITestUtil.notify(button, SWT.Selection)); return null; });
				long chooser = waitForChooser(file);
				// Activates the chooser's default button, which accepts the file it shows.
				ui(() -> { GTK3.gtk_window_activate_default(chooser); });
				// Waits until the listener has returned and written the path back.
				browse.get(TIMEOUT, TimeUnit.MILLISECONDS);
			}
			assertEquals(file.getPath(), ui(() -> ((Text) buttons[0].getData()).getText()));
			assertEquals(List.of(file.getPath()) + " " + file.getPath(),
					ui(() -> List.of(((Combo) buttons[1].getData()).getItems()) + " " + ((Combo) buttons[1].getData()).getText()));

			// A wizard's file field that is saved to takes a file that does not exist yet
			File target = new File(file.getParentFile(), "new.txt");
			ConfigFile save = new ConfigFile("h7 Save");
			save.setSave(true);
			save.setFile(target.getPath());
			wizard = openWizard(save);
			Button browse = find(wizard, Button.class, b -> b.getData() instanceof Text).get(0);
			FutureTask<Void> browsed = async(() -> { ui(() -> UITestUtil.notify(browse, SWT.Selection)); return null; });
			long chooser = waitForChooser(target);
			ui(() -> { GTK3.gtk_window_activate_default(chooser); });
			browsed.get(TIMEOUT, TimeUnit.MILLISECONDS);
			assertEquals(target.getPath(), save.getFile().getPath());
		} finally {
			cancel(wizard);
			ui(() -> shell.dispose());
			file.delete();
			// The file is deleted first, because only an empty directory can be deleted.
			file.getParentFile().delete();
		}
	}

	/** Opens a one-page wizard of these widgets from a statement thread; cancel(shell) ends it. */
	private static Shell openWizard(ConfigWidget... widgets) {
		ConfigWizard wizard = new ConfigWizard();
		wizard.setText("h7 Controls");
		ConfigWizardPage page = new ConfigWizardPage("h7 Page");
		for (ConfigWidget widget : widgets) page.addWidget(widget);
		wizard.addPage(page);
		// execute blocks until the wizard closes, so it runs on its own thread.
		FutureTask<Void> task = async(() -> { wizard.execute(); return null; });
		Shell shell = waitForShell("h7 Controls");
		// The task is kept on the shell so cancel can wait for it.
		ui(() -> shell.setData("h7 task", task));
		return shell;
	}

	private static void cancel(Shell shell) throws Exception {
		// Null when openWizard failed before any shell existed.
		if (shell == null) return;
		FutureTask<?> task = (FutureTask<?>) ui(() -> shell.getData("h7 task"));
		ui(() -> { if (!shell.isDisposed()) shell.close(); });
		// Waits for execute to return; if the wizard's thread failed, get rethrows that failure.
		task.get(TIMEOUT, TimeUnit.MILLISECONDS);
	}

	private static ConfigTable table(String columns, ConfigRow... rows) {
		ConfigTable table = new ConfigTable();
		table.setText(columns);
		for (ConfigRow row : rows) table.addRow(row);
		return table;
	}

	private static ConfigRow row(Activity activity, String column, String value) {
		ConfigRow row = new ConfigRow();
		row.setActivity(activity);
		if (column != null) row.setValue(column, value);
		return row;
	}

	/** The cell controls of a feature's row in one column; null without the row. */
	private static Control[] cell(Table table, String feature, String column) {
		for (TableItem item : table.getItems()) {
			if (feature.equals(((AnalysisFeatureTable.AnalysisFeatureRow) item.getData()).getActivity()))
				return ((Composite) ((ControlEditor) item.getData(column)).getEditor()).getChildren();
		}
		// Null when no row belongs to the feature; cells reports that case as "no row".
		return null;
	}

	/** A feature row as shown: its feature check, core items, chosen core and view checks. */
	private static String cells(Table table, String feature) {
		if (cell(table, feature, AnalysisFeatureTable.WHICH_CORES) == null) return "no row " + feature;
		Combo cores = (Combo) cell(table, feature, AnalysisFeatureTable.WHICH_CORES)[0];
		return checks(cell(table, feature, AnalysisFeatureTable.ANALYSIS_FEATURE)) + " " + List.of(cores.getItems()) + " "
				+ cores.getText() + " " + checks(cell(table, feature, AnalysisFeatureTable.WHICH_VIEWS));
	}

	private static String checks(Control[] buttons) {
		ArrayList<String> checks = new ArrayList<String>();
		for (Control button : buttons) checks.add(((Button) button).getText() + "=" + ((Button) button).getSelection());
		return checks.toString();
	}

	/** The pixels of the check box on screen that change while its check is toggled: a drawn tick fills its box, not only its border. */
	private static int tickPixels(Button check) {
		ImageData[] shots = new ImageData[2];
		// Toggling twice leaves the check as it was. The two shots differ only where the mark is
		// drawn.
		for (int i = 0; i < 2; i++) {
			ui(() -> check.setSelection(!check.getSelection()));
			sleep(300); // painted
			shots[i] = ui(() -> {
				Point size = check.getSize(), at = check.toDisplay(0, 0);
				Image image = new Image(display(), size.x, size.y);
				GC gc = new GC(display());
				// Copies what is on screen at the check box's position, so it shows the pixels as
				// actually painted.
				gc.copyArea(image, at.x, at.y);
				gc.dispose();
				ImageData data = image.getImageData();
				image.dispose();
				return data;
			});
		}
		int changed = 0;
		for (int x = 0; x < shots[0].width; x++)
			for (int y = 0; y < shots[0].height; y++) if (shots[0].getPixel(x, y) != shots[1].getPixel(x, y)) changed++;
		return changed;
	}

	private static boolean sameImage(Image image, String path) {
		Image expected = ControlGUIPlugin.getImageDescriptor(path).createImage();
		try {
			// Compares the raw pixel data with the plug-in's icon.
			return image != null && Arrays.equals(image.getImageData().data, expected.getImageData().data);
		} finally {
			// The freshly created image is disposed even when the comparison throws.
			expected.dispose();
		}
	}
}
