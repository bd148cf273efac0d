/*
 * Drives the plug-in's real SWT dialogs and workbench parts from the test thread with UITestUtil
 * helpers. Widget access is wrapped in ui(...), and any statement that opens a dialog is started
 * through async, because its execute returns only after the dialog closes; the task is joined with
 * TIMEOUT after the test presses the closing button. Widgets are located with find by type and
 * text, pressed with press, and awaited with waitUntil. Names start with "h7" so they do not match
 * other widgets. The close helper in each finally block keeps a failed test from leaving a dialog
 * open for the next one.
 */
package com.ti.dvt.control.gui.tests;

import static com.ti.dvt.control.gui.tests.UITestUtil.*;
import static org.junit.Assert.*;

import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.control.engine.types.*;
import com.ti.dvt.control.engine.types.properties.*;
import com.ti.dvt.control.gui.dialogs.properties.viewers.CheckBoxCellEditor;
import com.ti.dvt.control.gui.launches.IControlEngineConstants;
import com.ti.dvt.control.gui.views.AnalysisDashboard;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

/**
 * The plug-in's own parts: the activator's handlers, the wizard handler, the property sheet and the
 * launch toolbar with the DVT launch configurations.
 */
public class PluginTest {

	/** Disposing a statement that was never executed only looks its handler up; with none it fails. */
	@Test
	public void activatorRegistersAHandlerForEveryStatementType() {
		// One instance of each statement type. dispose is used because it opens no dialog and, per
		// the method comment, only looks up the handler.
		Object[] statements = { new ConfigFile("f"), new ConfigMessage("t", "m"), new ConfigProgress("p"),
				new ConfigDebugServerProperty(new PropertiesProxy()), new ConfigShell("s", "C", "m"), new ConfigWizard(),
				new ControlEngine.ControlEngineInitialize(), new SyncExec(() -> { }), new ViewTask(null, "v"),
				new ViewPropertyTask("v", "p", "x"), new ConfigAction("a", null) };
		ArrayList<String> missing = new ArrayList<String>();
		for (Object statement : statements) {
			try {
				// Only ControlEngineException counts as a missing handler; any other exception
				// propagates and fails the test.
				ControlEngine.get().dispose(statement);
			} catch (ControlEngine.ControlEngineException e) {
				missing.add(statement.getClass().getSimpleName());
			}
		}
		// Comparing with "[]" puts the missing type names in the failure message.
		assertEquals("statement types without a handler", "[]", missing.toString());
	}

	/**
	 * The wizard's pages show its widgets (an edit never filled shows empty); after a button's run
	 * changed widgets the page shown follows, and another page shows them when it is shown; typed
	 * text in an editable combo is free text (selection -1) unless it is an item's, and an item picked
	 * from its list is kept.
	 */
	@Test
	public void wizardShowsItsPageAndReportsFinishOrCancel() throws Exception {
		ConfigWizard wizard = new ConfigWizard();
		wizard.setText("h7 Wizard");
		ConfigWizardPage page = new ConfigWizardPage("h7 Page"), second = new ConfigWizardPage("h7 Second");
		page.setNumColumns(2);
		ConfigCombo combo = new ConfigCombo(), free = new ConfigCombo();
		for (String text : new String[] { "One", "Two" }) combo.add(text(new ConfigCombo.ConfigComboItem(), text));
		// Index 1, so the combo is expected to show "Two".
		combo.setSelection(1);
		for (String text : new String[] { "A", "B" }) free.add(text(new ConfigCombo.ConfigComboItem(), text));
		// Editable, so typed text may match no item.
		free.setEdit(true);
		free.setSelection(0);
		ConfigCheck check = text(new ConfigCheck(), "h7 Enable");
		check.setCheck(true);
		ConfigLabel name = text(new ConfigLabel(), "h7 Name:"), later = text(new ConfigLabel(), "h7 Later");
		ConfigEdit empty = new ConfigEdit();
		// Disabled and never given text; the test expects an empty Text.
		empty.setEnabled(false);
		ConfigButton fill = text(new ConfigButton(), "h7 Fill");
		// The run changes widgets after the page was built, so the visible page and the hidden
		// second page must both pick up the changes.
		fill.addRun(() -> {
			name.setText("h7 Filled by the run:");
			empty.setEnabled(true);
			combo.add(text(new ConfigCombo.ConfigComboItem(), "Three"));
			later.setText("h7 Changed");
		});
		for (ConfigWidget widget : new ConfigWidget[] { name, text(new ConfigEdit(), "h7 abc"), check, combo, empty, free, fill })
			page.addWidget(widget);
		second.addWidget(later);
		wizard.addPage(page);
		wizard.addPage(second);
		// Keeps Finish disabled until the test enables it on the last page.
		wizard.setCanFinish(false);

		FutureTask<Void> task = async(() -> { wizard.execute(); return null; });
		Shell shell = waitForShell("h7 Wizard");
		try {
			assertEquals(1, find(shell, Label.class, l -> l.getText().equals("h7 Name:")).size());
			assertEquals(1, find(shell, Text.class, t -> t.getText().equals("h7 abc")).size());
			assertEquals(1, find(shell, Button.class, b -> b.getText().equals("h7 Enable") && b.getSelection()).size());
			assertEquals("[One, Two] Two", ui(() -> {
				// The read-only combo is the first Combo found, as the expected "[One, Two] Two"
				// shows.
				Combo c = find(shell, Combo.class, x -> true).get(0);
				return List.of(c.getItems()) + " " + c.getText();
			}));
			// The only disabled Text belongs to the empty edit.
			Text emptyText = find(shell, Text.class, t -> !t.getEnabled()).get(0);
			assertEquals("", ui(() -> emptyText.getText()));

			// The editable combo is the one without the READ_ONLY style.
			Combo freeCombo = find(shell, Combo.class, c -> (c.getStyle() & SWT.READ_ONLY) == 0).get(0);
			for (String typed : new String[] { "h7 typed", "B" }) {
				// FocusOut then FocusIn imitates leaving and re-entering the field. "h7 typed"
				// matches no item, so the selection is -1, while "B" is item 1.
				ui(() -> { freeCombo.setText(typed); UITestUtil.notify(freeCombo, SWT.FocusOut); UITestUtil.notify(freeCombo, SWT.FocusIn); });
				assertEquals(typed + " " + (typed.equals("B") ? 1 : -1), ui(() -> freeCombo.getText()) + " " + free.getSelection());
			}
			// A mouse pick from the list on GTK: Selection, then FocusIn when the list closes.
			ui(() -> { freeCombo.select(0); UITestUtil.notify(freeCombo, SWT.Selection); UITestUtil.notify(freeCombo, SWT.FocusIn); });
			// Picking item 0 must keep "A" and selection 0, and must not be overwritten as free
			// text.
			assertEquals("A 0", ui(() -> freeCombo.getText()) + " " + free.getSelection());

			press(shell, "h7 Fill");
			// Each label's data is its ConfigLabel, which ties the SWT label to the name widget.
			Label nameLabel = find(shell, Label.class, l -> l.getData() == name).get(0);
			// Also checks that the label grew to fit its longer text, that the edit is enabled,
			// and that the combo gained "Three".
			waitUntil("the page follows the run", () -> ui(() -> "h7 Filled by the run:".equals(nameLabel.getText())
					&& nameLabel.getSize().x >= nameLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x && emptyText.getEnabled()
					&& List.of("One", "Two", "Three").equals(List.of(find(shell, Combo.class, x -> true).get(0).getItems()))));
			// later was changed while the second page was hidden.
			press(shell, IDialogConstants.NEXT_LABEL);
			waitUntil("the second page shows the change", () -> !find(shell, Label.class, l -> l.getText().equals("h7 Changed") && l.isVisible()).isEmpty());
			Button finish = find(shell, Button.class, b -> b.getText().equals(IDialogConstants.FINISH_LABEL)).get(0);
			assertFalse("Finish while the wizard cannot finish", ui(finish::isEnabled));
			wizard.setCanFinish(true);
			waitUntil("Finish enabled by setCanFinish(true)", () -> ui(finish::isEnabled));
			press(shell, IDialogConstants.FINISH_LABEL);
			// Throws TimeoutException if execute has not returned after Finish.
			task.get(TIMEOUT, TimeUnit.MILLISECONDS);
		} finally {
			close(shell);
		}
		assertTrue("finished after Finish", wizard.getFinished());

		// A second execute of the same wizard; Cancel must reset getFinished to false.
		task = async(() -> { wizard.execute(); return null; });
		Shell again = waitForShell("h7 Wizard");
		try {
			press(again, IDialogConstants.CANCEL_LABEL);
			task.get(TIMEOUT, TimeUnit.MILLISECONDS);
		} finally {
			close(again);
		}
		assertFalse("finished after Cancel", wizard.getFinished());
	}

	@Test
	public void propertyDialogEditsEachKindAndCommitsToTheProxies() throws Exception {
		PropertiesProxy properties = new PropertiesProxy();
		StringPropertyProxy label = properties.add(new StringPropertyProxy("h7 Label", "Capture name", "trace"));
		StringPropertyProxy mode = properties.add(new StringPropertyProxy("h7 Mode", "When full", "Stop"));
		// With allowed values, the editor is a drop-down list instead of text.
		mode.setAllowedValues(new String[] { "Stop", "Wrap" });
		BooleanPropertyProxy stamps = properties.add(new BooleanPropertyProxy("h7 Stamps", "Stamp records", true));
		PropertyProxy buffer = properties.add(new PropertyProxy("h7 Buffer", "Record buffer"));
		// Nested under buffer. 64 is shown in hex as "0x40".
		LongPropertyProxy size = buffer.addSubProperty(new LongPropertyProxy("h7 Size", "Size in kB", 64));
		List<String> told = Collections.synchronizedList(new ArrayList<String>());
		// Records each committed change as name=value, in order.
		properties.setPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChanged(Object id, Object value) {
				told.add(((IPropertyProxy) id).getName() + "=" + value);
			}

			public void propertyChanging(Object id, Object value) {
			}
		});

		FutureTask<Void> task = async(() -> { new ConfigDebugServerProperty(properties).execute(); return null; });
		Shell shell = waitForShell("Properties");
		try {
			Button ok = find(shell, Button.class, b -> b.getText().equals(IDialogConstants.OK_LABEL)).get(0);
			// OK stays disabled until some value changes.
			assertFalse("OK before any change", ui(ok::isEnabled));
			Tree tree = find(shell, Tree.class, t -> true).get(0);

			// FocusOut commits the typed text to the proxy.
			Text text = (Text) clickValue(tree, "h7 Label");
			ui(() -> { text.setText("run 1"); UITestUtil.notify(text, SWT.FocusOut); });
			waitUntil("text committed", () -> "run 1".equals(label.getCommittedValueObject()));

			CCombo list = (CCombo) clickValue(tree, "h7 Mode");
			// DefaultSelection commits item 1, which is "Wrap".
			ui(() -> { list.select(1); UITestUtil.notify(list, SWT.DefaultSelection); });
			waitUntil("list choice committed", () -> "Wrap".equals(mode.getCommittedValueObject()));

			// The click toggles the check box from true to false directly, with no editor control
			// shown.
			assertNull("a check box has no editor control", clickValue(tree, "h7 Stamps"));
			waitUntil("check box committed", () -> Boolean.FALSE.equals(stamps.getCommittedValueObject()));

			Text number = (Text) clickValue(tree, "h7 Size");
			assertEquals("0x40", ui(() -> number.getText()));
			// 0x80 is committed as the long value 128.
			ui(() -> { number.setText("0x80"); UITestUtil.notify(number, SWT.FocusOut); });
			waitUntil("nested long committed", () -> Long.valueOf(128).equals(size.getCommittedValueObject()));

			// The rows show the committed values after the tree was rebuilt.
			assertEquals("rows after the rebuild", "[run 1, Wrap, false, 0x80]", ui(() -> List.of(value(tree, "h7 Label"),
					value(tree, "h7 Mode"), value(tree, "h7 Stamps"), value(tree, "h7 Size")).toString()));
			assertTrue("OK after a change", ui(ok::isEnabled));
			press(shell, IDialogConstants.OK_LABEL);
			task.get(TIMEOUT, TimeUnit.MILLISECONDS);
		} finally {
			close(shell);
		}
		// One notice per edit in edit order; the long is reported in decimal.
		assertEquals("[h7 Label=run 1, h7 Mode=Wrap, h7 Stamps=false, h7 Size=128]", told.toString());
		// A check box editor tells its listener the value after the click
		CheckBoxCellEditor check = new CheckBoxCellEditor();
		check.setValue(Boolean.FALSE);
		check.setCellEditorEventListener(value -> told.add("clicked=" + value));
		// Activating on false reports the toggled value true.
		check.activate();
		assertEquals("clicked=true", told.get(told.size() - 1));
	}

	/**
	 * The launch toolbar pull-down opens the dashboard; "DVT Configurations" opens the DVT launch
	 * dialog, whose "DVT Analysis" tab keeps each configuration's file name, typed or browsed.
	 */
	@Test
	public void launchToolbarOpensDashboardAndDvtConfigurationsShowTheTab() throws Exception {
		IWorkbenchPage page = ui(() -> PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage());
		// Remembered so the finally block hides the dashboard only if the test opened it.
		boolean dashboardWasOpen = ui(() -> page.findView(AnalysisDashboard.ID) != null);
		ILaunchConfigurationType type = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.ti.dvt.control.gui.launches.launchConfigurationType");
		// Two saved configurations, so switching between them shows that each keeps its own file
		// name.
		ILaunchConfiguration config = type.newInstance(null, "h7 Launch").doSave(), other = type.newInstance(null, "h7 Launch 2").doSave();
		File file = alone("h7.csv", false);
		// A one-element array so the polling lambda can store the dialog it finds.
		Shell[] dialog = new Shell[1];
		try {
			// Hidden first, so opening it from the menu can be observed.
			ui(() -> { if (page.findView(AnalysisDashboard.ID) != null) page.hideView(page.findView(AnalysisDashboard.ID)); });
			String shown = ui(() -> {
				// Searches every toolbar of the window for the item whose contribution id is the
				// DVT menu delegate.
				for (ToolBar bar : find(page.getWorkbenchWindow().getShell(), ToolBar.class, b -> true)) {
					for (ToolItem item : bar.getItems()) {
						if (item.getData() instanceof ActionContributionItem
								&& "com.ti.dvt.control.gui.launches.ControlEngineMenuDelegate".equals(((ActionContributionItem) item.getData()).getId())) {
							// the menu the drop-down arrow shows
							Menu menu = ((ActionContributionItem) item.getData()).getAction().getMenuCreator().getMenu(bar);
							// Texts are compared with mnemonic "&" signs removed.
							ArrayList<String> texts = new ArrayList<String>();
							for (MenuItem menuItem : menu.getItems()) {
								texts.add(menuItem.getText().replace("&", ""));
								if (menuItem.getText().replace("&", "").equals("Analysis Dashboard")) UITestUtil.notify(menuItem, SWT.Selection);
							}
							// The menu was created only for this check.
							menu.dispose();
							return texts.toString();
						}
					}
				}
				// This result becomes the assertion message when no item is found.
				return "no DVT Control tool item";
			});
			assertTrue(shown, shown.contains("Analysis Dashboard"));
			assertNotNull("dashboard opened from the pull-down", ui(() -> page.findView(AnalysisDashboard.ID)));

			// asyncExec lets ui return while the command opens the launch dialog; a checked
			// exception from the command is rethrown unchecked.
			ui(() -> display().asyncExec(() -> {
				try {
					PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.ti.dvt.control.gui.OpenControlEngineConfigurations", null);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}));
			waitUntil("the launch configuration dialog", () -> {
				for (Shell shell : dialogs()) {
					// The launch dialog's shell carries an ILaunchConfigurationDialog as its data.
					if (ui(() -> shell.getData()) instanceof ILaunchConfigurationDialog) dialog[0] = shell;
				}
				return dialog[0] != null;
			});
			select(dialog[0], "h7 Launch");
			waitUntil("the DVT Analysis tab", () -> ui(() -> {
				for (CTabFolder folder : find(dialog[0], CTabFolder.class, f -> true))
					for (CTabItem tab : folder.getItems())
						if (tab.getText().equals("DVT Analysis")) return true;
				return false;
			}));

			// A typed name and a browsed one, each kept by its configuration after Apply (each selection makes the tab anew)
			Button apply = find(dialog[0], Button.class, b -> b.getText().replace("&", "").equals("Apply")).get(0);
			// Suppliers find the widgets again on each use, because every selection builds the tab
			// anew and disposes the old widgets.
			Supplier<Button> browse = () -> find(dialog[0], Button.class, b -> b.getText().equals("...")).get(0);
			// The file name Text shares a parent with the "..." browse button.
			Supplier<Text> name = () -> find(ui(() -> browse.get().getParent()), Text.class, t -> true).get(0);
			assertEquals("", ui(() -> name.get().getText()));
			assertFalse("Apply before an edit", ui(apply::isEnabled));
			ui(() -> name.get().setText("h7 typed.csv"));
			waitUntil("Apply after an edit", () -> ui(apply::isEnabled));
			ui(() -> UITestUtil.notify(apply, SWT.Selection));
			select(dialog[0], "h7 Launch 2");
			waitUntil("the second configuration", () -> "".equals(ui(() -> name.get().getText())));
			// The path contains "/./", so the later check that the field holds file.getPath()
			// shows that the browsed name replaced the typed one in normalized form.
			ui(() -> name.get().setText(file.getParent() + File.separator + "." + File.separator + file.getName()));
			// Pressing browse blocks while the file chooser is open, so it runs through async.
			FutureTask<Void> browsed = async(() -> { ui(() -> UITestUtil.notify(browse.get(), SWT.Selection)); return null; });
			long chooser = waitForChooser(file);
			// Activating the chooser's default response accepts the file it shows.
			ui(() -> { GTK3.gtk_window_activate_default(chooser); });
			browsed.get(TIMEOUT, TimeUnit.MILLISECONDS);
			assertEquals(file.getPath(), ui(() -> name.get().getText()));
			ui(() -> UITestUtil.notify(apply, SWT.Selection));
			select(dialog[0], "h7 Launch");
			waitUntil("the first configuration again", () -> "h7 typed.csv".equals(ui(() -> name.get().getText())));
			// Read from the saved configurations; "?" stands for an attribute that was never set.
			assertEquals(Arrays.asList("h7 typed.csv", file.getPath()), Arrays.asList(config.getAttribute(IControlEngineConstants.ATTR_FILENAME, "?"),
					other.getAttribute(IControlEngineConstants.ATTR_FILENAME, "?")));
		} finally {
			config.delete();
			other.delete();
			file.delete();
			file.getParentFile().delete();
			// The dashboard is hidden again only if it was closed before the test.
			ui(() -> { if (!dashboardWasOpen && page.findView(AnalysisDashboard.ID) != null) page.hideView(page.findView(AnalysisDashboard.ID)); });
			close(dialog[0]);
		}
	}

	/** Selects the DVT configuration under its type in the launch dialog's tree, as a click does. */
	private static void select(Shell dialog, String name) {
		ui(() -> {
			Tree tree = find(dialog, Tree.class, t -> true).get(0);
			for (TreeItem typeItem : tree.getItems()) {
				if (!typeItem.getText().equals("DVT Analysis")) continue;
				// setExpanded alone sends no Expand event, so the event is sent by hand before the
				// children are read.
				Event expand = new Event();
				expand.item = typeItem;
				tree.notifyListeners(SWT.Expand, expand);
				typeItem.setExpanded(true);
				for (TreeItem configItem : typeItem.getItems()) {
					if (configItem.getText().equals(name)) {
						// setSelection sends no Selection event, so listeners are notified by
						// hand, as a click would do.
						tree.setSelection(configItem);
						Event select = new Event();
						select.item = configItem;
						tree.notifyListeners(SWT.Selection, select);
					}
				}
			}
		});
	}

	/**
	 * Sets the text and returns the same widget, so a widget can be made and labelled in one
	 * expression.
	 */
	private static <T extends ConfigWidget> T text(T widget, String text) {
		widget.setText(text);
		return widget;
	}

	/** Clicks the value cell of the row with this name; returns the cell editor's control, null when it has none. */
	private static Control clickValue(Tree tree, String name) {
		return ui(() -> {
			// Column 1 holds the value. The click lands at the centre of that cell.
			Rectangle bounds = item(tree.getItems(), name).getBounds(1);
			Event event = new Event();
			event.button = 1;
			event.x = bounds.x + bounds.width / 2;
			event.y = bounds.y + bounds.height / 2;
			tree.notifyListeners(SWT.MouseDown, event);
			// An active cell editor is a visible child of the tree; a check box editor has none,
			// which gives null.
			for (Control child : tree.getChildren()) {
				if (child.isVisible()) return child;
			}
			return null;
		});
	}

	/**
	 * Depth-first search through nested rows; returns null when no row has the name.
	 */
	private static TreeItem item(TreeItem[] items, String name) {
		for (TreeItem item : items) {
			TreeItem found = item.getText().equals(name) ? item : item(item.getItems(), name);
			if (found != null) return found;
		}
		return null;
	}

	private static String value(Tree tree, String name) {
		return item(tree.getItems(), name).getText(1);
	}

	/** Closes the shell as its close box does (without blocking this thread on a question it may ask). */
	private static void close(Shell shell) {
		if (shell == null) return;
		// asyncExec keeps this thread free if closing asks a question; waitUntil then polls until
		// the shell is disposed. A shell already disposed is left alone.
		display().asyncExec(() -> { if (!shell.isDisposed()) shell.close(); });
		waitUntil("the dialog closed", () -> ui(() -> shell.isDisposed()));
	}
}
