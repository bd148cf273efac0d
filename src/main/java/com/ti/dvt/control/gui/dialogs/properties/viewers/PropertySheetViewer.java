package com.ti.dvt.control.gui.dialogs.properties.viewers;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.views.properties.IPropertySheetEntry;

/**
 * A tree of property entries with a name and a value column. The input is an array of property
 * sources; each row is a PropertySheetEntry, sorted by the sorter at every level. Clicking a value
 * (or activateCellEditor) edits it with the cell editor its descriptor creates. Rows whose
 * IPropertyDescriptor2 says expanded are shown open, the text takes the descriptor's colour, and
 * node expansion listeners hear when the user expands or collapses a row.
 */
public class PropertySheetViewer extends Viewer {
	/**
	 * Column 0 holds the name and column 1 the value. Only the value column is edited.
	 */
	private static final int VALUE_COLUMN = 1;

	private Tree m_tree;
	private TreeEditor m_treeEditor;
	private Object m_input;
	private PropertySheetEntry m_rootEntry;
	private PropertySheetSorter m_sorter = new PropertySheetSorter();
	private CellEditor m_cellEditor;
	private ArrayList<INodeExpansionListener> m_expansionListeners = new ArrayList<INodeExpansionListener>();

	/**
	 * Ends the edit when the editor applies its value (the entry has applied it by then, its own
	 * listener being the editor's first) or is cancelled.
	 */
	private ICellEditorListener m_editorListener = new ICellEditorListener() {
		@Override
		public void applyEditorValue() {
			deactivateCellEditor();
			refresh();
		}

		@Override
		public void cancelEditor() {
			deactivateCellEditor();
		}

		@Override
		public void editorValueChanged(boolean oldValidState, boolean newValidState) {
			// values being typed reach the descriptor through the editor's own event listener
		}
	};

	public PropertySheetViewer(Composite parent) {
		// SINGLE keeps the selection to at most one row. FULL_SELECTION lets a click anywhere on
		// the row select it.
		m_tree = new Tree(parent, SWT.FULL_SELECTION | SWT.SINGLE | SWT.HIDE_SELECTION);
		m_tree.setHeaderVisible(true);
		m_tree.setLinesVisible(true);
		new TreeColumn(m_tree, SWT.LEFT).setText("Property"); //$NON-NLS-1$
		new TreeColumn(m_tree, SWT.LEFT).setText("Value"); //$NON-NLS-1$
		// Lays the active editor's control over the value cell of the edited row.
		m_treeEditor = new TreeEditor(m_tree);

		m_tree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fireSelectionChanged(new SelectionChangedEvent(PropertySheetViewer.this, getSelection()));
			}
		});
		m_tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				TreeItem item = m_tree.getItem(new Point(e.x, e.y));
				// Only a left click inside the value cell edits. A click on the name only selects
				// the row.
				if (e.button == 1 && item != null && item.getBounds(VALUE_COLUMN).contains(e.x, e.y)) {
					activateCellEditor(item);
				}
			}
		});
		m_tree.addTreeListener(new TreeAdapter() {
			@Override
			public void treeExpanded(TreeEvent e) {
				fireNodeExpansion(e.item, true);
			}

			@Override
			public void treeCollapsed(TreeEvent e) {
				fireNodeExpansion(e.item, false);
			}
		});
		// Disposing the tree also disposes the entries, and through them their editors.
		m_tree.addDisposeListener(e -> {
			if (m_rootEntry != null) {
				m_rootEntry.dispose();
			}
		});
	}

	public Tree getTree() {
		return m_tree;
	}

	@Override
	public Control getControl() {
		return m_tree;
	}

	@Override
	public Object getInput() {
		return m_input;
	}

	/**
	 * Rebuilds the tree from scratch for an Object[] of property sources (or objects that adapt to
	 * IPropertySource); an edit in progress ends first.
	 */
	@Override
	public void setInput(Object input) {
		// Any edit in progress ends first, so no editor stays attached to an entry that is about
		// to be disposed.
		deactivateCellEditor();
		if (m_rootEntry != null) {
			m_rootEntry.dispose();
		}
		m_input = input;
		m_rootEntry = new PropertySheetEntry();
		// The input must be an Object[]; any other type throws ClassCastException here.
		m_rootEntry.setValues((Object[]) input);
		// All old rows go before the new ones are built, so rows are never mixed between inputs.
		m_tree.removeAll();
		createItems(null, m_rootEntry);
		// Rows are expanded only after the whole tree exists, so every child item is already
		// present.
		expandItems(m_tree.getItems());
	}

	public void setSorter(PropertySheetSorter sorter) {
		m_sorter = sorter;
	}

	private void createItems(TreeItem parentItem, IPropertySheetEntry parentEntry) {
		IPropertySheetEntry[] entries = parentEntry.getChildEntries();
		// Sorts the array in place before the items are created, so the tree shows the sorter's
		// order.
		m_sorter.sort(entries);
		for (IPropertySheetEntry entry : entries) {
			// A null parentItem means a top-level row of the tree.
			TreeItem item = parentItem == null ? new TreeItem(m_tree, SWT.NONE) : new TreeItem(parentItem, SWT.NONE);
			item.setData(entry);
			updateItem(item);
			if (entry.hasChildEntries()) {
				createItems(item, entry);
			}
		}
	}

	/**
	 * Opens the rows whose descriptor says expanded, parents first (a row under a closed parent
	 * cannot open).
	 */
	private void expandItems(TreeItem[] items) {
		for (TreeItem item : items) {
			// Every item's data is a PropertySheetEntry, because createItems and createChildEntry
			// make only those.
			IPropertyDescriptor2 descriptor = ((PropertySheetEntry) item.getData()).getDescriptor2();
			if (descriptor != null && descriptor.isExpanded()) {
				item.setExpanded(true);
			}
			expandItems(item.getItems());
		}
	}

	private void updateItem(TreeItem item) {
		PropertySheetEntry entry = (PropertySheetEntry) item.getData();
		item.setText(0, entry.getDisplayName());
		item.setText(VALUE_COLUMN, entry.getValueAsString());
		item.setImage(VALUE_COLUMN, entry.getImage());
		// The colour named by an IPropertyDescriptor2; other rows get Eclipse's default.
		item.setForeground(entry.getForeground());
	}

	/**
	 * Shows the entries' current values again.
	 */
	@Override
	public void refresh() {
		// Only texts, images and colours are updated. Children that were added or removed appear
		// only after the next setInput.
		for (TreeItem item : allItems(m_tree.getItems(), new ArrayList<TreeItem>())) {
			updateItem(item);
		}
	}

	/**
	 * Walks the tree depth first, each parent before its children, adding every item to result.
	 */
	private ArrayList<TreeItem> allItems(TreeItem[] items, ArrayList<TreeItem> result) {
		for (TreeItem item : items) {
			result.add(item);
			allItems(item.getItems(), result);
		}
		return result;
	}

	/**
	 * The selected PropertySheetEntry rows.
	 */
	@Override
	public ISelection getSelection() {
		ArrayList<Object> entries = new ArrayList<Object>();
		for (TreeItem item : m_tree.getSelection()) {
			entries.add(item.getData());
		}
		// Empty when no row is selected.
		return new StructuredSelection(entries);
	}

	@Override
	public void setSelection(ISelection selection, boolean reveal) {
		// The selection must be an IStructuredSelection; any other kind throws ClassCastException.
		List<?> entries = ((IStructuredSelection) selection).toList();
		ArrayList<TreeItem> items = new ArrayList<TreeItem>();
		for (TreeItem item : allItems(m_tree.getItems(), new ArrayList<TreeItem>())) {
			// Entries are matched with equals. Entries that have no row are ignored.
			if (entries.contains(item.getData())) {
				items.add(item);
			}
		}
		m_tree.setSelection(items.toArray(new TreeItem[items.size()]));
		if (reveal && !items.isEmpty()) {
			// Only the first matching row is scrolled into view.
			m_tree.showItem(items.get(0));
		}
	}

	/**
	 * Edits the row's value in the cell editor its descriptor creates; a read-only row has none. A
	 * check box has no control: it applies its toggled value when activated, and the edit ends.
	 */
	public void activateCellEditor(TreeItem item) {
		// At most one edit runs at a time, so the previous one ends first.
		deactivateCellEditor();
		// Null for a read-only row, which then is not edited.
		CellEditor editor = ((IPropertySheetEntry) item.getData()).getEditor(m_tree);
		if (editor == null) {
			return;
		}
		m_cellEditor = editor;
		// Added after the entry's own listener (which getEditor attached), so the entry has
		// applied the value before this listener ends the edit.
		editor.addListener(m_editorListener);
		editor.activate();
		Control control = editor.getControl();
		// activate can already apply the value, as a check box does. That runs
		// deactivateCellEditor, which leaves m_cellEditor no longer equal to editor, and the edit
		// is over.
		if (m_cellEditor != editor || control == null) {
			deactivateCellEditor();
			return;
		}
		// The editor's layout data decides where its control sits in the cell and how wide it is.
		CellEditor.LayoutData layout = editor.getLayoutData();
		m_treeEditor.horizontalAlignment = layout.horizontalAlignment;
		m_treeEditor.grabHorizontal = layout.grabHorizontal;
		m_treeEditor.minimumWidth = layout.minimumWidth;
		m_treeEditor.setEditor(control, item, VALUE_COLUMN);
		editor.setFocus();
	}

	/**
	 * Ends the edit in progress, if any, and hides its editor.
	 */
	public void deactivateCellEditor() {
		// The cell is emptied even when no edit is active.
		m_treeEditor.setEditor(null, null, VALUE_COLUMN);
		if (m_cellEditor != null) {
			CellEditor editor = m_cellEditor;
			// The editor is cleared and unhooked before deactivate, so events it fires while
			// deactivating (a combo applies its value when it loses focus) cannot end this edit a
			// second time.
			m_cellEditor = null;
			editor.removeListener(m_editorListener);
			editor.deactivate();
		}
	}

	/**
	 * The cell editor of the edit in progress, or null.
	 */
	public CellEditor getActiveCellEditor() {
		return m_cellEditor;
	}

	/**
	 * Adding a listener that is already registered does nothing.
	 */
	public void addNodeExpansionListener(INodeExpansionListener listener) {
		// The check keeps each listener from being told twice about the same expansion.
		if (!m_expansionListeners.contains(listener)) {
			m_expansionListeners.add(listener);
		}
	}

	public void removeNodeExpansionListener(INodeExpansionListener listener) {
		m_expansionListeners.remove(listener);
	}

	private void fireNodeExpansion(Widget item, boolean expanded) {
		IPropertyDescriptor2 descriptor = ((PropertySheetEntry) item.getData()).getDescriptor2();
		// Rows without an IPropertyDescriptor2 are not reported to the listeners.
		if (descriptor == null) {
			return;
		}
		// Iterates over a copy, so a listener may add or remove listeners while it is being told.
		for (INodeExpansionListener listener : new ArrayList<INodeExpansionListener>(m_expansionListeners)) {
			if (expanded) {
				listener.nodeExpand(descriptor);
			} else {
				listener.nodeCollapse(descriptor);
			}
		}
	}
}
