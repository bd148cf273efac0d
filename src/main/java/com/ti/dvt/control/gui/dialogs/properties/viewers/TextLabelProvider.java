/*
 * Adds nothing to JFace LabelProvider, so its default labels apply.
 */
package com.ti.dvt.control.gui.dialogs.properties.viewers;

import org.eclipse.jface.viewers.LabelProvider;

public class TextLabelProvider extends LabelProvider {

}
