package com.ti.dvt.control.gui.columns;

/**
 * Defines the public interface for a column provider.
 */
public interface IColumnProvider {

}
