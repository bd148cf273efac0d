/*
 * Hosts a composite loaded at run time inside a ShellDialog for a ConfigShell request and stores
 * the dialog's result string in the request. init registers the class with the control engine. On
 * the display thread, execute loads the named class through the Ant core plugin's class loader and
 * creates it with the active shell as its parent. It then looks up the named method, opens the
 * dialog with the request's text and records the result.
 */
package com.ti.dvt.control.gui.dialogs;

import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.control.engine.types.ConfigShell;
import com.ti.dvt.control.gui.tools.ViewUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.ant.core.AntCorePlugin;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ConfigShellDialog {
    private ConfigShell m_configShell;


    public static void init() {
        ControlEngine.get().addConfigDialogClass(ConfigShell.class.getName(), ConfigShellDialog.class);
    }


    public void execute(ConfigShell configShell) throws ControlEngine.ControlEngineException {
        m_configShell = configShell;

        // run this in the graphics thread
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                //TODO: add a runnable listener to know when this finishes and if it canceled; to act upon the results
                Shell shell = ViewUtil.getActiveWindow().getShell();
                Object object = null;
                Method method = null;

                // load the requested class, create it on the shell and look up the method to call
                try {
                    // The loaded class needs a constructor taking a single Composite and a public
                    // no-argument method with the requested name; getMethod finds only public
                    // methods, inherited ones included.
                    Class<?> sessionManagementClass = AntCorePlugin.getPlugin().getNewClassLoader().loadClass(m_configShell.getClassName());
                    Constructor<?> constructor = sessionManagementClass.getDeclaredConstructor(Composite.class);
                    object = constructor.newInstance(shell);
                    method = sessionManagementClass.getMethod(m_configShell.getMethod());
                } catch (ClassNotFoundException e) {
                    // Any reflection failure is only printed, and whatever object or method has
                    // not been set stays null when passed to the dialog.
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }


                ShellDialog shellDialog = new ShellDialog(shell, m_configShell.getText(), (Composite) object, method);
                shellDialog.open();
                // The cast requires the dialog's result to be a String or null.
                m_configShell.setResult((String) shellDialog.getResult());
            }
        });
    }
}
