/*
 * Contract for adding items to a toolbar manager and later releasing whatever listeners those
 * items registered.
 */
package com.ti.dvt.control.gui.toolbars;

import org.eclipse.jface.action.IToolBarManager;

public interface IToolBarProvider {
	public void create(IToolBarManager tbm);
	public void dispose();
}
