/*
 * Declares a status control provider class that adds no fields or methods.
 */
package com.ti.dvt.control.gui.statuscontrols;

public class DebugServerStatusControlProvider implements IStatusControlProvider {
}
