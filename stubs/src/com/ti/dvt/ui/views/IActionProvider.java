/*
 * Stand-in for the DVT view framework's action provider: a source of actions that views put on their
 * toolbar and context menu (registered with DVTActionManager).
 */
package com.ti.dvt.ui.views;

import org.eclipse.jface.action.Action;

/**
 * Gives a view's pane its actions.
 */
public interface IActionProvider {
	/** getMenuType() bit: the actions go on the view's toolbar. */
	int TOOL_BAR_MENU = 1;

	/** getMenuType() bit: the actions go on the view's context menu. */
	int CONTEXT_MENU = 2;

	/**
	 * The actions for the pane, or null when the provider has none for it.
	 */
	Action[] getActions(IPane pane);

	/** The id of the item the actions go after, or null. */
	String getInsertAfter();

	/** The id of the item the actions go before, or null; this one wins over getInsertAfter. */
	String getInsertBefore();

	String getProviderID();

	/** The text of the context sub-menu the actions go in, or null for the menu itself. */
	String getSubMenu();

	/** TOOL_BAR_MENU and/or CONTEXT_MENU. */
	int getMenuType();

	/** A code of the provider's own; the stand-in views do not interpret it. */
	int getOperation();
}
