/*
 * Shows a message box for a ConfigMessage request and stores the index of the pressed button as
 * its result. init registers the class with the control engine. The request's icon name is first
 * resolved by reflection to a MessageDialog image constant. The dialog then opens on the display
 * thread, and syncExec blocks until it closes.
 */
package com.ti.dvt.control.gui.dialogs;

import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.control.engine.types.ConfigMessage;
import com.ti.dvt.control.gui.tools.ViewUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ConfigMessageDialog {
    ConfigMessage m_configMessage;
    private int m_dialogImageType;

    public static void init() {
        ControlEngine.get().addConfigDialogClass(ConfigMessage.class.getName(), ConfigMessageDialog.class);
    }


    public void execute(ConfigMessage configMessage) throws ControlEngine.ControlEngineException {
        m_configMessage = configMessage;

        // set icon
        String icon = m_configMessage.getIcon();

        // The INFORMATION icon is used whenever the lookup below fails.
        m_dialogImageType = MessageDialog.INFORMATION;
        try {
           // The icon name must match a public static int field of MessageDialog, such as
           // "WARNING" or "ERROR"; getInt(null) reads that static field's value.
           m_dialogImageType = MessageDialog.class.getField(icon).getInt(null);
        } catch (IllegalArgumentException | SecurityException | IllegalAccessException | NoSuchFieldException e) {
            // unknown icon name: keep the default icon
        }


        // run this in the graphics thread
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                Shell shell = ViewUtil.getActiveWindow().getShell();
                MessageDialog dialog = new MessageDialog(shell,
                                                         m_configMessage.getTitle(),
                                                         null,
                                                         m_configMessage.getText(),
                                                         m_dialogImageType,
                                                         m_configMessage.getButtons(),
                                                         0); // the default button selected if Enter is pressed

                // open blocks until the dialog closes and returns the index, in getButtons, of the
                // button pressed.
                m_configMessage.setResult(dialog.open());
             }
        });
    } // execute

} // ConfigMessageDialog.java
