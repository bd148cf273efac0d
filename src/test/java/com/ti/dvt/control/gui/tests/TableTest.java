/*
 * Tests the engine's table rows, cell infos and property proxies directly, without any UI. Rows
 * and cells are built from activities, outputs and config widgets. Running a widget through a row
 * must update the row's value, its backing collections and any mirror widgets, and may call an
 * activity's method. applyValueForEachProxyKind adds an Errors listener to the shared ErrorLogger
 * to count rejected values and removes it in finally. The other tests share no state.
 */
package com.ti.dvt.control.gui.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ti.dvt.analysis.framework.AnalysisSession;
import com.ti.dvt.control.engine.activities.Activity;
import com.ti.dvt.control.engine.activities.Output;
import com.ti.dvt.control.engine.errors.ErrorLogger;
import com.ti.dvt.control.engine.errors.IErrorListener;
import com.ti.dvt.control.engine.types.AnalysisFeatureTable;
import com.ti.dvt.control.engine.types.AnalysisFeatureTable.AnalysisChecks;
import com.ti.dvt.control.engine.types.AnalysisFeatureTable.AnalysisFeatureRow;
import com.ti.dvt.control.engine.types.AnalysisTable;
import com.ti.dvt.control.engine.types.AnalysisTable.AnalysisRow;
import com.ti.dvt.control.engine.types.ConfigButton;
import com.ti.dvt.control.engine.types.ConfigCheck;
import com.ti.dvt.control.engine.types.ConfigCombo;
import com.ti.dvt.control.engine.types.ConfigRow;
import com.ti.dvt.control.engine.types.ConfigWidget;
import com.ti.dvt.control.engine.types.TableCellInfo;
import com.ti.dvt.control.engine.types.TreeTable.TreeRow;
import com.ti.dvt.control.engine.types.properties.BooleanPropertyProxy;
import com.ti.dvt.control.engine.types.properties.IPropertyChangeListener;
import com.ti.dvt.control.engine.types.properties.LongPropertyProxy;
import com.ti.dvt.control.engine.types.properties.PropertiesProxy;
import com.ti.dvt.control.engine.types.properties.PropertyProxy;
import com.ti.dvt.control.engine.types.properties.StringPropertyProxy;
import com.ti.dvt.control.engine.types.properties.util.PropertyProxyAid;
import com.ti.dvt.control.gui.controls.ConfigTableControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * The engine's table model and property proxies: rows at depth, cell infos, what using a
 * cell's widget does to the model, feature rows, and applying and committing property values.
 */
public class TableTest {

	/** An activity whose method a cell's action calls with the widget's text. */
	public static class ChoosingActivity extends Activity {
		/**
		 * volatile, so a value written by a run on another thread is visible to the test thread.
		 */
		volatile String m_chosen;

		public ChoosingActivity() {
			super("TT Choosing");
		}

		/**
		 * Called by the cell action named "choose" with the widget's text.
		 */
		public void choose(String choice) {
			m_chosen = choice;
		}
	}

	/** Records the errors the ErrorLogger reports. */
	static class Errors implements IErrorListener {
		/**
		 * Errors are kept in the order reported; the test checks their count and which property
		 * each one names.
		 */
		final List<String> m_errors = Collections.synchronizedList(new ArrayList<String>());

		public void writeError(String error) { m_errors.add(error); }
		public void writeWarning(String s) { }
		public void writeInfo(String s) { }
		public void writeAlert(String s) { }
	}

	/**
	 * The widgets' texts, in list order.
	 */
	private static List<String> texts(List<ConfigWidget> widgets) {
		return widgets.stream().map(ConfigWidget::getText).collect(Collectors.toList());
	}

	@Test
	public void rowsChildrenAndFindAnalysisRowAtDepth() {
		Activity top = new Activity("TT Top"), mid = new Activity("TT Mid");
		Output deep = new Output("TT Deep", "test.view:deep");
		// Builds the tree top → mid → deep; only top gets a row here, and the rows below it must
		// come from its children.
		mid.addChild(deep);
		top.addChild(mid);
		AnalysisTable table = new AnalysisTable("Dashboard");
		AnalysisRow sessionRow = new AnalysisRow(), topRow = new AnalysisRow();
		sessionRow.setSession(new AnalysisSession("TT Session"));
		topRow.setActivity(top);
		sessionRow.addChild(topRow);
		table.addRow(sessionRow);

		assertEquals(Arrays.asList(sessionRow), table.getRows());
		// Found even though only the session row was added: the chain is session row → top row →
		// mid row → deep row, so two getParent calls reach topRow.
		AnalysisRow deepRow = table.findAnalysisRow(deep);
		assertSame(deep, deepRow.getIActivity());
		assertSame(topRow, deepRow.getParent().getParent());
		assertSame(topRow, table.findAnalysisRow(top));
		assertNull(table.findAnalysisRow(new Activity("TT Other")));
		assertTrue(topRow.hasChildren() && !deepRow.hasChildren());
		// The one name column: the session's full name, the activity's name; only an output's can show its view's image.
		assertArrayEquals(new String[] {AnalysisTable.NAME}, deepRow.getItems());
		assertEquals("TT Session", sessionRow.getValue(AnalysisTable.NAME));
		assertEquals("TT Deep", deepRow.getValue(AnalysisTable.NAME));
		assertTrue(deepRow.getInfo(AnalysisTable.NAME).getCanHaveIcon());
		assertFalse(topRow.getInfo(AnalysisTable.NAME).getCanHaveIcon());
		// Once cleared, no row can be found, including rows that had been derived from children.
		table.clearRows();
		assertNull(table.findAnalysisRow(deep));
	}

	@Test
	public void cellInfosAndRunOnCheckComboAndButtonCellsChangeTheModel() throws Exception {
		// The wizard table's row gives its "Activity" cell through getActivityInfo(); other cells keep their own info.
		ConfigTableControl.ConfigActivityTable table = new ConfigTableControl.ConfigActivityTable("", true, new String[] {"Start Time"});
		assertArrayEquals(new String[] {"Activity", "Start Time"}, table.getItems());
		ConfigTableControl.ConfigRow configRow = new ConfigTableControl.ConfigRow();
		table.addRow(configRow);
		assertEquals("Name", configRow.getInfo("Activity").getLabel());
		TableCellInfo start = configRow.getInfo("Start Time");
		assertEquals("Start Time", start.getLabel());
		assertSame(configRow, start.getParentRow());
		// Asking again returns the same info object, not a new one.
		assertSame(start, configRow.getInfo("Start Time"));

		TreeRow row = new TreeRow();
		ConfigCheck check = new ConfigCheck();
		TableCellInfo on = row.getInfo("On");
		on.setMode(TableCellInfo.Mode.CHECKBOX);
		on.addActionWidget(check);
		// Each run toggles the check: the first gives true and a row value of TRUE, the second
		// FALSE.
		row.run(check, null, on);
		assertTrue(check.getCheck());
		assertEquals(Boolean.TRUE, row.getValue("On"));
		row.run(check, null, on);
		assertEquals(Boolean.FALSE, row.getValue("On"));

		ConfigCombo combo = new ConfigCombo();
		combo.setText("fast");
		// A combo cell takes the combo's text as the row value, here "fast".
		row.run(combo, null, row.getInfo("Speed"));
		assertEquals("fast", row.getValue("Speed"));

		CountDownLatch pressed = new CountDownLatch(1);
		ConfigButton button = new ConfigButton();
		button.addRun(pressed::countDown);
		TableCellInfo go = row.getInfo("Go");
		go.setMode(TableCellInfo.Mode.BUTTON);
		go.addActionWidget(button);
		// The button's runs may finish later, so the latch is awaited with a timeout.
		row.run(go);
		assertTrue("the button ran", pressed.await(UITestUtil.TIMEOUT, TimeUnit.MILLISECONDS));

		// An activity row also hands the widget's text to the cell's action on its activity.
		ChoosingActivity activity = new ChoosingActivity();
		AnalysisRow activityRow = new AnalysisRow();
		activityRow.setActivity(activity);
		TableCellInfo mode = activityRow.getInfo("Mode");
		mode.setAction("choose");
		combo.setText("slow");
		// The cell's action "choose" is called on the activity with the combo's text "slow", which
		// is also stored as the cell's value.
		activityRow.run(combo, mode.getAction(), mode);
		assertEquals("slow", activity.m_chosen);
		assertEquals("slow", activityRow.getValue("Mode"));
	}

	@Test
	public void featureRowChecksAndCoresWriteBackInOrder() {
		AnalysisFeatureTable table = new AnalysisFeatureTable("Features", null);
		AnalysisChecks feature = new AnalysisChecks(), views = new AnalysisChecks();
		feature.put("Load", false);
		for (String view : new String[] {"Zeta", "Alpha", "Mid", "Beta"}) views.put(view, false);
		// The checks keep insertion order (Zeta, Alpha, Mid, Beta) rather than sorting, and the
		// view widgets below follow that order.
		assertEquals(Arrays.asList("Zeta", "Alpha", "Mid", "Beta"), new ArrayList<String>(views.keySet()));
		// The first entry is the current choice and the rest are the options: the combo lists
		// "ALL", "C28", "M3" with selection 0 for "ALL".
		Vector<String> cores = new Vector<String>(Arrays.asList("ALL", "ALL", "C28", "M3"));
		AnalysisFeatureRow row = new AnalysisFeatureRow();
		row.setValue(AnalysisFeatureTable.ANALYSIS_FEATURE, feature);
		row.setValue(AnalysisFeatureTable.WHICH_CORES, cores);
		row.setValue(AnalysisFeatureTable.WHICH_VIEWS, views);
		table.addRow(row);
		// The wizard's mirror of the row, as AnalysisFeatures builds it.
		ConfigRow mirror = new ConfigRow();
		ConfigRow.ConfigRowItem viewChecks = new ConfigRow.ConfigRowItem();
		for (String view : views.keySet()) {
			ConfigCheck check = new ConfigCheck();
			check.setText(view);
			viewChecks.addWidget(check);
		}
		ConfigCombo mirrorCombo = new ConfigCombo();
		mirror.setWidget(AnalysisFeatureTable.WHICH_VIEWS, viewChecks);
		mirror.setWidget(AnalysisFeatureTable.WHICH_CORES, mirrorCombo);
		row.setConfigRow(mirror);

		TableCellInfo viewInfo = row.getInfo(AnalysisFeatureTable.WHICH_VIEWS);
		assertEquals(TableCellInfo.Mode.CHECKBOX, viewInfo.getMode());
		assertEquals(Arrays.asList("Zeta", "Alpha", "Mid", "Beta"), texts(viewInfo.getActionWidgets()));
		// Widget 1 is "Alpha"; running it sets Alpha true in the shared map and checks the
		// mirror's second widget.
		row.run(viewInfo.getActionWidgets().get(1), null, viewInfo);
		assertEquals(Arrays.asList(false, true, false, false), new ArrayList<Boolean>(views.values()));
		assertTrue(viewChecks.getWidgets().get(1).getCheck());
		// Asking for the info again yields widgets that keep the new state.
		assertTrue(row.getInfo(AnalysisFeatureTable.WHICH_VIEWS).getActionWidgets().get(1).getCheck());

		TableCellInfo coreInfo = row.getInfo(AnalysisFeatureTable.WHICH_CORES);
		assertEquals(TableCellInfo.Mode.COMBOBOX, coreInfo.getMode());
		ConfigCombo combo = (ConfigCombo) coreInfo.getActionWidgets().get(0);
		assertEquals(Arrays.asList("ALL", "C28", "M3"), texts(combo.getItems()));
		assertEquals(0, combo.getSelection());
		combo.setText("M3");
		combo.setSelection(2);
		// Selection 2 picks "M3", which is written to cores[0] and copied as text and selection
		// into the mirror's combo.
		row.run(combo, null, coreInfo);
		assertEquals("M3", cores.get(0));
		assertEquals("M3", mirrorCombo.getText());
		assertEquals(2, mirrorCombo.getSelection());
	}

	@Test
	public void applyValueForEachProxyKind() {
		Errors errors = new Errors();
		ErrorLogger.get().addErrorListener(errors);
		try {
			StringPropertyProxy text = new StringPropertyProxy("Text", "", "a");
			PropertyProxyAid.applyValue(text, "b");
			assertEquals("b", text.getValue());
			StringPropertyProxy choice = new StringPropertyProxy("Choice", "", "x");
			choice.setAllowedValues(new String[] {"x", "y", "z"});
			// An integer picks an allowed value by index: 2 of {"x", "y", "z"} gives "z".
			PropertyProxyAid.applyValue(choice, 2);
			assertEquals("z", choice.getValue());
			BooleanPropertyProxy flag = new BooleanPropertyProxy("Flag", "", false);
			PropertyProxyAid.applyValue(flag, Boolean.TRUE);
			assertTrue(flag.getValue());
			LongPropertyProxy number = new LongPropertyProxy("Number", "", 0);
			// A "0x" prefix is read as hexadecimal, so "0x1F" gives 31.
			PropertyProxyAid.applyValue(number, "0x1F");
			assertEquals(31, number.getValue());
			// The formatted text of -2 must be read back to -2.
			PropertyProxyAid.applyValue(number, PropertyProxyAid.formatIntegral(-2));
			assertEquals(-2, number.getValue());
			PropertyProxyAid.applyValue(number, "42");
			assertEquals(42, number.getValue());
			LongPropertyProxy level = new LongPropertyProxy("Level", "", 1);
			level.setAllowedValues(new long[] {1, 16, 256});
			// An integer picks by index here too: 2 of {1, 16, 256} gives 256, not 2.
			PropertyProxyAid.applyValue(level, 2);
			assertEquals(256, level.getValue());
			// No value so far may have been rejected; the message lists any errors that were.
			assertTrue(errors.m_errors.toString(), errors.m_errors.isEmpty());

			// Values that cannot be read leave the proxy unchanged and are reported, naming the property.
			PropertyProxyAid.applyValue(number, "0xZZ");
			PropertyProxyAid.applyValue(choice, 7);
			PropertyProxyAid.applyValue(flag, "maybe");
			assertEquals(42, number.getValue());
			assertEquals("z", choice.getValue());
			assertTrue(flag.getValue());
			assertEquals(errors.m_errors.toString(), 3, errors.m_errors.size());
			// The errors come in the order the values were applied, each naming its property.
			assertTrue(errors.m_errors.get(0).contains("Number") && errors.m_errors.get(1).contains("Choice") && errors.m_errors.get(2).contains("Flag"));
		} finally {
			ErrorLogger.get().removeErrorListener(errors);
		}
	}

	@Test
	public void explicitCommitMakesEditedValuesCommitted() {
		PropertiesProxy properties = new PropertiesProxy();
		StringPropertyProxy name = properties.add(new StringPropertyProxy("Name", "", "old"));
		PropertyProxy group = properties.add(new PropertyProxy("Group", ""));
		// The group holds rate as a sub-property, so a commit on the top-level set must reach it
		// too.
		LongPropertyProxy rate = group.addSubProperty(new LongPropertyProxy("Rate", "", 1));
		List<Object> changed = new ArrayList<Object>();
		properties.setPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChanged(Object id, Object value) { changed.add(id); }
			public void propertyChanging(Object id, Object value) { }
		});
		PropertyProxyAid.applyValue(name, "new");
		PropertyProxyAid.applyValue(rate, "0x10");
		// Applying changes only the edited value; the committed one stays "old" until
		// explicitCommit.
		assertEquals("old", name.getCommittedValueObject());
		properties.explicitCommit();
		assertEquals("new", name.getCommittedValueObject());
		// "0x10" was read as hexadecimal 16 and is committed as a Long.
		assertEquals(16L, rate.getCommittedValueObject());
		// The listener is told of name and then rate, and not of the group, which had no edit.
		assertEquals(Arrays.asList(name, rate), changed);
		properties.explicitCommit();
		// A second commit with no new edits notifies nothing further.
		assertEquals(2, changed.size());
	}
}
