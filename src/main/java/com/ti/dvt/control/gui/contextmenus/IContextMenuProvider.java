package com.ti.dvt.control.gui.contextmenus;

/**
 * Marker interface for context menu providers.
 */
public interface IContextMenuProvider {
	
}
