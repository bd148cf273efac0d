package com.ti.dvt.control.gui.launches;

import org.eclipse.swt.widgets.Menu;

/**
 * Implementors fill an SWT menu at a given position, possibly recursing into sub menus.
 */
public interface IShortcuts {

	/**
	 * Fills the given menu with menu items. An index is provided to indicate where
	 * menu item(s) are to be placed in the menu.
	 * <p>
	 * The menu is typically a top level menu (i.e. a menu bar menu), but the tree
	 * of mementos and menu items is managed recursively. That is, this method may
	 * be called to populate sub menus.
	 * </p>
	 * 
	 * @param menu  the menu to fill
	 * @param index the index at which to add items
	 */
	public void fillMenu(Menu menu, int index);
	
}
