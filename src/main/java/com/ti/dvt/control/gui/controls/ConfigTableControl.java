/*
 * A one-column SWT composite that shows a ConfigTable in a bordered table viewer, with one row per
 * configuration row. The constructor builds the layout and viewer and then calls refresh, which
 * rebuilds the backing AnalysisTable from the ConfigTable. The comma-separated text gives the
 * column names. Each row's cells come either from reflective getter calls on the row's activity or
 * from the row's own stored values. The rebuilt table becomes the viewer's input, and each of its
 * rows is then passed to the content provider's addControls.
 */
package com.ti.dvt.control.gui.controls;

import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.types.AnalysisTable;
import com.ti.dvt.control.engine.types.ConfigTable;
import com.ti.dvt.control.engine.types.TableCellInfo;
import com.ti.dvt.control.engine.types.TreeTable;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

public class ConfigTableControl extends Composite {
    /**
     * Source of the column names and rows, read again on every refresh.
     */
    private ConfigTable m_configTable;
    private TableViewer m_analysisViewer;
    /**
     * Created on the first refresh unless setAnalysisTable supplied one earlier; after that it is
     * only cleared and refilled, so its columns stay fixed.
     */
    private AnalysisTable m_analysisTableData;


    public ConfigTableControl(Composite parent, ConfigTable configTable) {
        super (parent, SWT.NONE);

        m_configTable = configTable;

        GridLayout layout = new GridLayout ();
        layout.numColumns = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));


        Table analysisTable = new Table(this, SWT.BORDER);
        // on Windows, suppress the selection highlight drawing
        if (System.getProperty("os.name").contains("Windows"))
            analysisTable.addListener(SWT.EraseItem, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    // Only the SELECTED bit is cleared and every other detail bit is kept, so only
                    // the selection background is skipped.
                    if ((event.detail & SWT.SELECTED) != 0) {
                        event.detail = event.detail & ~SWT.SELECTED;
                    }
                }
            });


        // Fills the width but keeps its natural height, vertically centred.
        analysisTable.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        m_analysisViewer = new TableViewer(analysisTable);
        // refresh later casts the viewer's provider back to this type to call addControls, so it
        // must stay a TableViewerContentProvider.
        TableViewerContentProvider tableViewerContentProvider = new TableViewerContentProvider();
        m_analysisViewer.setContentProvider(tableViewerContentProvider);
        

        // Builds and shows the data right away, so the viewer has input as soon as the control
        // exists.
        refresh();
    }

    public AnalysisTable getAnalysisTable() {
        return m_analysisTableData;
    }

    /**
     * A table set here before a refresh is reused as is: its rows are replaced, but the
     * ConfigTable text does not change its columns.
     */
    public void setAnalysisTable(AnalysisTable analysisTable) {
        m_analysisTableData = analysisTable;
    }

    public void refresh() {
        setAnalysisCoreTableData();
    }

    protected void setAnalysisCoreTableData() {
        // split does not trim, so "Start, End" yields "Start" and " End"; the leading space stays
        // in the value key, while the getter name below drops it.
        String[] items = m_configTable.getText().split(",");
        ArrayList<com.ti.dvt.control.engine.types.ConfigRow> rows = m_configTable.getRows();

        // Whether an Activity column exists depends only on the first row having an activity;
        // later rows do not change the column set.
        if (m_analysisTableData == null) {
            IActivity activity = null;
            if (rows.size() > 0)
                activity = rows.get(0).getActivity();

            m_analysisTableData = new ConfigActivityTable("", (activity != null), items);
        }

        if (rows != null) {
            // Clearing first keeps repeated refreshes from stacking duplicate rows.
            m_analysisTableData.clearRows();            

            for (com.ti.dvt.control.engine.types.ConfigRow row : rows) {
                IActivity activity = row.getActivity();
                // This is the nested ConfigRow below, not the engine type of the same name, so
                // both are written out in full.
                com.ti.dvt.control.gui.controls.ConfigTableControl.ConfigRow configRow = new com.ti.dvt.control.gui.controls.ConfigTableControl.ConfigRow();
                configRow.setActivity(activity);

                if ((activity != null) && (items != null))
                    for (String name : items) {
                        // Each column name becomes a getter with all spaces removed, e.g. "Start
                        // Time" gives "getStartTime"; a null result leaves that cell unset.
                        String methodName = new StringBuilder("get").append(name.replaceAll(" ", "")).toString(); // removes white space
                        Object result = activity.callMethod(methodName);

                        if (result != null)
                            configRow.setValue(name, result);
                    }
                else
                if (items != null) {
                    // Rows without an activity copy their values from the engine row, column by
                    // column.
                    for (String name : items) {
                        configRow.setValue(name, row.getValue(name));
                    }
                }

                m_analysisTableData.addRow(configRow);
            }
        }

        m_analysisViewer.setInput(m_analysisTableData);

        // Every row of the rebuilt table goes to the content provider after setInput, so it can
        // attach per-row controls.
        for (TreeTable.TreeRow analysisRow : m_analysisTableData.getRows()) {
            TableViewerContentProvider tableContentProvider = (TableViewerContentProvider) m_analysisViewer.getContentProvider();
            tableContentProvider.addControls(analysisRow);
        }
    }

    /**
     * An AnalysisTable whose columns are an optional Activity column followed by the configured
     * columns, with a row that labels each column. The superclass gets either the single default
     * Activity item or none. The item list is then getDefaultItems followed by the given columns.
     * With bActivity true and columns {"Name","Size"}, this is expected to give Activity, Name,
     * Size.
     */
    public static class ConfigActivityTable extends AnalysisTable {
        private static final String[] m_defaultItems = {"Activity"};
        
        
        public ConfigActivityTable(String label, boolean bActivity, String[] columns) {
            super (label, (bActivity ? m_defaultItems : new String[] {}));
            
            ArrayList<String> list = new ArrayList<String>();
            list.addAll(Arrays.asList(getDefaultItems()));

            if ((columns != null) && (columns.length > 0))
                list.addAll(Arrays.asList(columns));
            setItems(list.toArray(new String[] {}));

            
            // Each cell of this row holds its own column name, e.g. the Name cell holds "Name", so
            // the row reads as column labels.
            ConfigRow configRow = new ConfigRow();
            setRow(configRow);
            
            for (String name: configRow.getItems())
                configRow.setValue(name, name);
        }
    }


    /**
     * An analysis row whose getActivityInfo gives cell info for this row with the label "Name".
     */
    public static class ConfigRow extends AnalysisTable.AnalysisRow {
        public ConfigRow() {
            super();
        }

        public TableCellInfo getActivityInfo() {
            TableCellInfo info = new TableCellInfo(this);
            info.setLabel("Name");
            return info;
        }
    }
}
