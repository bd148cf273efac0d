/*
 * Opens a property dialog on the properties of a ConfigDebugServerProperty request, parented to
 * the active window's shell. init registers the class with the control engine. execute runs the
 * dialog through syncExec, so it blocks until the dialog closes.
 */
package com.ti.dvt.control.gui.dialogs;

import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.control.engine.types.ConfigDebugServerProperty;
import com.ti.dvt.control.gui.dialogs.properties.viewers.PropertyDialog;
import com.ti.dvt.control.gui.tools.ViewUtil;

import org.eclipse.swt.widgets.Display;

public class ConfigPropertyDialog {
    ConfigDebugServerProperty m_configProperty;

    public static void init() {
        ControlEngine.get().addConfigDialogClass(ConfigDebugServerProperty.class.getName(), ConfigPropertyDialog.class);
    }


    public void execute(ConfigDebugServerProperty configProperty) throws ControlEngine.ControlEngineException {
        m_configProperty = configProperty;

        // run this in the graphics thread
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                // The view site comes from the first view of the active page, so at least one view
                // must be open there.
                PropertyDialog propertiesDialog = new PropertyDialog (
                                                       ViewUtil.getActivePage().getViews()[0].getViewSite(),
                                                       ViewUtil.getActiveWindow().getShell(),
                                                       m_configProperty.getProperties());
                propertiesDialog.open();
            }
        });
    } // execute

} // ConfigPropertyDialog.java
