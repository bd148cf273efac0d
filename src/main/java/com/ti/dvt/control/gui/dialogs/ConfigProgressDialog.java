/*
 * Starts a ConfigProgress task and, if its progress value starts above zero, shows a modal
 * progress dialog that tracks it. init registers the class with the control engine. The progress
 * value is treated as remaining work that counts down. A worker thread polls it every half second
 * and turns it into percent done against the starting value, stopping once it reaches zero or
 * less. Everything runs inside syncExec on the display thread, so execute returns only after the
 * dialog closes.
 */
package com.ti.dvt.control.gui.dialogs;

import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.control.engine.types.ConfigProgress;
import com.ti.dvt.control.engine.types.IRun;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class ConfigProgressDialog {
    private ConfigProgress m_configProgress;


	public static void init() {
		ControlEngine.get().addConfigDialogClass(ConfigProgress.class.getName(), ConfigProgressDialog.class);
	}


	public void execute(ConfigProgress configProgress) throws ControlEngine.ControlEngineException {
		m_configProgress = configProgress;

        // run this in the graphics thread
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                // Read before the task is handed to IRun.Run.run, so this value counts as zero
                // percent done.
                final int initialProgress = m_configProgress.getProgress();


                //TODO: add a runnable listener to know when this finishes and if it canceled; to act upon the results
                IRun.Run.run(m_configProgress);


                // A start of zero or less shows no dialog, which also keeps the percent formula
                // below from dividing by zero.
                if (initialProgress > 0) {
                    IRunnableWithProgress op = new IRunnableWithProgress() {
                            public void run(IProgressMonitor monitor) {
                                try {
                                    monitor.beginTask(m_configProgress.getText(), 100);
                                    int progress = m_configProgress.getProgress();
                                    int amountWorked = 0;

                                    while (progress > 0) {
                                        // convert a progress value into a percent
                                        int worked = 100 - (int) ((double) progress / initialProgress * 100.0);
                                        // monitor.worked takes increments, not totals, so only the
                                        // change since the last poll is reported; going from 40 to
                                        // 75 reports 35.
                                        int work = worked - amountWorked;
                                        monitor.worked(work);
                                        amountWorked += work;

                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                        progress = m_configProgress.getProgress();
                                    }
                                } finally {
                                    monitor.done();
                                }
                            } // run
                        };

					try {
						boolean canCancel = false;
						boolean fork = true;
						// fork runs op on a separate thread while the dialog keeps the UI
						// painting; canCancel false hides the Cancel button, and run returns once
						// op ends.
						new ProgressMonitorDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()).run(fork, canCancel, op);
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                }
            }
        });
	}

} // ConfigProgressDialog.java
