/*
 * Declares an empty interface, implemented by DebugServerStatusControlProvider, with no methods.
 */
package com.ti.dvt.control.gui.statuscontrols;

public interface IStatusControlProvider 
{
}
