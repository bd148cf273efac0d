/*
 * Builds an SWT panel that lists analysis features as table rows, each pairing a feature check, a
 * core choice and a set of views to open. setAnalysisCoreTableData, which refresh runs, finds the
 * context-menu action provider that holds an "Analyze" action and walks that action's sub-menus.
 * It filters them by the "dvt.analysis.show" and "dvt.data.type" widget data, then creates or
 * updates one AnalysisFeatureRow per sub-menu in the shared AnalysisFeatureTable. When a
 * ConfigAnalysisFeatures is present, each row is also mirrored as a ConfigRow. getActions later
 * reads the checked rows back, stamps the chosen core and views onto each sub-menu's activity, and
 * clears each row's "execute" value, so refresh must run again before those rows are returned a
 * second time.
 */
package com.ti.dvt.control.gui.controls;

import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.types.AnalysisFeatureTable;
import com.ti.dvt.control.engine.types.ConfigAnalysisFeatures;
import com.ti.dvt.control.engine.types.ConfigCheck;
import com.ti.dvt.control.engine.types.ConfigCombo;
import com.ti.dvt.control.engine.types.ConfigRow;
import com.ti.dvt.control.engine.types.IAction;
import com.ti.dvt.control.engine.types.ISolutionStatement;
import com.ti.dvt.control.engine.types.TreeTable;
import com.ti.dvt.control.gui.contextmenus.ContextMenu;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ui.views.DVTActionManager;
import com.ti.dvt.ui.views.IActionProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

public class AnalysisFeatures extends Composite {
    /**
     * Caption shown above the feature table inside the group.
     */
    private static final String WHICH_ANALYSIS = "Which Analysis Features to Run:"; //$NON-NLS-1$

    /**
     * Text an action must have, matched exactly, both to pick the action provider and to pick
     * which of its actions supply feature rows.
     */
    private static final String ANALYZE = "Analyze"; //$NON-NLS-1$

    /**
     * Sub-menu text that never gets the "ALL" core entry, even when several cores exist.
     */
    private static final String TASK_LOAD = "Task Load"; //$NON-NLS-1$

    private static final String CONTEXT_AWARE_PROFILE = "Context Aware Profile"; //$NON-NLS-1$

    /**
     * Activity property key that receives the chosen core when getActions prepares a sub-menu.
     */
    private static final String WIZARD_PAGE1_MASTERLIST_TEXT = "wizard.page1.masterlist.text"; //$NON-NLS-1$

    /**
     * Viewer whose input is set to m_analysisTableData only in setAnalysisCoreTableData, so
     * getActions needs refresh to have run first.
     */
    private TableViewer m_analysisViewer;

    /**
     * Created lazily on the first refresh unless supplied earlier through setAnalysisTable; rows
     * already in it are reused and updated rather than duplicated.
     */
    private AnalysisFeatureTable m_analysisTableData;

    /**
     * May be null; every use in this class checks for null and then falls back to the IDE CPU
     * list, no column items and no ConfigRow mirroring.
     */
    private ConfigAnalysisFeatures m_analysisFeatures;

    /**
     * Lays out a borderless single-column grid holding a group with the caption and the table; the
     * table stays empty until refresh supplies the input.
     */
    public AnalysisFeatures(Composite parent, ConfigAnalysisFeatures analysisFeatures) {
        super(parent, SWT.NONE);
        m_analysisFeatures = analysisFeatures;
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Group coreAnalysisGroup = new Group(this, SWT.NONE);
        coreAnalysisGroup.setLayout(new GridLayout(1, false));
        coreAnalysisGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Label whichAnalysislabel = new Label(coreAnalysisGroup, SWT.NONE);
        whichAnalysislabel.setText(WHICH_ANALYSIS);

        Table analysisTable = new Table(coreAnalysisGroup, SWT.BORDER);
        // Clearing the SELECTED bit during EraseItem keeps the native selection highlight from
        // being drawn, so clicked rows never look selected.
        analysisTable.addListener(SWT.EraseItem, new Listener(){

            @Override
            public void handleEvent(Event event) {
                if ((event.detail & SWT.SELECTED) != 0)
                    event.detail &= ~SWT.SELECTED; // Removes the SELECTION flag
            }});
        analysisTable.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // The content provider is set now, but no input is given; setAnalysisCoreTableData later
        // sets the input and registers each row's controls with this same provider.
        m_analysisViewer = new TableViewer(analysisTable);
        TableViewerContentProvider tableViewerContentProvider = new TableViewerContentProvider();
        m_analysisViewer.setContentProvider(tableViewerContentProvider);
    }

    public AnalysisFeatureTable getAnalysisTable() {
    	return m_analysisTableData;
    }

    /**
     * A table set before the first refresh is kept and extended by it, instead of being replaced
     * with a new empty table.
     */
    public void setAnalysisTable(AnalysisFeatureTable analysisTable) {
    	m_analysisTableData = analysisTable;
    }

    /**
     * Rebuilds or updates the rows from the current action providers and widget data, then
     * re-attaches the table to the viewer.
     */
    public void refresh() {
        setAnalysisCoreTableData();
    }

    /**
     * Returns the sub-menu actions of every row whose "Analysis Feature" map has at least one true
     * check and whose "execute" value is still set. Before returning each action, it copies the
     * row's core choice and checked views into the action's activity.
     */
    public ArrayList<IAction> getActions() {
        ArrayList<IAction> subMenus = new ArrayList<IAction>();

        TreeTable analysisTable = (TreeTable) m_analysisViewer.getInput();
        ArrayList<TreeTable.TreeRow> rows = analysisTable.getRows();
        for (TreeTable.TreeRow row : rows) {
            Object value = row.getValue("Analysis Feature"); //$NON-NLS-1$
            boolean bExecute = false;
            // A row is run if any entry in its feature map is true; the loop does not stop early,
            // so it looks at every entry.
            if (value != null && value instanceof AnalysisFeatureTable.AnalysisChecks) {
                Iterator iterator = ((AnalysisFeatureTable.AnalysisChecks)value).values().iterator();
                while (iterator.hasNext()) {
                    boolean check = (Boolean) iterator.next();
                    if (check) {
                        bExecute = true;
                    }
                }

                // A row whose "execute" was cleared by an earlier call is not run again
                if (bExecute && row.getValue("execute") != null) { //$NON-NLS-1$
                	// The "execute" value was stored as the sub-menu action itself by
                	// setAnalysisCoreTableData, so it is cast back to IAction here and to
                	// ISolutionStatement below.
                	IAction subMenu = (IAction) row.getValue("execute"); //$NON-NLS-1$
                    // Joins the checked view names with commas in map iteration order; for
                    // example, {A=true, B=false, C=true} gives "A,C". It stays null when no view
                    // is checked.
                    String viewsShow = null;
                    value = row.getValue("Which Views to Open"); //$NON-NLS-1$
                    if (value != null) {
                        if (value instanceof AnalysisFeatureTable.AnalysisChecks) {
                            for (Map.Entry<String, Boolean> check : ((AnalysisFeatureTable.AnalysisChecks)value).entrySet()) {
                                if (check.getValue()) {
                                    if (viewsShow != null) {
                                        viewsShow += "," + check.getKey(); //$NON-NLS-1$
                                    } else {
                                        viewsShow = check.getKey();
                                    }
                                }
                            }
                        }
                    }
                    // "Which Cores" holds a Vector whose element 0 is the current selection, with
                    // the choices after it, so only element 0 is passed on.
                    value = row.getValue("Which Cores"); //$NON-NLS-1$
                    if (value instanceof Vector) {
                        if (((Vector)value).size() > 0) {
                            value = ((Vector)value).get(0);
                        }
                    }
                    ((ISolutionStatement)subMenu).getActivity().setProperty(WIZARD_PAGE1_MASTERLIST_TEXT, value.toString());
                    ((ISolutionStatement)subMenu).getActivity().setProperty("dvt.views.show", viewsShow); //$NON-NLS-1$
                    ((ISolutionStatement)subMenu).getActivity().setProperty("bufferbypass.text", true); //$NON-NLS-1$
                    // The action is added only after its activity has been stamped, so callers
                    // receive actions that are ready to run.
                    subMenus.add(subMenu);
                }

                // Clear the execute column
                row.setValue("execute", null); //$NON-NLS-1$

            }
        }

        return subMenus;
    }

    /**
     * Cores from the configuration take precedence. When there is no configuration or it has no
     * core list, the CPU names reported by the current IDE are used. A new Vector is returned each
     * time, and it is empty when the IDE reports no CPUs.
     */
    protected Vector<String> getEndPoints() {
    	Vector<String> result = new Vector<String>();

    	ArrayList<String> endPoints = m_analysisFeatures != null ? m_analysisFeatures.getCores() : null;
    	if (endPoints != null) {
    		for (String endPoint : endPoints) {
    			result.add(endPoint);
    		}
    		return result;

    	} else {
	        // Each entry contributes the name returned by getCPU, in the order the IDE lists them.
	        IDECPU []cpus = IDEAdapterManager.getCurrentIDE().getCPUList();
	        if (cpus != null) {
	            for (IDECPU cpu : cpus) {
	                String cpuName = cpu.getCPU();
	                result.add(cpuName);
	            }
	        } else {
	            return result;
	        }

	        return result;
    	}
    }

    /**
     * Produces one table row per sub-menu of the qualifying "Analyze" actions. Rows whose feature
     * name is already in the table are updated in place, and the rest are created and appended.
     */
    protected void setAnalysisCoreTableData() {
        // Allowable configuration items
        String []items = null;

        if (m_analysisFeatures != null) {
	        // The configuration text is a comma list of extra column names; for example,
	        // "Rate,Depth" gives {"Rate","Depth"}. Null or empty text leaves items null, so no
	        // columns are added and no getters are called.
	        String text = m_analysisFeatures.getText();
	        if (text != null && text.length() > 0) {
	            items = m_analysisFeatures.getText().split(","); //$NON-NLS-1$
	        }
        }

        // The empty name and the items become the table's title and extra columns; the table is
        // created only once and reused on later refreshes.
        if (m_analysisTableData == null) {
        	m_analysisTableData = new AnalysisFeatureTable("", items); //$NON-NLS-1$
        }

        // The provider used is the first ContextMenuActionProvider holding an "Analyze" action.
        IActionProvider[] actionProviders = DVTActionManager.getDefault().findActionProviders(null);
        // When no provider qualifies, no rows are added or changed, but the table is still handed
        // to the viewer below.
        ContextMenu.ContextMenuActionProvider contextMenuActionProvider = null;
        if (actionProviders != null) {
            for (IActionProvider actionProvider : actionProviders) {
                if (actionProvider instanceof ContextMenu.ContextMenuActionProvider) {
                    Vector<IAction> actionList = ((ContextMenu.ContextMenuActionProvider)actionProvider).getActions();
                    for (IAction action : actionList) {
                        if (action.getText().equals(ANALYZE)) {
                            contextMenuActionProvider = (ContextMenu.ContextMenuActionProvider)actionProvider;
                            break;
                        }
                    }
                    // Leaves the outer loop as soon as the inner loop has found the "Analyze"
                    // action, so later providers are never examined.
                    if (contextMenuActionProvider != null) {
                        break;
                    }
                }
            }
        }
        if (contextMenuActionProvider != null) {
            String []analysisShows = null;
            HashMap<Integer, ArrayList<AnalysisFeatureTable.AnalysisFeatureRow>> analysisShowsList = null;
            // Optional comma list of "name" or "name:bool" entries. When it is set, only
            // activities named in it are shown, and new rows are ordered by their position in it;
            // when it is absent, rows keep discovery order.
            String analysisShow = (String)getData("dvt.analysis.show"); //$NON-NLS-1$
            if (analysisShow != null) {
                analysisShowsList = new HashMap<Integer, ArrayList<AnalysisFeatureTable.AnalysisFeatureRow>>();
                analysisShows = analysisShow.split(","); //$NON-NLS-1$
            }
            Vector<IAction> analysisFeatures = contextMenuActionProvider.getActions();
            for (IAction action : analysisFeatures) {
                if (action.getText().equals(ANALYZE)) {
                    IActivity actionActivity = action.getActivity();

                    // To show this feature?
                    boolean actionEnable = false;
                    // After the search, this holds the index of the matching show entry, which
                    // later sorts new rows into the show-list order.
                    int analysisShowIndex = -1;
                    if (analysisShows != null) {
                        String analysisName = actionActivity.getName();
                        boolean bAnalysisShow = false;
                        for (analysisShowIndex = 0; analysisShowIndex < analysisShows.length; analysisShowIndex++) {
                            // For example, "Load:false" shows the Load feature unchecked, and
                            // "Load" alone shows it checked. Without a show list, actionEnable
                            // stays false, so every feature starts unchecked.
                            String []analysisEnable = analysisShows[analysisShowIndex].split(":"); //$NON-NLS-1$
                            if (analysisEnable[0].equals(analysisName)) {
                                bAnalysisShow = true;
                                actionEnable = true;
                                if (analysisEnable.length > 1) {
                                    actionEnable = Boolean.parseBoolean(analysisEnable[1]);
                                }
                                break;
                            }
                        }
                        if (!bAnalysisShow) {
                            continue;
                        }
                    }

                    // The data-type filter works as follows: an activity with no "dvt.data.type"
                    // is always kept; an activity that lists types is kept only if the panel's own
                    // type is one of them; it is dropped when the panel has no type.
                    String parentDataType = (String)getData("dvt.data.type"); //$NON-NLS-1$
                    String analysisDataType = (String)actionActivity.getProperty("dvt.data.type"); //$NON-NLS-1$
                    if (analysisDataType != null) {
                        if (parentDataType != null) {
                            String []analysisDataTypes = analysisDataType.split(","); //$NON-NLS-1$
                            boolean bAnalysisShow = false;
                            for (String dataType : analysisDataTypes) {
                                if (parentDataType.equals(dataType)) {
                                    bAnalysisShow = true;
                                    break;
                                }
                            }
                            if (!bAnalysisShow) {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    }
                    // Each sub-menu becomes one row, keyed by its text inside the row's "Analysis
                    // Feature" map.
                    for (IAction subMenu : action.getSubMenus()) {
                    	AnalysisFeatureTable.AnalysisFeatureRow analysisRow = null;
                        boolean bFound = false;
                        // Looks for an existing row whose feature map already has this sub-menu's
                        // text as a key; the first match wins.
                        ArrayList<TreeTable.TreeRow> rows = m_analysisTableData.getRows();
                        for (TreeTable.TreeRow row : rows) {
                            Object value = row.getValue("Analysis Feature"); //$NON-NLS-1$
                            if (value != null) {
                                if (value instanceof AnalysisFeatureTable.AnalysisChecks) {
                                    Set<String> keys = ((AnalysisFeatureTable.AnalysisChecks)value).keySet();
                                    if (keys.contains(subMenu.getText())) {
                                        bFound = true;
                                        analysisRow = (AnalysisFeatureTable.AnalysisFeatureRow)row;
                                        break;
                                    }
                                }
                            }
                        }

                        // For an existing row, element 0 of its old core Vector is remembered so
                        // the user's earlier choice survives the rebuild.
                        String endPointSelection = null;
                        if (analysisRow == null) {
                        	analysisRow = new AnalysisFeatureTable.AnalysisFeatureRow();

                        } else {
	                        // Keep the previous end point selection
	                        Object object = analysisRow.getValue("Which Cores"); //$NON-NLS-1$
	                        if (object instanceof Vector) {
	                            Vector endPoints = (Vector)object;
	                            if (endPoints.get(0) instanceof String) {
	                                endPointSelection = (String)endPoints.get(0);
	                            }
	                        }
                        }

                        // Builds the core list with its current selection duplicated at the front.
                        // For example, cores C1 and C2 give [ALL, ALL, C1, C2]; a single C1 gives
                        // [C1, C1]; Task Load with C1 and C2 gives [C1, C1, C2]; no cores gives
                        // [""].
                        Vector<String> endPoints = new Vector<String>();
                        endPoints.addAll(getEndPoints());

                        // Insert the redundant first item
                        // Only add the "ALL" item if there is more than 1 endpoint, and if
                        // the submenu item is not "Task Load" or "Context Aware Profile"
                        if ((endPoints.size() != 1) && !subMenu.getText().equals(TASK_LOAD) && !subMenu.getText().equals(CONTEXT_AWARE_PROFILE)) {
                            endPoints.insertElementAt("ALL", 0); //$NON-NLS-1$
                        }
                        // Element 0 is the selection slot and starts as a copy of the first
                        // choice, so the default is "ALL" when that entry was added.
                        if (endPoints.size() > 0) {
                            endPoints.insertElementAt(endPoints.get(0), 0);
                        } else {
                            endPoints.insertElementAt("", 0); //$NON-NLS-1$
                        }
                        analysisRow.setValue("Which Cores", endPoints); //$NON-NLS-1$

                        // The earlier selection is restored only if it is still among the choices;
                        // otherwise the default chosen above stays.
                        if (bFound) {
                            if (endPoints.contains(endPointSelection)) {
                                if (!endPoints.get(0).equals(endPointSelection)) {
                                    endPoints.setElementAt(endPointSelection, 0);
                                }
                            }
                            analysisRow.setValue("execute", subMenu); //$NON-NLS-1$
                            analysisRow.setActivity(m_analysisFeatures != null ? m_analysisFeatures.getActivity() : null);
                            analysisRow.setActivity(subMenu.getText());
                            // An existing row is expected to carry the view map it was given when
                            // it was first created in the else branch below.
                            AnalysisFeatureTable.AnalysisChecks viewChecks = (AnalysisFeatureTable.AnalysisChecks)analysisRow.getValue("Which Views to Open"); //$NON-NLS-1$

                            // Mirrors the row into the configuration: a check for the feature, a
                            // combo for the cores and a group of checks for the views.
                            if (m_analysisFeatures != null) {
                                ConfigRow row = new ConfigRow();
                                row.setText(analysisRow.getActivity());
                                row.setNumColumns(m_analysisTableData.getItems().length);
                                ConfigCheck check = new ConfigCheck();
                                check.setText(subMenu.getText());
                                check.setCheck(actionEnable);
                                row.setWidget("Analysis Feature", check); //$NON-NLS-1$
                                ConfigCombo combo = new ConfigCombo();
                                String sFirst = null;
                                int selection = 0;
                                // The first String is the combo text and the rest are its items;
                                // selection is the index among those items equal to the text. For
                                // example, [C2, ALL, C1, C2] gives items ALL, C1, C2 with
                                // selection 2.
                                for (Object endPoint : endPoints) {
                                    if (endPoint instanceof String) {
                                        if (sFirst == null) {
                                            sFirst = (String)endPoint;
                                        } else {
                                            if (sFirst.equals(endPoint)) {
                                                selection = combo.getItems().size();
                                            }
                                            ConfigCombo.ConfigComboItem item = new ConfigCombo.ConfigComboItem();
                                            item.setText((String)endPoint);
                                            combo.add(item);
                                        }

                                    }
                                }
                                combo.setText(sFirst);
                                combo.setSelection(selection);
                                row.setWidget("Which Cores", combo); //$NON-NLS-1$
                                ConfigRow.ConfigRowItem rowItem = new ConfigRow.ConfigRowItem();
                                for (Map.Entry<String, Boolean> analysisCheck : viewChecks.entrySet()) {
                                    ConfigCheck viewCheck = new ConfigCheck();
                                    viewCheck.setText(analysisCheck.getKey());
                                    viewCheck.setCheck(analysisCheck.getValue().booleanValue());
                                    rowItem.addWidget(viewCheck);
                                }
                                row.setWidget("Which Views to Open", rowItem); //$NON-NLS-1$
                                analysisRow.setConfigRow(row);
                                m_analysisFeatures.addRow(row);
                            }

                            // Fills each extra column by reflection, with the column name stripped
                            // of spaces and prefixed by "get"; for example, "Sample Rate" calls
                            // "getSampleRate" with the row's activity name. Only non-null results
                            // are stored.
                            if (analysisRow.getIActivity() != null) {
                                for (String name : items != null ? items : new String[0]) {
                                    String methodName = new StringBuilder("get").append(name.replaceAll(" ", "")).toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                    Object result = analysisRow.getIActivity().callMethod(methodName, analysisRow.getActivity());
                                    if (result != null) {
                                        analysisRow.setValue(name, result);
                                    }
                                }
                            }
                        } else {
                            // A new row's feature map has just this sub-menu, checked according to
                            // actionEnable from the show list.
                            AnalysisFeatureTable.AnalysisChecks analysisChecks = new AnalysisFeatureTable.AnalysisChecks();
                            analysisChecks.put(subMenu.getText(), actionEnable);
                            analysisRow.setValue("Analysis Feature", analysisChecks); //$NON-NLS-1$
                            AnalysisFeatureTable.AnalysisChecks viewChecks = new AnalysisFeatureTable.AnalysisChecks();
                            Object viewsProperty = ((ISolutionStatement)subMenu).getActivity().getProperty("dvt.views"); //$NON-NLS-1$
                            Object viewsShowProperty = ((ISolutionStatement)subMenu).getActivity().getProperty("dvt.views.show"); //$NON-NLS-1$
                            // View checks are built only when the activity has both the view list
                            // and the show list; otherwise the row gets an empty view map.
                            if (viewsProperty != null && viewsShowProperty != null) {
                                String views = viewsProperty.toString();
                                // For example, views "A, B" with show text "B" give {A=false,
                                // B=true}; names are trimmed on both sides before comparing.
                                for (String view : views.split(",")) { //$NON-NLS-1$
                                    // A view is pre-checked when the comma list of the show text
                                    // names it.
                                    viewChecks.put(view.trim(), Arrays.stream(viewsShowProperty.toString().split(",")).map(String::trim).anyMatch(view.trim()::equals)); //$NON-NLS-1$
                                }
                            }
                            analysisRow.setValue("Which Views to Open", viewChecks); //$NON-NLS-1$
                            // Storing the sub-menu as "execute" is what later lets getActions
                            // return this row's action.
                            analysisRow.setValue("execute", subMenu); //$NON-NLS-1$
                            analysisRow.setActivity(m_analysisFeatures != null ? m_analysisFeatures.getActivity() : null);
                            analysisRow.setActivity(subMenu.getText());

                            // Same configuration mirroring as for an existing row, so both paths
                            // produce identical ConfigRows.
                            if (m_analysisFeatures != null) {
                                ConfigRow row = new ConfigRow();
                                row.setText(analysisRow.getActivity());
                                row.setNumColumns(m_analysisTableData.getItems().length);
                                ConfigCheck check = new ConfigCheck();
                                check.setText(subMenu.getText());
                                check.setCheck(actionEnable);
                                row.setWidget("Analysis Feature", check); //$NON-NLS-1$
                                ConfigCombo combo = new ConfigCombo();
                                String sFirst = null;
                                int selection = 0;
                                for (Object endPoint : endPoints) {
                                    if (endPoint instanceof String) {
                                        if (sFirst == null) {
                                            sFirst = (String)endPoint;
                                        } else {
                                            if (sFirst.equals(endPoint)) {
                                                selection = combo.getItems().size();
                                            }
                                            ConfigCombo.ConfigComboItem item = new ConfigCombo.ConfigComboItem();
                                            item.setText((String)endPoint);
                                            combo.add(item);
                                        }

                                    }
                                }
                                combo.setText(sFirst);
                                combo.setSelection(selection);
                                row.setWidget("Which Cores", combo); //$NON-NLS-1$
                                ConfigRow.ConfigRowItem rowItem = new ConfigRow.ConfigRowItem();
                                for (Map.Entry<String, Boolean> analysisCheck : viewChecks.entrySet()) {
                                    ConfigCheck viewCheck = new ConfigCheck();
                                    viewCheck.setText(analysisCheck.getKey());
                                    viewCheck.setCheck(analysisCheck.getValue().booleanValue());
                                    rowItem.addWidget(viewCheck);
                                }
                                row.setWidget("Which Views to Open", rowItem); //$NON-NLS-1$
                                analysisRow.setConfigRow(row);
                                m_analysisFeatures.addRow(row);
                            }
                            if (analysisRow.getIActivity() != null) {
                                // The extra-column getters are called exactly as they are for an
                                // updated row.
                                for (String name : items != null ? items : new String[0]) {
                                    String methodName = new StringBuilder("get").append(name.replaceAll(" ", "")).toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                    Object result = analysisRow.getIActivity().callMethod(methodName, analysisRow.getActivity());
                                    if (result != null) {
                                        analysisRow.setValue(name, result);
                                    }
                                }
                            }
                            // Without a show list, new rows are appended at once; with one, they
                            // are grouped by show index and added after all actions are scanned.
                            if (analysisShowsList == null) {
                                m_analysisTableData.addRow(analysisRow);
                            } else {
                                analysisShowsList.computeIfAbsent(analysisShowIndex, index -> new ArrayList<AnalysisFeatureTable.AnalysisFeatureRow>()).add(analysisRow);
                            }
                        }
                    }
                }
            }
            // Walks show indices in ascending order, so rows appear in show-list order; within one
            // index, rows keep the order of their sub-menus.
            if (analysisShowsList != null) {
                // Add rows in the order of the show list, skipping entries that were not found
                for (int i = 0; i < analysisShows.length; i++) {
                    for (AnalysisFeatureTable.AnalysisFeatureRow showRow : analysisShowsList.getOrDefault(i, new ArrayList<AnalysisFeatureTable.AnalysisFeatureRow>())) {
                        m_analysisTableData.addRow(showRow);
                    }
                }
            }
        }
        // Shares the same table object with the configuration, so both see later changes to its
        // rows.
        if (m_analysisFeatures != null) {
        	m_analysisFeatures.setAnalysisTable(m_analysisTableData);
        }
        // The input must be set before the controls are added, since each row's controls are
        // registered with the viewer's current content provider.
        m_analysisViewer.setInput(m_analysisTableData);
        // Every row in the table is registered, including rows kept from earlier refreshes.
        for (TreeTable.TreeRow analysisRow : m_analysisTableData.getRows()) {
            TableViewerContentProvider tableContentProvider = (TableViewerContentProvider)m_analysisViewer.getContentProvider();
            tableContentProvider.addControls(analysisRow);
        }
    }
}
