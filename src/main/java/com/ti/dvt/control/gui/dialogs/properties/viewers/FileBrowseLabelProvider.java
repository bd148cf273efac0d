/*
 * Adds nothing, so file values use LabelProvider's default text.
 */
package com.ti.dvt.control.gui.dialogs.properties.viewers;

import org.eclipse.jface.viewers.LabelProvider;

public class FileBrowseLabelProvider extends LabelProvider {
}
