/*
 * Composite toolbar provider that builds an AddActivity and a Remove action and forwards create
 * and dispose to each, in that order.
 */
package com.ti.dvt.control.gui.toolbars;

import java.util.ArrayList;

import org.eclipse.jface.action.IToolBarManager;

public class DVTToolBarProvider implements IToolBarProvider {
	private ArrayList<IToolBarProvider> m_toolbarProviders = new ArrayList<IToolBarProvider>();
	
	public DVTToolBarProvider() {
		m_toolbarProviders.add(new AddActivity());
		m_toolbarProviders.add(new Remove());
	}
	
	@Override
	protected void finalize() {
		dispose();
	}

	public void dispose() {
		for (IToolBarProvider toolbarProvider : m_toolbarProviders)
			toolbarProvider.dispose();
		// Emptying the list after disposing makes a second dispose, such as the one from finalize,
		// loop over nothing.
		m_toolbarProviders.clear();
	}
	
	public void create(IToolBarManager tbm) {
		for (IToolBarProvider toolbarProvider : m_toolbarProviders)
			toolbarProvider.create(tbm);
	}
}
