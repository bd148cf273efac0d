/*
 * Callback that receives a node's descriptor when that node expands or collapses.
 */
package com.ti.dvt.control.gui.dialogs.properties.viewers;

public interface INodeExpansionListener {
	void nodeExpand(IPropertyDescriptor2 node);
	void nodeCollapse(IPropertyDescriptor2 node);
}
