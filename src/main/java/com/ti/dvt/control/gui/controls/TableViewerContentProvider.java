/*
 * Supplies the rows of a TreeTable to a JFace tree or table viewer, rebuilds the viewer's columns
 * from the cell info of the table's row, and paints cells through the inner TableTreeDecorator.
 * updateColumns, called from inputChanged and handleMouseDown, disposes the existing columns while
 * keeping their widths. It then creates new columns with sort-toggling header listeners and
 * installs cell editors, this object as cell modifier, and the decorator as label provider. Cell
 * editors are built lazily, one per cell mode, and reused; colours and images are cached by key
 * and freed in dispose. addControls overlays live SWT widgets on cells and tracks their
 * ControlEditors for releaseEditors, and like updateColumns it needs m_viewer set by inputChanged
 * first.
 */
package com.ti.dvt.control.gui.controls;

import com.ti.dvt.control.engine.activities.Output;
import com.ti.dvt.control.engine.types.AnalysisTable;
import com.ti.dvt.control.engine.types.ConfigButton;
import com.ti.dvt.control.engine.types.ConfigCheck;
import com.ti.dvt.control.engine.types.ConfigCombo;
import com.ti.dvt.control.engine.types.ConfigLabel;
import com.ti.dvt.control.engine.types.ConfigWidget;
import com.ti.dvt.control.engine.types.TableCellInfo;
import com.ti.dvt.control.engine.types.TreeTable;
import com.ti.dvt.control.gui.ControlGUIPlugin;
import com.ti.dvt.ui.internal.GridColumnMeta;
import com.ti.dvt.ui.internal.GridMeta;
import com.ti.dvt.ui.internal.TableDecorator;
import com.ti.dvt.ui.views.core.ViewManager;
import com.ti.util.helper.DVTHelper;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class TableViewerContentProvider implements ITreeContentProvider, ICellModifier {
    /**
     * Key under which each action widget's SWT control stores its TableCellInfo; the selection and
     * focus listeners in addControls read it back from the event source.
     */
    private static String CELL_INFO = "cell_info";

    /**
     * Key for the ConfigWidget model object stored on each action control next to CELL_INFO, so a
     * listener can recover the model from the control alone.
     */
    private static String CONFIG_WIDGET = "config_widget";

    // We are responsible for cleaning these up.
    private ArrayList<Resource> m_disposables = new ArrayList<Resource>();
    // The colors and images made so far, by RGB, icon path or output ID, so repaints reuse them.
    private HashMap<Object, Resource> m_resources = new HashMap<Object, Resource>();
    // The viewer showing the input
    private ColumnViewer m_viewer;
    // A hashmap for column properties to indexes of columns
    private HashMap<String, Integer> m_columnIndex = new HashMap<String, Integer>();
    // Decorator...simplifies some calls
    private TableTreeDecorator m_tableTreeDecorator = new TableTreeDecorator();
    /**
     * Number of leading row-header columns taken from the GridMeta in updateColumns; row headers
     * come first, so data column j sits at viewer index j + m_rowHeaderCount.
     */
    private int m_rowHeaderCount = 0;
    /**
     * One ControlEditor per cell that carries widgets, created by addControls; releaseEditors
     * disposes and drops those whose row item has been disposed.
     */
    private ArrayList<ControlEditor> m_editors = new ArrayList<ControlEditor>();

    /**
     * The shared cell editors, each built on the first request for its mode with the viewer
     * control as parent and reused for every cell of that mode until dispose.
     */
    private TextCellEditor m_textEditor;
    private ComboBoxCellEditor m_checkBoxEditor;
    private ComboBoxCellEditor m_comboBoxEditor;
    private ComboBoxCellEditor m_listBoxEditor;
    private DialogCellEditor m_fileEditor;
    private ButtonCellEditor m_buttonEditor;

    @Override
    protected void finalize() {
        // dispose also runs at garbage collection; the lists are cleared and each editor field is
        // nulled after disposal, so a second call does not dispose those editors again.
        dispose();
    }

    public void dispose() {
        // Frees every colour and image made through getSharedResource; the cache map is cleared as
        // well so later lookups create fresh resources instead of handing back disposed ones.
        for (Resource r : m_disposables) {
            r.dispose();
        }
        m_disposables.clear();
        m_resources.clear();
        if (m_textEditor != null) {
            m_textEditor.dispose();
            m_textEditor = null;
        }
        if (m_checkBoxEditor != null) {
            m_checkBoxEditor.dispose();
            m_checkBoxEditor = null;
        }
        if (m_comboBoxEditor != null) {
            m_comboBoxEditor.dispose();
            m_comboBoxEditor = null;
        }
        if (m_listBoxEditor != null) {
            m_listBoxEditor.dispose();
            m_listBoxEditor = null;
        }
        if (m_fileEditor != null) {
            m_fileEditor.dispose();
            m_fileEditor = null;
        }
        if (m_buttonEditor != null) {
            m_buttonEditor.dispose();
            m_buttonEditor = null;
        }
        // Only the overlay editors whose row items are already disposed are released here; editors
        // on live items stay in m_editors.
        releaseEditors();
    }

    /**
     * Only TreeRow elements have a parent; anything else reports none and is treated by the viewer
     * as a root.
     */
    public Object getParent(Object element) {
        if (element instanceof TreeTable.TreeRow) {
            return ((TreeTable.TreeRow) element).getParent();
        }

        return null;
    }

    /**
     * Non-row elements never report children, so the viewer shows no expand marker for them.
     */
    public boolean hasChildren(Object element) {
        if (element instanceof TreeTable.TreeRow) {
            return ((TreeTable.TreeRow) element).hasChildren();
        }

        return false;
    }

    /**
     * Non-row elements get an empty array rather than null, so the viewer can iterate the result
     * without a check.
     */
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof TreeTable.TreeRow) {
            return ((TreeTable.TreeRow) parentElement).getChildrenArray();
        }

        return new Object[] {};
    }

    /**
     * The input must be a TreeTable, or the cast throws ClassCastException; the top-level rows
     * come from getRows and are returned as a typed array.
     */
    public Object[] getElements(Object inputElement) {
        TreeTable input = (TreeTable) inputElement;
        ArrayList<TreeTable.TreeRow> rows = input.getRows();
        if (rows.size() == 0) {
            return new Object[] {};
        }
        return rows.toArray(new TreeTable.TreeRow[rows.size()]);
    }

    /**
     * Only a non-null input on a ColumnViewer triggers a column rebuild; clearing the input leaves
     * m_viewer and the current columns as they were.
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        if (newInput != null) {
            if (viewer == null || !(viewer instanceof ColumnViewer)) {
                return;
            }
            m_viewer = (ColumnViewer) viewer;

            updateColumns(newInput);
        }
    }

    /**
     * Always false, so the viewer never activates the cell editors installed by updateColumns
     * through this modifier; modify runs only when something calls it directly.
     */
    public boolean canModify(Object element, String property) {
        return false;
    }

    /**
     * Returns the row's raw value for the column property; the element must be a TreeRow.
     */
    public Object getValue(Object element, String property) {
        TreeTable.TreeRow row = (TreeTable.TreeRow) element;
        return row.getValue(property);
    }

    /**
     * Method is called from the CellEditor listener
     */
    public void modify(Object element, String property, Object value) {
        // Editors may pass the SWT item instead of the model row; the item's data holds the
        // TreeRow.
        if (element instanceof Item) {
            element = ((Item) element).getData();
        }

        TreeTable.TreeRow row = (TreeTable.TreeRow) element;
        TableCellInfo info = row.getInfo(property);
        // For a LISTBOX cell the value is an Integer index into the combo items, and both the
        // index and the item text are stored; with items {"a","b","c"} a value of 2 stores index 2
        // and text "c".
        if (info.getMode() == TableCellInfo.Mode.LISTBOX) {
            row.setIndexValue(property, value);
            String[] items = info.getCombo();
            row.setValue(property, items[((Integer) value).intValue()]);
        } else if (info.getMode() == TableCellInfo.Mode.COMBOBOX) {
            row.setIndexValue(property, value);
            if (value instanceof Integer && ((Integer) value).intValue() != -1) {
                String[] items = info.getCombo();
                row.setValue(property, items[((Integer) value).intValue()]);
            } else {
                row.setValue(property, value);
            }
        } else {
            row.setValue(property, value);
        }
        // Refresh so labels, colours and icons repaint from the changed row.
        m_viewer.refresh();
    }

    /**
     * Copies metadata onto a TreeColumn or TableColumn; any other item is left alone. A resizable
     * column is packed to its content first and then widened to the meta width if that is larger,
     * so the width only grows: meta width 120 over a packed 80 gives 120, while a packed 150 stays
     * 150.
     */
    protected void updateColumn(GridColumnMeta cm, Item tc) {
        if (tc instanceof TreeColumn) {
            TreeColumn treeCol = (TreeColumn) tc;
            treeCol.setAlignment(cm.getAlignment());
            treeCol.setResizable(cm.getResizable());
            if (cm.getImage() != null) {
                treeCol.setImage(cm.getImage());
            }
            if (cm.getDisplayName() != null) {
                treeCol.setText(cm.getDisplayName());
            }
            if (cm.getResizable()) {
                treeCol.pack();
            }
            // A meta width of 0 or below means no preferred width and leaves the column as it is.
            if (cm.getWidth() > 0 && cm.getWidth() > treeCol.getWidth()) {
                treeCol.setWidth(cm.getWidth());
            }
        }

        else if (tc instanceof TableColumn) {
            TableColumn tableCol = (TableColumn) tc;
            tableCol.setAlignment(cm.getAlignment());
            tableCol.setResizable(cm.getResizable());
            if (cm.getImage() != null) {
                tableCol.setImage(cm.getImage());
            }
            if (cm.getDisplayName() != null) {
                tableCol.setText(cm.getDisplayName());
            }
            if (cm.getResizable()) {
                tableCol.pack();
            }
            if (cm.getWidth() > 0 && cm.getWidth() > tableCol.getWidth()) {
                tableCol.setWidth(cm.getWidth());
            }
        }
    }

    /**
     * Rebuilds every column from the current input on mouse-down so changed cell info shows up;
     * updateColumns carries the old widths over by position.
     */
    public void handleMouseDown(MouseEvent e) {
        updateColumns(m_viewer.getInput());
    }

    /**
     * The resource for the key (an RGB, icon path or output ID), made once and freed in dispose().
     */
    protected Resource getSharedResource(Object key, Supplier<Resource> make) {
        // The supplier runs only on a cache miss, and the new resource is recorded both for lookup
        // and for disposal; keys compare by equals, so equal RGB values share one Color.
        Resource resource = m_resources.get(key);
        if (resource == null) {
            resource = make.get();
            m_disposables.add(resource);
            m_resources.put(key, resource);
        }
        return resource;
    }

    /**
     * Rebuilds the viewer's columns for the input: old columns are disposed with their widths
     * saved, then row-header and data columns are created in order, each with a sort listener,
     * before properties, editors, modifier and label provider are set on the viewer.
     */
    protected void updateColumns(Object newInput) {
        Tree tree = null;
        Table table = null;
        // For a Tree or Table control exactly one of tree and table is set; any other control
        // leaves both null, and then no columns are created or disposed.
        Control control = m_viewer.getControl();
        if (control instanceof Tree) {
            tree = (Tree) control;
        }
        if (control instanceof Table) {
            table = (Table) control;
        }
        // The getGridMeta in this class always returns a GridMeta; a null result, possible only
        // from an override, hides headers and lines and keeps the existing columns.
        GridMeta gridMeta = getGridMeta(newInput);

        // No grid meta: hide headers and lines
        if (gridMeta == null) {
            if (table != null) {
                table.setHeaderVisible(false);
                table.setLinesVisible(false);
            } else if (tree != null) {
                tree.setHeaderVisible(false);
                tree.setLinesVisible(false);
            }
            return;
        }

        // A control that has not been laid out yet reports width 0, so the meta's default width is
        // passed on in its place.
        int clientWidth = control.getSize().x;
        if (clientWidth == 0) {
            clientWidth = gridMeta.getDefaultWidth();
        }
        GridColumnMeta[] colMeta = getColumnMeta(newInput, gridMeta, control, clientWidth);

        // Slightly sneaky: we want to dispose all the columns and we want to remember the widths
        int oldTableColumnCount = 0;
        // Widths are read before each column is disposed; counting down from the last column keeps
        // the lower indices valid, so with three columns widths[2], widths[1] and widths[0] are
        // filled in that order.
        if (tree != null) {
            oldTableColumnCount = tree.getColumnCount();
        } else if (table != null) {
            oldTableColumnCount = table.getColumnCount();
        }
        final int[] widths = new int[oldTableColumnCount];
        for (int i = widths.length; --i >= 0;) {
            if (tree != null) {
                widths[i] = tree.getColumn(i).getWidth();
                tree.getColumn(i).dispose();
            } else if (table != null) {
                widths[i] = table.getColumn(i).getWidth();
                table.getColumn(i).dispose();
            }
        }

        // check for no columns
        if ((colMeta == null) || (colMeta.length == 0)) {
            // The old columns are already gone at this point, so an empty column set leaves a bare
            // control with headers and lines hidden and the viewer's properties untouched.
            if (table != null) {
                table.setHeaderVisible(false);
                table.setLinesVisible(false);
            } else if (tree != null) {
                tree.setHeaderVisible(false);
                tree.setLinesVisible(false);
            }

            return;
        }

        m_rowHeaderCount = gridMeta.getRowHeaderCount();
        
        // With one row header and three data columns there are four viewer columns; index 0 is the
        // header and index 2 takes colMeta[1].
        int newColumnCount = colMeta.length + m_rowHeaderCount;

        String[] colProps = new String[newColumnCount];
        CellEditor[] cellEditors = new CellEditor[newColumnCount];
        for (int i = 0; i < newColumnCount; i++) {
            GridColumnMeta cm = null;
            // Row-header columns can never be dragged to another position and never get a cell
            // editor.
            if (i < m_rowHeaderCount) {
                cm = gridMeta.getRowHeader(i);
                cm.setMovable(false);
                cellEditors[i] = null;
            } else {
                cm = colMeta[i - m_rowHeaderCount];
                cellEditors[i] = cm.getEditor();
            }
            colProps[i] = cm.getPropertyName();
            // Maps each property to its viewer index; entries from earlier builds remain unless a
            // new column reuses the property name.
            m_columnIndex.put(colProps[i], i);
            // Old widths are matched by position, not by property: with old widths 100 and 60 and
            // three new columns, the first two take 100 and 60 and the third keeps its cell-info
            // width, which updateColumn then only widens.
            if (i < widths.length) {
                cm.setWidth(widths[i]);
            }

            // A final copy of the loop index, captured by the header listener so each column
            // reports its own index to the sorter.
            final int index = i;

            if (tree != null) {
                // Inserting at index i keeps the new columns in metadata order.
                final TreeColumn tc = new TreeColumn(tree, SWT.NONE, i);
                updateColumn(cm, tc);
                tc.setData("GridColumnMeta", cm);
                // A header click cycles the sort direction UP, DOWN, NONE, back to UP and passes
                // the viewer column index, row headers included, to the sorter; the sorter field
                // is read at click time, so a sorter set after the build still applies, and
                // without one the click does nothing.
                tc.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        // change sort column
                        if (tableTreeSorter == null) {
                            return;
                        }
                        int dir = ((Tree) m_viewer.getControl()).getSortDirection();
                        if (dir == SWT.UP) {
                            dir = SWT.DOWN;
                        } else if (dir == SWT.DOWN) {
                            dir = SWT.NONE;
                        } else if (dir == SWT.NONE) {
                            dir = SWT.UP;
                        }
                        tableTreeSorter.setColumn(index, dir);
                        ((Tree) m_viewer.getControl()).setSortDirection(dir);
                        ((Tree) m_viewer.getControl()).setSortColumn(tc);
                        m_viewer.refresh();
                    }
                });
            } else if (table != null) {

                final TableColumn tc = new TableColumn(table, SWT.NONE, i);
                updateColumn(cm, tc);
                tc.setData("GridColumnMeta", cm);
                // Same direction cycle and sorter update as for tree columns, on the Table
                // control.
                tc.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        // change sort column
                        if (tableTreeSorter == null) {
                            return;
                        }
                        int dir = ((Table) m_viewer.getControl()).getSortDirection();
                        if (dir == SWT.UP) {
                            dir = SWT.DOWN;
                        } else if (dir == SWT.DOWN) {
                            dir = SWT.NONE;
                        } else if (dir == SWT.NONE) {
                            dir = SWT.UP;
                        }
                        tableTreeSorter.setColumn(index, dir);
                        ((Table) m_viewer.getControl()).setSortDirection(dir);
                        ((Table) m_viewer.getControl()).setSortColumn(tc);
                        m_viewer.refresh();
                    }
                });
            }

        }

        // Grid lines on trees are always off on Linux and Mac, and on tables always off on Linux;
        // elsewhere the meta decides.
        if (tree != null) {
            tree.setHeaderVisible(gridMeta.getHeaderVisible());
            if ((DVTHelper.isLinux()) || (DVTHelper.isMac())) {
                tree.setLinesVisible(false);
            } else {
                tree.setLinesVisible(gridMeta.getLinesVisible());
            }
        } else if (table != null) {
            table.setHeaderVisible(gridMeta.getHeaderVisible());
            if (DVTHelper.isLinux()) {
                table.setLinesVisible(false);
            } else {
                table.setLinesVisible(gridMeta.getLinesVisible());
            }
        }

        // The property names are given in viewer column order; getValue and modify receive these
        // names to address a row's values.
        m_viewer.setColumnProperties(colProps);
        m_viewer.setCellEditors(cellEditors);
        m_viewer.setCellModifier(this);

        // The decorator replaces any label provider already set on the viewer.
        m_viewer.setLabelProvider(m_tableTreeDecorator);
        return;
    }

    /**
     * Default layout shows headers and grid lines; the row header count and default width are
     * whatever a new GridMeta holds, and overrides can supply other metadata.
     */
    public GridMeta getGridMeta(Object input) {
        GridMeta gridMeta = new GridMeta();
        gridMeta.setHeaderVisible(true);
        gridMeta.setLinesVisible(true);
        return gridMeta;
    }

    /**
     * Columns come from the items of the table's getRow() row, so every row is drawn with this one
     * column set; an item with no cell info gets a column holding only its property name, with no
     * label, alignment, image, width or editor.
     */
    protected GridColumnMeta[] getColumnMeta(Object input, GridMeta tableMeta, Control parent, int tableWidth) {
        TreeTable.TreeRow row = ((TreeTable) input).getRow();
        String[] items = row.getItems();
        GridColumnMeta[] columns = new GridColumnMeta[items.length];
        for (int i = 0; i < items.length; i++) {
            TableCellInfo info = row.getInfo(items[i]);
            columns[i] = new GridColumnMeta();
            columns[i].setPropertyName(items[i]);
            if (info != null) {
                columns[i].setDisplayName(info.getLabel());
                columns[i].setAlignment(TableCellInfoGUI.getAlignment(info));
                if (info.getHeaderIcon() != null) {
                    // Header images are made once per icon and freed in dispose().
                    Image image = (Image) getSharedResource(info.getHeaderIcon(), () -> ControlGUIPlugin.getImageDescriptor(info.getHeaderIcon()).createImage());
                    columns[i].setImage(image);
                }
                // The cell-info width is only a starting point; updateColumns overwrites it with
                // the previous width of the column at the same index.
                columns[i].setWidth(info.getWidth());

                /* Set the Cell Editor */
                columns[i].setEditor(getCellEditor(parent, items[i]));
            }
        }
        return columns;
    }

    /**
     * Label provider that uses the column index it is given to pick the row's item of that
     * position, then reads that item's value and cell info for text, colours and icons.
     */
    class TableTreeDecorator extends TableDecorator {
        /**
         * Each RGB gets one Color, kept until dispose().
         */
        public Color getColor(RGB rgb) {
            // Colours are made on the default display and are shared across all cells with the
            // same RGB.
            return (Color) getSharedResource(rgb, () -> new Color(Display.getDefault(), rgb));
        }

        /**
         * Only String values are shown; numbers, booleans and null show as empty text, an index
         * past the last item shows empty, and any exception, such as a non-row element, shows the
         * text "Exception".
         */
        public String getCellText(Object element, int fieldIndex) {
            try {

                TreeTable.TreeRow row = (TreeTable.TreeRow) element;
                String[] items = row.getItems();
                if (fieldIndex >= items.length) {
                    return "";
                }

                Object value = row.getValue(items[fieldIndex]);
                return (value instanceof String) ? value.toString() : "";

            } catch (Exception e) {
                return "Exception";
            }
        }

        /**
         * The colour comes from the cell info through TableCellInfoGUI and is cached by its RGB;
         * null leaves the viewer's default background.
         */
        public Color getBackground(Object element, int columnIndex) {
            TreeTable.TreeRow row = (TreeTable.TreeRow) element;
            String[] items = row.getItems();
            if (columnIndex >= items.length) {
                return null;
            }
            TableCellInfo info = row.getInfo(items[columnIndex]);
            if (info != null && info.getBackgroundColor() != null) {
                return getColor(TableCellInfoGUI.getBackgroundColor(info));
            }
            return null;
        }

        /**
         * Same lookup as getBackground for the text colour; null leaves the default foreground.
         */
        public Color getForeground(Object element, int columnIndex) {
            TreeTable.TreeRow row = (TreeTable.TreeRow) element;
            String[] items = row.getItems();
            if (columnIndex >= items.length) {
                return null;
            }
            TableCellInfo info = row.getInfo(items[columnIndex]);
            if (info != null && info.getForegroundColor() != null) {
                return getColor(TableCellInfoGUI.getForegroundColor(info));
            }
            return null;
        }

        /**
         * Cells whose info does not allow icons get none; otherwise an explicit icon path wins,
         * and failing that an AnalysisRow whose activity is an Output gets the image of that
         * output's ID.
         */
        public Image getCellImage(Object element, int columnIndex) {
            TreeTable.TreeRow row = (TreeTable.TreeRow) element;
            String[] items = row.getItems();
            if (columnIndex >= items.length) {
                return null;
            }
            TableCellInfo info = row.getInfo(items[columnIndex]);
            Image image = null;
            if (info != null && info.getCanHaveIcon()) {
                if (info.getIcon() != null) {
                    image = (Image) getSharedResource(info.getIcon(), () -> ControlGUIPlugin.getImageDescriptor(info.getIcon()).createImage());
                } else if (row instanceof AnalysisTable.AnalysisRow
                        && ((AnalysisTable.AnalysisRow) row).getIActivity() != null
                        && ((AnalysisTable.AnalysisRow) row).getIActivity() instanceof Output) {
                    Output v = (Output) ((AnalysisTable.AnalysisRow) row).getIActivity();
                    // Output IDs share the cache map with icon paths and RGB values, so each ID's
                    // image is created once and freed in dispose.
                    image = (Image) getSharedResource(v.getOutputID(), () -> ViewManager.getImageDesc(v.getOutputID()).createImage());
                }
            }
            return image;
        }

    }

    /**
     * Chooses a shared editor by the cell's mode, parented on the viewer control; NULL mode, any
     * unlisted mode and non-row elements get no editor. The row must have info for the property,
     * since info is used without a null check, and m_viewer must already be set.
     */
    protected CellEditor getCellEditor(Object element, String property) {
        if (element instanceof TreeTable.TreeRow) {
            Tree tree = null;
            Table table = null;
            Control control = m_viewer.getControl();
            if (control instanceof Tree) {
                tree = (Tree) control;
            }
            if (control instanceof Table) {
                table = (Table) control;
            }
            TreeTable.TreeRow row = (TreeTable.TreeRow) element;
            TableCellInfo info = row.getInfo(property);
            if (info.getMode() == TableCellInfo.Mode.NULL) {
                return null;
            } else if (info.getMode() == TableCellInfo.Mode.TEXTBOX) {
                return getTextBoxEditor(((tree != null) ? tree : table));
            } else if (info.getMode() == TableCellInfo.Mode.CHECKBOX) {
                return getCheckBoxEditor(tree != null ? tree : table);
            } else if (info.getMode() == TableCellInfo.Mode.COMBOBOX) {
                return getComboBoxEditor(tree != null ? tree : table, info.getCombo());
            } else if (info.getMode() == TableCellInfo.Mode.LISTBOX) {
                return getListBoxEditor(tree != null ? tree : table, info.getCombo());
            } else if (info.getMode() == TableCellInfo.Mode.FILESELECTOR) {
                return getFileEditor(tree != null ? tree : table);
            } else if (info.getMode() == TableCellInfo.Mode.BUTTON) {
                return getButtonEditor(tree != null ? tree : table, row, info);
            }

            // By default, we should not have an editor
            return null;
        }

        // All other cases we don't want a cell editor
        return null;
    }

    /**
     * Shows the value as text and remembers the class of the value last set, so editing turns the
     * text back into that class through its String constructor: Integer 42 shows as "42" and an
     * edit to "57" returns Integer 57. If that conversion throws, the stack trace is printed and
     * null is returned.
     */
    protected CellEditor getTextBoxEditor(Composite parent) {
        if (m_textEditor == null) {
            m_textEditor = new TextCellEditor(parent) {
                Class<?> klass = null;

                @Override
                protected Object doGetValue() {
                    Object value = super.doGetValue();

                    // Convert the text back to the type of the value that was set
                    if (klass != String.class && klass != null) {
                        Object newValue = null;
                        try {
                            Constructor<?> constructor = klass.getConstructor(String.class);
                            newValue = constructor.newInstance((String) value);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                        return newValue;
                    }

                    return value;
                }

                @Override
                protected void doSetValue(Object value) {
                    // The class is taken from the value, so a null value throws
                    // NullPointerException here.
                    klass = value.getClass();
                    super.doSetValue(value.toString());
                }
            };
        }
        return m_textEditor;
    }

    /**
     * A read-only combo with "false" at index 0 and "true" at index 1; values go in and come out
     * as Boolean, so the cell value must be a Boolean or the cast throws.
     */
    public CellEditor getCheckBoxEditor(Composite parent) {
        if (m_checkBoxEditor == null) {
            m_checkBoxEditor = new ComboBoxCellEditor(parent, new String[] { String.valueOf(Boolean.FALSE),
                    String.valueOf(Boolean.TRUE) }, SWT.READ_ONLY) {
                @Override
                protected Object doGetValue() {
                    return new Boolean(((Integer) super.doGetValue()).intValue() == 1);
                }

                @Override
                protected void doSetValue(Object value) {
                    super.doSetValue(new Integer(((Boolean) value).booleanValue() == true ? 1 : 0));
                }
            };
        }
        return m_checkBoxEditor;
    }

    /**
     * An editable combo shared by all combobox cells, so its items are replaced on every call; its
     * value is an item index, or the typed text when nothing in the list is selected.
     */
    protected CellEditor getComboBoxEditor(Composite parent, String[] items) {
        if (m_comboBoxEditor == null) {
            m_comboBoxEditor = new ComboBoxCellEditor(parent, items, SWT.NONE) {
                CCombo combo;

                @Override
                protected Control createControl(Composite parent) {
                    // Keeps the CCombo so doGetValue and doSetValue can read and write free text
                    // that is not one of the items.
                    combo = (CCombo) super.createControl(parent);

                    return combo;
                }

                @Override
                protected Object doGetValue() {
                    Object value = super.doGetValue();
                    // Selection -1 means the text matches no list item, so the typed text itself
                    // becomes the value, which modify stores as is.
                    if (((Integer) value).intValue() == -1) {
                        return combo.getText();
                    }
                    return value;
                }

                @Override
                protected void doSetValue(Object value) {
                    // An Integer is the index of an item; a String selects the item of that text,
                    // else it is free text.
                    if (value instanceof Integer) {
                        super.doSetValue(value);
                        return;
                    }
                    if (value instanceof String) {
                        String[] items = getItems();
                        for (int i = 0; i < items.length; i++) {
                            if (items[i].equals(value)) {
                                super.doSetValue(i);
                                return;
                            }
                        }
                    }
                    // text
                    
                    combo.setText((String) value);
                }

            };
        }

        m_comboBoxEditor.setItems(items);

        return m_comboBoxEditor;
    }

    /**
     * A read-only combo; doSetValue selects the index of the item equal to the value, a value
     * matching no item leaves the previous selection, and with duplicate items the last match wins
     * because the loop does not stop.
     */
    protected CellEditor getListBoxEditor(Composite parent, String[] items) {
        if (m_listBoxEditor == null) {
            m_listBoxEditor = new ComboBoxCellEditor(parent, items, SWT.READ_ONLY) {
                @Override
                protected Object doGetValue() {
                    return super.doGetValue();
                }

                @Override
                protected void doSetValue(Object value) {
                    String[] items = getItems();
                    for (int i = 0; i < items.length; i++) {
                        if (items[i].equals(value)) {
                            super.doSetValue(i);
                        }
                    }
                }

            };
        }

        // The shared editor serves every list-box cell, so its items are replaced with this cell's
        // list on each call.
        m_listBoxEditor.setItems(items);

        return m_listBoxEditor;
    }

    /**
     * Opens a FileDialog preset with the current value, which must be a String, and returns the
     * chosen file as a path; a cancelled dialog returns null and leaves the cell unchanged.
     */
    public CellEditor getFileEditor(Composite parent) {
        if (m_fileEditor == null) {
            m_fileEditor = new DialogCellEditor(parent) {
                @Override
                protected Object openDialogBox(Control cellEditorWindow) {
                    FileDialog dialog = new FileDialog(cellEditorWindow.getShell());
                    Object value = getValue();
                    if (value != null) {
                        dialog.setFileName((String) value);
                    }
                    value = dialog.open();
                    // Cancel leaves the cell unchanged
                    if (value == null) {
                        return null;
                    }
                    // With an empty filter path only the bare file name is returned; otherwise the
                    // path and name are joined with the platform separator, so "/data" and
                    // "log.txt" give "/data/log.txt" on Unix-like systems.
                    String path = dialog.getFilterPath();
                    if (path.equals("")) {
                        return dialog.getFileName();
                    }
                    StringBuffer absFileName = new StringBuffer(path);
                    if (path.length() > 0) {
                        absFileName.append(File.separatorChar);
                    }
                    absFileName.append(dialog.getFileName());
                    return absFileName.toString();
                }

            };
        }
        return m_fileEditor;
    }

    /**
     * Cell editor whose control is a push button filling a composite; pressing it runs the bound
     * row's action for the bound cell info, and the editor's value is the button label.
     */
    class ButtonCellEditor extends CellEditor {
        TreeTable.TreeRow m_row;
        TableCellInfo m_info;
        private Image m_image;
        private Object m_value;
        Button m_b;
        SelectionAdapter m_selectionAdapter;

        private ButtonCellEditor(Composite composite) {
            super(composite);
        }

        @Override
        public void dispose() {
            if (m_image != null) {
                m_image.dispose();
                m_image = null;
            }
            super.dispose();
        }

        void setRow(TreeTable.TreeRow row) {
            m_row = row;
        }

        @Override
        public void activate() {
        }

        @Override
        protected Control createControl(Composite parent) {
            Font font = parent.getFont();
            Color bg = parent.getBackground();

            Composite composite = new Composite(parent, getStyle());
            composite.setFont(font);
            composite.setBackground(bg);
            composite.setLayout(new FillLayout());

            // The button's background and foreground are both set to the parent's background
            // colour.
            m_b = new Button(composite, SWT.DOWN);
            m_b.setBackground(bg);
            m_b.setForeground(bg);

            m_selectionAdapter = new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent evt) {
                    // The row and info are read at click time, so the button acts for whichever
                    // row and info getButtonEditor bound last.
                    m_row.run(m_info);
                }
            };

            m_b.addSelectionListener(m_selectionAdapter);
            m_b.setAlignment(SWT.LEFT);
            return composite;

        }

        /**
         * Relies on m_b, which exists because the CellEditor constructor already called
         * createControl.
         */
        public void setInfo(TableCellInfo info) {
            m_info = info;

            m_b.setText(info.getLabel());

            doSetValue(info.getLabel());

        }

        @Override
        protected void doSetFocus() {
            // Don't need this yet.
        }

        @Override
        protected Object doGetValue() {
            return m_value;
        }

        @Override
        protected void doSetValue(Object value) {
            m_value = value;
        }

    }

    /**
     * Dialog cell editor whose button runs the bound row's action instead of opening a dialog; row
     * and info must be set before the button is pressed.
     */
    class MyDialogCellEditor extends DialogCellEditor {
        TreeTable.TreeRow m_row;
        TableCellInfo m_info;

        private MyDialogCellEditor(Composite composite) {
            super(composite);
        }

        void setRow(TreeTable.TreeRow row) {
            m_row = row;
        }

        public void setInfo(TableCellInfo info) {
            m_info = info;
            doSetValue(info.getLabel());
        }

        @Override
        protected Object openDialogBox(Control cellEditorWindow) {
            // Returning the label keeps the cell value the same after the action runs.
            m_row.run(m_info);
            return m_info.getLabel();
        }

    }

    /**
     * One button editor serves every button cell; each call rebinds it to the given row and info,
     * replacing the previous binding.
     */
    public CellEditor getButtonEditor(Composite parent, TreeTable.TreeRow row, TableCellInfo info) {
        if (m_buttonEditor == null) {
            m_buttonEditor = new ButtonCellEditor(parent);
        }

        m_buttonEditor.setRow(row);
        m_buttonEditor.setInfo(info);

        return m_buttonEditor;
    }

    /**
     * Depth-first search below a tree item for the item whose data is the given row; table items
     * have no children, so a TableItem parent always gives null.
     */
    protected static Item findItem(Item parent, TreeTable.TreeRow row) {
        TreeItem[] items = null;

        if (parent instanceof TreeItem) {
            items = ((TreeItem) parent).getItems();
        } else if (parent instanceof TableItem) {
            return null;
        }

        for (Item item : items) {
            // Comparison is by identity, so only the exact row object matches, not an equal copy.
            if (item.getData() == row) {
                return item;
            }

            Item found = findItem(item, row);
            if (found != null) {
                return found;
            }
        }

        return null;
    }

    /**
     * Searches the control's top-level items and then each one's subtree in turn, so the first
     * match in display order is returned.
     */
    protected static Item findItem(Control parent, TreeTable.TreeRow row) {
        Object[] subItems = null;

        if (parent instanceof Tree) {
            subItems = ((Tree) parent).getItems();
        } else if (parent instanceof Table) {
            subItems = ((Table) parent).getItems();
        }

        for (Object o : subItems) {
            Item item = (Item) o;
            if (item.getData() == row) {
                return item;
            }

            Item found = findItem(item, row);
            if (found != null) {
                return found;
            }
        }

        return null;
    }

    /**
     * Adds a Controls Composite to the cells in a row of a Tree or Table.
     * 
     * This method will add a Composite containing controls into the cells
     * defined in the row. The state of the Configuration Widgets set for a 
     * cell defines the type of Widget that is created, as well as the 
     * appearance and layout. It also sets whether the widget is enabled as 
     * well as how it interacts with the model behind it.
     * @param row - which TreeTable Row you wish to add controls to. 
     * There are no controls returned. 
     */
    public void addControls(TreeTable.TreeRow row) {
        Tree tree = null;
        Table table = null;
        Control control = m_viewer.getControl();
        if (control instanceof Tree) {
            tree = (Tree) control;
        }
        if (control instanceof Table) {
            table = (Table) control;
        }
        Object data = null;

        String[] items = row.getItems();
        // Counts every item, NULL-mode ones included, so the item at position k is placed in
        // viewer column k.
        int i = 0;
        for (String item : items) {
            TableCellInfo info = row.getInfo(item);
            if (info.getMode() != TableCellInfo.Mode.NULL) {
                // The row's SWT item is found by a full search each time; a row with no item gets
                // no widgets.
                Item rowItem = findItem(control, row);
                if (item != null && rowItem != null) {
                    // The cell's ControlEditor is stored on the item under the property name; when
                    // one exists its old composite is disposed and the editor reused, so repeated
                    // calls do not stack editors.
                    data = rowItem.getData(item);

                    if (data != null) {

                        Control cells = ((ControlEditor) data).getEditor();
                        if (cells != null) {
                            cells.dispose();
                        }

                    } else {
                        // A new editor is recorded in m_editors so releaseEditors can free it once
                        // its item is gone.
                        if (tree != null) {
                            data = new TreeEditor(tree);
                        } else if (table != null) {
                            data = new TableEditor(table);
                        }
                        m_editors.add((ControlEditor) data);
                    }

                    Composite composite = new Composite((Composite) control, SWT.NONE);

                    // One grid column per widget and no margins or spacing, so the widgets sit
                    // side by side and their summed widths fit the composite.
                    GridLayout g1 = new GridLayout(info.getActionWidgets().size(), false);
                    g1.marginHeight = 0;
                    g1.marginWidth = 0;
                    g1.horizontalSpacing = 0;
                    g1.verticalSpacing = 0;
                    composite.setLayout(g1);
                    composite.setBackground(control.getBackground());
                    int width = 0;
                    // ConfigButton becomes a flat push button, ConfigCheck a check box showing the
                    // model's check state, ConfigCombo a Combo and ConfigLabel a Text field.
                    for (ConfigWidget widget : info.getActionWidgets()) {
                        Control widgetControl = null;
                        if (widget instanceof ConfigButton) {
                            widgetControl = new Button(composite, SWT.FLAT | SWT.DOWN);

                        } else if (widget instanceof ConfigCheck) {
                            widgetControl = new Button(composite, SWT.CHECK | SWT.DOWN);
                            ((Button) widgetControl).setSelection(widget.getCheck());
                        } else if (widget instanceof ConfigCombo) {
                            if (System.getProperty("os.name").contains("Windows")) {
                            widgetControl = new Combo(composite, SWT.NONE);
                            } else {
                            	widgetControl = new Combo(composite, SWT.NONE);
                            }

						} else if (widget instanceof ConfigLabel) {
							widgetControl = new Text(composite, SWT.NONE);
						}

						widgetControl.setLayoutData(new GridData(
								SWT.FILL, SWT.CENTER, true, true));
						widgetControl.setEnabled(widget
								.getEnabled());

						// Colour names map onto the SWT.COLOR_* constants
						String colour = widget.getColour();
						if (colour != null) {
							try {
								// The name is looked up as SWT.COLOR_ plus the colour string, so
								// "RED" gives SWT.COLOR_RED; an unknown name is ignored and the
								// default foreground is kept.
								Field colourField = SWT.class
										.getField("COLOR_" + colour);
								int colourCode = colourField.getInt(null);
								widgetControl
										.setForeground(Display.getCurrent()
												.getSystemColor(colourCode));
							} catch (SecurityException | NoSuchFieldException
									| IllegalArgumentException
									| IllegalAccessException e) {
							}
						}

						// On selection the listener fetches the info and model widget from the
						// control's data, copies combo text and index into the model, runs the
						// parent row's action, writes the model text back, and rebuilds the row's
						// controls.
						SelectionAdapter selectionAdapter = new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent evt) {
								Control control = (Control) evt.getSource();
								TableCellInfo info = (TableCellInfo) control
										.getData(CELL_INFO);
								ConfigWidget widget = (ConfigWidget) control
										.getData(CONFIG_WIDGET);
								if (evt.getSource() instanceof CCombo) {
									widget.setText(((CCombo) evt.getSource())
											.getText());
									((ConfigCombo) widget)
											.setSelection(((CCombo) evt
													.getSource())
													.getSelectionIndex());
								} else if (evt.getSource() instanceof Combo) {
									widget.setText(((Combo) evt.getSource())
											.getText());
									((ConfigCombo) widget)
											.setSelection(((Combo) evt
													.getSource())
													.getSelectionIndex());
								}
								// The action may dispose the control, which is why the write-back
								// below checks isDisposed first.
								info.getParentRow().run(widget,
										info.getAction(), info);
								// now update widget
								if (!((Control) evt.getSource())
										.isDisposed()) {
									if (evt.getSource() instanceof Button) {
										((Button) evt.getSource())
												.setText(widget.getText());
									} else if (evt.getSource() instanceof CCombo) {
										if (((CCombo) evt.getSource())
												.indexOf(widget.getText()) < 0) {
											((CCombo) evt.getSource()).add(widget
													.getText());
										}
										((CCombo) evt.getSource()).setText(widget
												.getText());
									} else if (evt.getSource() instanceof Combo) {
										if (((Combo) evt.getSource())
												.indexOf(widget.getText()) < 0) {
											((Combo) evt.getSource()).add(widget
													.getText());
										}
										((Combo) evt.getSource()).setText(widget
												.getText());
									}
									// Rebuilding the parent row disposes the composite holding
									// this control and creates new widgets from the updated model.
									addControls((TreeTable.TreeRow) info
											.getParentRow());
								}
							}
						};

						if (widgetControl instanceof Button) {
							((Button) widgetControl)
									.addSelectionListener(selectionAdapter);
						} else if (widgetControl instanceof CCombo) {
							((CCombo) widgetControl)
									.addSelectionListener(selectionAdapter);
							((CCombo) widgetControl)
									.addFocusListener(new FocusAdapter() {
										@Override
										public void focusLost(FocusEvent evt) {
											TableCellInfo info = (TableCellInfo) ((CCombo) evt
													.getSource())
													.getData(CELL_INFO);
											ConfigWidget widget = (ConfigWidget) ((CCombo) evt
													.getSource())
													.getData(CONFIG_WIDGET);
											widget.setText(((CCombo) evt
													.getSource()).getText());
											info.getParentRow().run(
													widget, info.getAction(),
													info);
											if (((CCombo) evt.getSource())
													.indexOf(widget.getText()) < 0) {
												((CCombo) evt.getSource())
														.add(widget.getText());
											}
											((CCombo) evt.getSource())
													.setText(widget.getText());
										}
									});

						} else if (widgetControl instanceof Combo) {
							((Combo) widgetControl)
									.addSelectionListener(selectionAdapter);
							// On Windows a combo also commits when it loses focus: the typed text
							// goes to the model, the action runs and the text is added to the list
							// if new; elsewhere a combo commits only on selection.
							if (System.getProperty("os.name").contains(
									"Windows")) {
								((Combo) widgetControl)
										.addFocusListener(new FocusAdapter() {
											@Override
											public void focusLost(FocusEvent evt) {
												TableCellInfo info = (TableCellInfo) ((Combo) evt
														.getSource())
														.getData(CELL_INFO);
												ConfigWidget widget = (ConfigWidget) ((Combo) evt
														.getSource())
														.getData(CONFIG_WIDGET);
												widget.setText(((Combo) evt
														.getSource()).getText());
												info.getParentRow()
														.run(widget,
																info.getAction(),
																info);
												// Typed text that is not yet an item is appended, so
												// typing "x" into a list without it adds "x" as an
												// option.
												if (((Combo) evt.getSource())
														.indexOf(widget
																.getText()) < 0) {
													((Combo) evt.getSource())
															.add(widget
																	.getText());
												}
												((Combo) evt.getSource())
														.setText(widget
																.getText());
											}
										});

							}

                        }
                        // The data keys are set before the composite is shown, so the listeners
                        // registered above find them when an event arrives.
                        widgetControl.setData(CELL_INFO, info);
                        widgetControl.setData(CONFIG_WIDGET, widget);
                        // With an icon, a button shows the image and the widget text moves to the
                        // tooltip; other kinds only get the tooltip. Without an icon, buttons and
                        // text fields show the widget text.
                        if (widget.getIcon() != null) {
                            if (widgetControl instanceof Button) {
                                ((Button) widgetControl).setImage((Image) getSharedResource(widget.getIcon(),
                                        () -> ControlGUIPlugin.getImageDescriptor(widget.getIcon()).createImage()));
                            }
                            if (widget.getText() != null) {
                                widgetControl.setToolTipText(widget.getText());
                            }
                        } else {
                            if (widgetControl instanceof Button) {
                                ((Button) widgetControl).setText(widget.getText());
                            } else if (widgetControl instanceof Text) {
                                ((Text) widgetControl).setText(widget.getText());
                            }
                        }
                        widgetControl.pack();
                        
                        // Combo items come from the ConfigCombo, each of which must be a
                        // ConfigComboItem, and the model's selection index is applied; an index
                        // outside the list leaves nothing selected.
                        if (widgetControl instanceof CCombo) {
                            for (ConfigWidget combo : ((ConfigCombo) widget).getItems()) {
                                ((CCombo) widgetControl).add(((ConfigCombo.ConfigComboItem) combo).getText());
                            }
                            ((CCombo) widgetControl).select(((ConfigCombo) widget).getSelection());
                        } else if (widgetControl instanceof Combo) {
                            for (ConfigWidget combo : ((ConfigCombo) widget).getItems()) {
                                ((Combo) widgetControl).add(((ConfigCombo.ConfigComboItem) combo).getText());
                            }
                            ((Combo) widgetControl).select(((ConfigCombo) widget).getSelection());
                        }
                        
                        if (widget.getText() != null) {
                            widget.getText().equals("Graph");
                        }
                        
                        // The summed preferred widths become the editor's minimum width; a
                        // 40-pixel button and a 90-pixel combo give 130.
                        width += widgetControl.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
                       
                    }
                    ((ControlEditor) data).minimumWidth = width;
                    ((ControlEditor) data).horizontalAlignment = SWT.LEFT;
                    // A column narrower than the widgets is widened to their width plus 10, so 130
                    // in a 100-wide column gives 140; a column is never shrunk here.
                    if (data instanceof TreeEditor) {
                        ((TreeEditor) data).setEditor(composite, (TreeItem) rowItem, i);
                        if (tree.getColumn(i).getWidth() < width)
                            tree.getColumn(i).setWidth(width + 10);
                    } else if (data instanceof TableEditor) {
                        ((TableEditor) data).setEditor(composite, (TableItem) rowItem, i);
                        if (table.getColumn(i).getWidth() < width)
                            table.getColumn(i).setWidth(width + 10);
                    }
                    ((ControlEditor) data).layout();
                    // Storing the editor on the item under the property name lets the next call
                    // find and reuse it.
                    rowItem.setData(item, data);
                }
            } else {
                // Cells without widgets are packed to their content but never left narrower than
                // before: 120 packed to 80 is restored to 120, while a packed 150 is kept.
                if (control instanceof Tree) {
                    int width = (tree.getColumn(i).getWidth());
                    tree.getColumn(i).pack();
                    int newWidth = (tree.getColumn(i).getWidth());
                    if (newWidth < width)
                        tree.getColumn(i).setWidth(width);
                } else if (control instanceof Table) {
                    int width = (table.getColumn(i).getWidth());
                    table.getColumn(i).pack();
                    int newWidth = (table.getColumn(i).getWidth());
                    if (newWidth < width)
                        table.getColumn(i).setWidth(width);
                }
            }
            i++;
        }

        // Child rows get the same treatment, each locating its own item by a full search.
        ArrayList<TreeTable.TreeRow> children = row.getChildren();
        for (TreeTable.TreeRow r : children) {
            addControls(r);
        }

    }

    /**
     * Disposes each editor whose item is disposed, together with its composite. The removals are
     * made on a clone so the loop over m_editors is not disturbed, and the clone is made only once
     * the first dead editor is found, so nothing is copied when all items are alive. Every entry
     * must be a TreeEditor or TableEditor.
     */
    protected void releaseEditors() {
        Object o = null;
        ArrayList<ControlEditor> editors = null;
        for (ControlEditor editor : m_editors) {
            if (editor instanceof TreeEditor) {
                o = ((TreeEditor) editor).getItem();
            } else if (editor instanceof TableEditor) {
                o = ((TableEditor) editor).getItem();
            }
            if (((Item) o).isDisposed()) {
                if (editors == null) {
                    editors = (ArrayList<ControlEditor>) m_editors.clone();
                }
                Control controls = editor.getEditor();
                if (controls != null) {
                    controls.dispose();
                }
                editor.dispose();
                editors.remove(editor);
            }
        }
        if (editors != null) {
            m_editors = editors;
        }
    }

    /**
     * Consulted by the header listeners at click time; while null, header clicks do not sort.
     */
    private TableTreeSorter tableTreeSorter;

    public void setTableTreeSorter(TableTreeSorter s) {
        tableTreeSorter = s;
    }

    public TableTreeSorter getTableTreeSorter() {
        return tableTreeSorter;
    }

    /**
     * Sorter whose column index, row headers included, and SWT direction are set by header clicks;
     * subclasses compare rows using these fields.
     */
    public static abstract class TableTreeSorter extends ViewerSorter {
        protected int column = 0;
        /**
         * NONE until the first header click sets a direction.
         */
        protected int direction = SWT.NONE;

        public void setColumn(int column, int dir) {
            this.column = column;
            this.direction = dir;
        }

        public abstract int compare(Viewer viewer, Object e1, Object e2);
    }
}
