/*
 * Declares an empty interface with no methods, so implementing it requires nothing.
 */
package com.ti.dvt.control.gui.menus;

public interface IMenuProvider {
}
