/*
 * Context menu provider class with no members of its own.
 */
package com.ti.dvt.control.gui.contextmenus;

public class CopyPasteMenu implements IContextMenuProvider
 {
}
