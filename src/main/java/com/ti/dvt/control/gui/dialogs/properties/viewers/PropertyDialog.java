/*
 * Shows an IPropertiesProxy as an editable property tree, with a description panel below it that
 * shows the text for the selected row. getTopLevelContainer walks the proxy tree recursively and
 * turns each proxy into a text, combo-box or check-box descriptor. The dialog registers itself as
 * the change listener of every descriptor it creates. When a value changes, propertyChanged
 * applies and commits the value, then rebuilds the whole tree. Before the rebuild it saves the top
 * item and the selection as reversed name paths, and afterwards it restores them. Expanded nodes
 * are kept the same way, in expandedNodes. createControls must run before updateControls, because
 * updateControls uses fViewer.
 */
package com.ti.dvt.control.gui.dialogs.properties.viewers;

import com.ti.dvt.control.engine.types.properties.IBooleanPropertyProxy;
import com.ti.dvt.control.engine.types.properties.IExpandable;
import com.ti.dvt.control.engine.types.properties.ILongPropertyProxy;
import com.ti.dvt.control.engine.types.properties.IPropertiesProxy;
import com.ti.dvt.control.engine.types.properties.IPropertyChangeListener;
import com.ti.dvt.control.engine.types.properties.IPropertyProxy;
import com.ti.dvt.control.engine.types.properties.IStringPropertyProxy;
import com.ti.dvt.control.engine.types.properties.util.PropertyProxyAid;
import com.ti.dvt.control.gui.dialogs.properties.CheckBoxPropertyDescriptor;
import com.ti.dvt.control.gui.dialogs.properties.ComboBoxPropertyDescriptor;
import com.ti.dvt.control.gui.dialogs.properties.FileBrowsePropertyDescriptor;
import com.ti.dvt.control.gui.dialogs.properties.PropertyContainer;
import com.ti.dvt.control.gui.dialogs.properties.PropertyDescriptorInfo;
import com.ti.dvt.control.gui.dialogs.properties.PropertySorter;
import com.ti.dvt.control.gui.dialogs.properties.TextPropertyDescriptor;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.compare.Splitter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.part.PageSite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Listens both to the descriptors it builds and to the viewer's expand and collapse events, so
 * edits and expansion changes all come back to this class.
 */
public class PropertyDialog extends AbstractGridDialog implements
		IPropertyChangeListener, INodeExpansionListener {
	protected IViewSite viewSite;

	protected IPropertiesProxy propertiesProxy;
	
	/**
	 * Each entry is a reversed name path (leaf first, root last) of an expanded node; ArrayList
	 * equality compares element by element, so paths built at different times still match.
	 */
	protected HashSet<ArrayList<String>> expandedNodes = new HashSet<ArrayList<String>>();

	/**
	 * Reversed item-text path of the tree's top visible item, recorded before a rebuild and used
	 * to scroll back to it afterwards.
	 */
	protected ArrayList<String> topItemRevSegments = new ArrayList<String>();
	/**
	 * One reversed item-text path for each item that was selected before a rebuild.
	 */
	protected ArrayList<ArrayList<String>> selectedItemsRevSegments = new ArrayList<ArrayList<String>>();
	/**
	 * Reversed name path of the property being edited; it is non-empty only inside
	 * propertyChanged, which lets createPropertyDescriptor re-expand that node.
	 */
	protected ArrayList<String> editingPropRevSegments = new ArrayList<String>();

	/**
	 * Combined with each proxy's own editable flag with a logical AND, so read-only mode overrides
	 * every property.
	 */
	protected boolean editable = true;

	protected PropertySheetPage fPage;
	protected PropertySheetViewer fViewer;

	protected Link fDescPanel;

	public PropertyDialog(IViewSite site, Shell parentShell,
			IPropertiesProxy properties) {
		super(parentShell, "Properties");
		this.propertiesProxy = properties;
		this.viewSite = site;
	}

	/**
	 * Only descriptors created after this call see the new flag, because editable is read in
	 * createDescriptorInfo; a true flag also adds a read-only suffix to the title.
	 */
	public void setReadOnly(boolean flag) {
		editable = !flag;
		if (flag) {
			dlgTitle += "   (Read-Only)";
		}
	}

	@Override
	protected void createControls(final Composite parent) {

		// Property tree on top and description panel below; they are split 80/20 further down.
		Splitter hsplitter = new Splitter(parent, SWT.VERTICAL | SWT.BORDER);

		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 320;
		gridData.heightHint = 300;

		hsplitter.setLayoutData(gridData);

		fPage = new PropertySheetPage();

		// The page needs a site before createControl builds its viewer.
		fPage.init(new PageSite(viewSite));
		fPage.createControl(hsplitter);

		fViewer = fPage.getViewer();
		fViewer.setSorter(new PropertySorter());
		fViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				setDescPanelText(event.getSelection());
			}
		});

		// Reacts only to unmodified keys: Tab and arrow traversal closes any open cell editor,
		// Escape is blocked while an editor is active so only the editor is cancelled, and Return
		// traversal is always let through.
		fViewer.getControl().addTraverseListener(new TraverseListener() {

			public void keyTraversed(TraverseEvent e) {
				if (e.stateMask != 0)
					return;

				switch (e.detail) {
				case SWT.TRAVERSE_TAB_NEXT:
				case SWT.TRAVERSE_TAB_PREVIOUS:
				case SWT.TRAVERSE_ARROW_PREVIOUS:
				case SWT.TRAVERSE_ARROW_NEXT:
					fViewer.deactivateCellEditor();
					break;
				case SWT.TRAVERSE_ESCAPE:
					if (fViewer.getActiveCellEditor() != null) {
						e.doit = false;
					}
					break;
				case SWT.TRAVERSE_RETURN:
					e.doit = true;
					break;
				}
			}

		});
		fViewer.getControl().addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
				// F2, which has no character, opens the cell editor on the first selected row.
				if (e.character == '\0' && e.keyCode == SWT.F2) {
					TreeItem[] selection = fViewer.getTree().getSelection();

					if (selection.length > 0) {
						fViewer.activateCellEditor(selection[0]);
					}

				}
			}

			public void keyReleased(KeyEvent e) {
			}

		});

		Composite descPanelComposite = new Composite(hsplitter, SWT.NULL);
		GridLayout descGridLayout = new GridLayout(1, true);
		descGridLayout.marginHeight = 2;
		descGridLayout.marginWidth = 4;
		descPanelComposite.setLayout(descGridLayout);

		descPanelComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		fDescPanel = new Link(descPanelComposite, SWT.NO_FOCUS);
		fDescPanel.setLayoutData(new GridData(GridData.FILL_BOTH));

		hsplitter.setWeights(new int[] { 80, 20 });
		// Sets the splitter's sash to one pixel wide.
		hsplitter.SASH_WIDTH = 1;

		// Runs only once: on the first resize with a positive width it splits the columns 60/40
		// and then removes itself, so later user widths are kept; for example, width 500 gives
		// column 0 300 pixels and column 1 199 (500 - 300 - 1).
		fViewer.getTree().addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				Rectangle area = fViewer.getTree().getClientArea();
				TreeColumn[] columns = fViewer.getTree().getColumns();

				if (area.width > 0) {
					columns[0].setWidth(area.width * 60 / 100);
					columns[1].setWidth(area.width - columns[0].getWidth() - 1);

					fViewer.getTree().removeControlListener(this);
				}
			}
		});

	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// OK starts disabled; propertyChanged and propertyChanging enable it once something is
		// edited.
		getButton(OK).setEnabled(false);
	}

	@Override
	public boolean close() {
		fViewer.removeNodeExpansionListener(this);
		return super.close();
	}

	@Override
	protected void updateControls() {
		// Rebuilds the whole input from the proxy, selects the first row if there is one, and
		// refreshes the description.
		PropertyContainer topLevelContainer = getTopLevelContainer();
		fViewer.setInput(new Object[] { topLevelContainer });
		fViewer.addNodeExpansionListener(this);
		if (fViewer.getTree().getItemCount() > 0) {
			fViewer.getTree().setSelection(fViewer.getTree().getItem(0));
		}
		setDescPanelText(fViewer.getSelection());
	}

	protected void setDescPanelText(ISelection selection) {
		// Shows the description of the first selected entry; any other element clears the panel,
		// and a selection that is not structured leaves the panel unchanged.
		if (selection instanceof IStructuredSelection) {
			Object element = ((IStructuredSelection) selection)
					.getFirstElement();
			if (element instanceof PropertySheetEntry) {
				String description = ((PropertySheetEntry) element)
						.getDescription();
				fDescPanel.setText(description);
			} else {
				fDescPanel.setText("");
			}
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
	}

	/**
	 * Turns redraw off during the rebuild to avoid flicker; the appearance is saved first because
	 * updateControls replaces every tree item.
	 */
	public void propertyChanged(Object id, Object value) {
		getContents().setRedraw(false);
		cacheVisualAppearance();
		Button button;
		button = getButton(OK);
		if (button != null) {
			button.setEnabled(true);
		}
		// The edited path is set before the value is applied and the tree rebuilt, so the rebuild
		// can re-expand the edited node; an id that is not a proxy still triggers a rebuild, but
		// no value is applied.
		if (id instanceof IPropertyProxy) {
			editingPropRevSegments.clear();
			computeReversedSegments((IPropertyProxy) id, editingPropRevSegments);
			applyValue((IPropertyProxy) id, value);
		}

		updateControls();

		editingPropRevSegments.clear();
		restoreVisualAppearance();
		
		setDescPanelText(fViewer.getSelection());
		getContents().setRedraw(true);
	}
	

	/**
	 * While an edit is in progress this only enables OK; nothing is applied or rebuilt until
	 * propertyChanged.
	 */
	public void propertyChanging(Object id, Object value) {
		Button button;
		button = getButton(OK);
		if (button != null) {
			button.setEnabled(true);
		}
	}
	
	public void nodeCollapse(IPropertyDescriptor2 nodeDescriptor) {
		updateNodeExpansionCache(nodeDescriptor.getId(), false);
	}

	public void nodeExpand(IPropertyDescriptor2 nodeDescriptor) {
		updateNodeExpansionCache(nodeDescriptor.getId(), true);
	}

	/**
	 * Keyed by name path, so properties whose names match along the whole path share one entry;
	 * IDs that are not proxies are ignored.
	 */
	protected void updateNodeExpansionCache(Object ID, boolean isExpanded) {
		if (ID instanceof IPropertyProxy) {
			ArrayList<String> result = new ArrayList<String>();
			computeReversedSegments((IPropertyProxy) ID, result);
			if (isExpanded) {
				expandedNodes.add(result);
			} else {
				expandedNodes.remove(result);
			}
		}
	}

	protected boolean isNodeExpanded(Object ID) {
		if (ID instanceof IPropertyProxy) {
			ArrayList<String> result = new ArrayList<String>();
			computeReversedSegments((IPropertyProxy) ID, result);
			return expandedNodes.contains(result); 
		}
		return false;
	}
	


	/**
	 * Records positions as item-text paths rather than TreeItem references, because the rebuild
	 * disposes of the old items.
	 */
	protected void cacheVisualAppearance() {
		Tree tree = (Tree) fViewer.getControl();
		TreeItem topItem = tree.getTopItem();
		topItemRevSegments.clear();
		computeReversedSegments(topItem, topItemRevSegments);

		TreeItem[] selection = tree.getSelection();
		selectedItemsRevSegments.clear();

		for (int i = 0; i < selection.length; i++) {
			ArrayList<String> itemRevSegments = new ArrayList<String>();
			computeReversedSegments(selection[i], itemRevSegments);
			selectedItemsRevSegments.add(itemRevSegments);
		}

	}

	void restoreVisualAppearance() {

		Tree tree = (Tree) fViewer.getControl();
		TreeItem[] items = tree.getItems();
		TreeItem item;

		// Starts the search at the last segment, which is the root. An empty path gives index -1,
		// finds nothing, and leaves the scroll position as it is.
		item = findTreeItemFromRevSegments(items, topItemRevSegments,
				topItemRevSegments.size() - 1);
		if (item != null) {
			((Tree) fViewer.getControl()).setTopItem(item);
		}
		// Each setSelection call replaces the previous selection, so when several paths match,
		// only the last one found stays selected.
		for (int sel = 0; sel < selectedItemsRevSegments.size(); sel++) {
			ArrayList<String> revSegments = selectedItemsRevSegments.get(sel);
			item = findTreeItemFromRevSegments(items, revSegments, revSegments
					.size() - 1);

			if (item != null) {
				((Tree) fViewer.getControl()).setSelection(item);
			}
		}
	}
	
	/**
	 * Always reports success; values are already committed during each edit by applyValue.
	 */
	protected boolean performSave()
	{
		return true;
	}

	protected PropertyContainer getTopLevelContainer() {

		int count = propertiesProxy.getCount();
		PropertyContainer topLevelContainer = new PropertyContainer();
		for (int i = 0; i < count; i++) {
			IPropertyProxy pp = propertiesProxy.getItem(i);
			PropertyDescriptorInfo info = createPropertyDescriptor(pp);
			PropertyDescriptor descriptor = info.getDescriptor();
			// Top-level nodes are always shown expanded, whatever the cache holds.
			if (descriptor instanceof IExpandable) {
				((IExpandable) descriptor).setExpanded(true);
			}
			topLevelContainer.addDescriptorInfo(info);
		}
		return topLevelContainer;
	}

	/**
	 * A proxy that has sub-properties becomes a PropertyContainer holding its children's
	 * descriptor infos, and that container is passed on as its value; a proxy with no children, or
	 * with a null or empty child list, gets its own value.
	 */
	protected PropertyDescriptorInfo createPropertyDescriptor(
			IPropertyProxy propProxy) {
		IPropertiesProxy children = propProxy.getSubProperties();
		if (children != null && children.getCount() != 0) {
			PropertyContainer container = new PropertyContainer(propProxy
					.getValueObject());
			// exp is true only during propertyChanged, while the edited path is set.
			boolean exp = (editingPropRevSegments != null) &&
				(editingPropRevSegments.size() > 0);
			int count = children.getCount();
			for (int i = 0; i < count; i++) {
				IPropertyProxy child = children.getItem(i);
				PropertyDescriptorInfo info = createPropertyDescriptor(child);
				
				if (exp && (info.getDescriptor() instanceof IExpandable) &&
					(info.getDescriptor() instanceof IPropertyDescriptor2) &&
					!((IPropertyDescriptor2) info.getDescriptor()).isExpanded()) {
						// restore the expansion of the editing node
						ArrayList<String> result = new ArrayList<String>();
						computeReversedSegments(child, result);
						// Expands the child whose full name path equals the edited one, and
						// records it in the cache so later rebuilds keep it open.
						if (editingPropRevSegments.equals(result)) {
							((IExpandable) info.getDescriptor()).setExpanded(true);
							expandedNodes.add(result);
						}
				}
				
				container.addDescriptorInfo(info);
			}
			return createDescriptorInfo(propProxy, container);
		} else {
			return createDescriptorInfo(propProxy, null);
		}
	}

	/**
	 * Chooses the editor by proxy type. A string with no allowed values becomes text, and with
	 * allowed values a combo. A boolean becomes a check box. A long becomes formatted text, or a
	 * combo of formatted values. Any other type becomes text with a null value. A non-null
	 * container replaces the value in every branch.
	 */
	protected PropertyDescriptorInfo createDescriptorInfo(
			IPropertyProxy property, PropertyContainer container) {
		PropertyDescriptorInfo info = null;

		if (property instanceof IStringPropertyProxy) {
			IStringPropertyProxy prop = (IStringPropertyProxy) property;
			String[] allowedValues = prop.getAllowedValues();
			if (allowedValues == null || allowedValues.length == 0) {
				info = createTextDescInfo(prop, prop.getName(), prop
						.getDescription(), container == null ? prop.getValue()
						: container, editable && prop.editable(), prop.disabled());
			} else {
				String defaultValue = "";
				defaultValue = prop.getValue();

				info = createComboBoxDescInfo(prop, prop.getName(), prop
						.getDescription(), allowedValues, (container == null ? 
								getDefaultSelection(allowedValues, defaultValue)
								: container),
								editable && prop.editable(), prop.disabled());
			}
			return info;
		}

		if (property instanceof IBooleanPropertyProxy) {
			IBooleanPropertyProxy prop = (IBooleanPropertyProxy) property;
			return createCheckboxDescInfo(prop, prop.getName(), prop
					.getDescription(), container == null ? prop.getValue()
					: container, editable && prop.editable(), prop.disabled());
		}

		if (property instanceof ILongPropertyProxy) {
			ILongPropertyProxy prop = (ILongPropertyProxy) property;
			long[] allowedValues = prop.getAllowedValues();

			if (allowedValues == null || allowedValues.length == 0) {
				String value = PropertyProxyAid
						.formatIntegral(prop.getValue());
				info = createTextDescInfo(prop, prop.getName(), prop
						.getDescription(), container == null ? value
						: container, editable && prop.editable(), prop.disabled());

				return info;

			} else {
				// Formats the allowed longs and the current value the same way, so the
				// case-insensitive match in getDefaultSelection compares like with like.
				String[] validValuesStr = new String[allowedValues.length];
				for (int i = 0; i < allowedValues.length; i++) {
					validValuesStr[i] = PropertyProxyAid
							.formatIntegral(allowedValues[i]);
				}
				info = createComboBoxDescInfo(prop, prop.getName(), prop
						.getDescription(), validValuesStr,
						(container == null ? getDefaultSelection(validValuesStr, 
								PropertyProxyAid.formatIntegral(prop.getValue())
								) : container),
								editable && prop.editable(), prop.disabled());

			}

			return info;
		}

		info = createTextDescInfo(property, property.getName(), property
				.getDescription(), container == null ? null : container, editable && property.editable(), property.disabled());
		return info;
	}

	// Returns the index of value in values, 0 if it is not found, -1 if value is null
	protected int getDefaultSelection(String[] values, String value) {
		// Example: values {"Low","High"} with "high" gives 1, "Mid" gives 0, and null gives -1;
		// empty values with a non-null value give 0.
		int dSelection = -1;

		if (value != null) {
			for (int i = 0; i < values.length; i++) {
				if (value.compareToIgnoreCase(values[i]) == 0) {
					return i;
				}
			}
			dSelection = 0;
		}
		return dSelection;

	}

	protected PropertyDescriptorInfo createComboBoxDescInfo(Object ID,
			String name, String description, String[] values, Object defaultValue,
			boolean editable, boolean disabled) {
		ComboBoxPropertyDescriptor descriptor = new ComboBoxPropertyDescriptor(
				ID, name, values);

		descriptor.setDescription(description);
		descriptor.setEditable(editable);
		descriptor.setDisabled(disabled);
		// The dialog receives every change from this descriptor, which triggers the rebuild in
		// propertyChanged.
		descriptor.setPropertyChangeListener(this);
		
		// Restores the cached expansion state, so a node stays open across rebuilds.
		descriptor.setExpanded(isNodeExpanded(ID));

		return new PropertyDescriptorInfo(descriptor,
				defaultValue);
	}

	protected PropertyDescriptorInfo createCheckboxDescInfo(Object ID,
			String name, String description, Object defaultValue, boolean editable, boolean disabled) {
		CheckBoxPropertyDescriptor descriptor = new CheckBoxPropertyDescriptor(
				ID, name);
		descriptor.setDescription(description);
		descriptor.setEditable(editable);
		descriptor.setDisabled(disabled);
		descriptor.setExpanded(isNodeExpanded(ID));
		descriptor.setPropertyChangeListener(this);

		return new PropertyDescriptorInfo(descriptor,
				defaultValue);
	}

	protected PropertyDescriptorInfo createFileBrowseDescInfo(Object ID,
			String name, String description, Object defaultValue, String[] filterName,
			String[] filterExtension, boolean editable, boolean disabled) {
		FileBrowsePropertyDescriptor descriptor = new FileBrowsePropertyDescriptor(
				ID, name);
		descriptor.setDescription(description);
		descriptor.setEditable(editable);
		descriptor.setDisabled(disabled);
		descriptor.setExpanded(isNodeExpanded(ID));
		// Filter names and extensions are passed to the descriptor unchanged.
		descriptor.setFilterName(filterName); 
		descriptor.setFilterExtension(filterExtension);
		descriptor.setPropertyChangeListener(this);

		return new PropertyDescriptorInfo(descriptor,
				defaultValue);
	}
	
	protected PropertyDescriptorInfo createTextDescInfo(Object ID, String name,
			String description, Object defaultValue, boolean editable, boolean disabled) {
		TextPropertyDescriptor descriptor = new TextPropertyDescriptor(ID,
				name);
		descriptor.setDescription(description);
		descriptor.setEditable(editable);
		descriptor.setDisabled(disabled);
		descriptor.setExpanded(isNodeExpanded(ID));
		descriptor.setPropertyChangeListener(this);

		return new PropertyDescriptorInfo(descriptor,
				defaultValue);
	}

	void applyValue(IPropertyProxy prop, Object value) {
		// Called by propertyChanged before the rebuild, so the rebuilt descriptors read the
		// updated proxy values.
		PropertyProxyAid.applyValue(prop, value);
		
		// Explicitly call commit as the default behavior
		propertiesProxy.explicitCommit();
	}
	
	// get the segment string from the curProp to the root
	void computeReversedSegments(IPropertyProxy curProp,
			ArrayList<String> result) {
		// Example: property C under B under root A gives [C, B, A]; the recursion stops at the
		// null parent of the root, and a null argument adds nothing.
		if (curProp == null || result == null) {
			return;
		}
		result.add(curProp.getName());
		computeReversedSegments(curProp.getParentProperty(), result);
	}
	
	// get the item text from the curItem to the root
	void computeReversedSegments(TreeItem curItem, ArrayList<String> result) {
		// Same order as the proxy version, but it uses each tree item's text and parent item
		// instead.
		if (curItem == null || result == null) {
			return;
		}
		result.add(curItem.getText());
		computeReversedSegments(curItem.getParentItem(), result);
	}
	
	// segmentIndex points to the segment to match among the given items
	TreeItem findTreeItemFromRevSegments(TreeItem[] items, ArrayList<String> revSegments, int segmentIndex) {
		// Walks down from the root: with [C, B, A] and index 2, it matches "A" among the root
		// items, then "B" among A's children, and returns the item matching "C" at index 0. At
		// each level the first item with matching text wins, and no match returns null.
		if (items == null || revSegments == null || segmentIndex >= revSegments.size()) {
			return null;
		}
		
		while (segmentIndex >= 0) {
			String segment = revSegments.get(segmentIndex);
			for (int i = 0; i < items.length; i++) {
				if (segment.equals(items[i].getText())) {
					TreeItem[] childItems = items[i].getItems();
					if (segmentIndex == 0) {
						return items[i];
					}
					segmentIndex--;
					return findTreeItemFromRevSegments(childItems, revSegments,
							segmentIndex);
				}
			}
			return null;
		}
		return null;
	}
}
