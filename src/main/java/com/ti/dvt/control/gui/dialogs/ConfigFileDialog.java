/*
 * Shows a file open or save dialog for a ConfigFile request and writes the chosen file back into
 * it. init registers the class with the control engine under the ConfigFile class name. execute
 * runs the dialog on the display thread, seeding the folder, file name, extension filters and
 * title from the request. Cancelling or a rejected choice marks the request unfinished, and a
 * valid choice stores the file and marks it finished. A message recorded during the dialog is
 * thrown as ControlEngineException after syncExec returns.
 */
package com.ti.dvt.control.gui.dialogs;

import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.control.engine.types.ConfigFile;
import com.ti.dvt.control.gui.tools.ViewUtil;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class ConfigFileDialog {
    ConfigFile m_configFile;
	/**
	 * Written inside the display-thread runnable and read in execute after syncExec, which blocks
	 * until the runnable ends.
	 */
	String m_error;

	public static void init() {
		ControlEngine.get().addConfigDialogClass(ConfigFile.class.getName(), ConfigFileDialog.class);
	}


	public void execute(ConfigFile configFile) throws ControlEngine.ControlEngineException {
		m_configFile = configFile;

        // run this in the graphics thread
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                Shell shell = ViewUtil.getActiveWindow().getShell();
                FileDialog fileDialog;

                // Save requests use SWT.SAVE; all other requests use the default open style.
                if (m_configFile.getSave())
                    fileDialog = new FileDialog(shell, SWT.SAVE);
                else
                    fileDialog = new FileDialog(shell);

                File file = null;

                file = m_configFile.getPath();
                // A starting folder is set only if it exists.
                if ((file != null) && (file.exists()))
                    fileDialog.setFilterPath(file.getAbsolutePath());

                file = m_configFile.getFile();
                if ((file.getName() != null) && (file.getName().length() > 0))
                    fileDialog.setFileName(file.getName());

                // Semicolons separate filter entries, so "*.cfg;*.txt" gives two filters.
                String[] extensions = m_configFile.getExtensions().split(";");
                fileDialog.setFilterExtensions(extensions);
                fileDialog.setText(m_configFile.getText());

                String fileName;

                // open dialog and await user selection  
                if (fileDialog.open() == null) {
                    performCancel();
                    return;
                }
                else
                    fileName = null;

                // The path is the filter folder, a separator and the file name, e.g. "C:\data" and
                // "run.cfg" give "C:\data\run.cfg"; with no folder, only the bare name is used.
                if (fileDialog.getFilterPath().length() > 0)
                    fileName = new StringBuilder(fileDialog.getFilterPath()).append(File.separatorChar).append(fileDialog.getFileName()).toString();
                else
                if (fileDialog.getFileName().length() > 0)
                    fileName = fileDialog.getFileName();

                if ((fileName == null) || (fileName.length() == 0)) {
                    performCancel();
                    return;
                }

                file = new File(fileName);

                // Opening needs an existing regular file. Saving needs only a non-empty name,
                // since the file may not exist yet.
                if (!m_configFile.getSave() && (!file.isFile() || !file.exists())) {
                    m_error = "File not found.";
                    performCancel();
                    return;
                }
                else
                if (m_configFile.getSave() && ((fileDialog.getFileName() == null) || (fileDialog.getFileName().length() == 0))) {
                    m_error = "Filename not specified.";
                    performCancel();
                    return;
                }

                performFinish(file);
            } // run
        });

        if (m_error != null)
            throw new ControlEngine.ControlEngineException(m_error);
	} // execute

	protected void performCancel() {
		m_configFile.setFinished(false);
	}

	protected void performFinish(File file) {
		m_configFile.setFile(file);
		m_configFile.setFinished(true);
	}

} // ConfigFileDialog.java
