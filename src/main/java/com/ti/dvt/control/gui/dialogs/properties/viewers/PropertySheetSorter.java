package com.ti.dvt.control.gui.dialogs.properties.viewers;

/**
 * The order of a PropertySheetViewer's entries. Eclipse's sorter compares entries by display name
 * and categories by name; subclasses such as PropertySorter change that, and the viewer sorts
 * every level of its tree with sort().
 */
public class PropertySheetSorter extends org.eclipse.ui.views.properties.PropertySheetSorter {
}
