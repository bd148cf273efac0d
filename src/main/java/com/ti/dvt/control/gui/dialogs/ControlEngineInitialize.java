/*
 * Registers this class with the engine as the dialog for ControlEngine.ControlEngineInitialize
 * requests. When executed, it runs on the UI thread and checks whether ActivityManager reports
 * activities still being added. If so, it shows a progress dialog that cannot be cancelled. The
 * dialog polls that count every 2.5 seconds until it reaches zero, and shows the finished fraction
 * of the first count as progress.
 */
package com.ti.dvt.control.gui.dialogs;

import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.control.gui.tools.ViewUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class ControlEngineInitialize 
{
    /** Register this class as the configuration dialog for engine initialization.
     */
    public static void init() {
        // The mapping is keyed by the request class's name, which links requests of that type to
        // this dialog class.
        ControlEngine
        .get()
        .addConfigDialogClass(
                ControlEngine.ControlEngineInitialize.class.getName(),
                ControlEngineInitialize.class);
    }
    
    /** Show progress while analysis activities are still being added.
     * @param controlEngineInitialize.  The engine initialization request
     */
    public void execute(ControlEngine.ControlEngineInitialize controlEngineInitialize) throws ControlEngine.ControlEngineException {
        // syncExec runs the dialog work on the UI thread and blocks the calling thread until it
        // finishes, so the engine caller waits until activity discovery is done.
        Display.getDefault().syncExec(new Runnable()
        {
            @Override
            public void run() 
            {
                // The count is read once here and used as the denominator for every later progress
                // step; with zero activities no dialog is shown.
                final int totalNumActivitiesAdding = ActivityManager.get().numActivitiesAdding();
                if(totalNumActivitiesAdding > 0)
                {
                    IRunnableWithProgress op = new IRunnableWithProgress() {
                        public void run(IProgressMonitor monitor) {
                            try {
                                monitor.beginTask("Discovering Analysis Activities...", 100);
                                int numActivitiesAdding = ActivityManager.get().numActivitiesAdding();
                                int amountWorked = 0;
                                while(numActivitiesAdding > 0)
                                {
                                    // worked() takes increments, so the cumulative percentage
                                    // minus what was already reported gives the step: total 4,
                                    // remaining 3 gives 100-75-0 = 25; remaining 1 later gives
                                    // 100-25-25 = 50, bringing amountWorked to 75.
                                    int value = 100 - (int)(((double)numActivitiesAdding/totalNumActivitiesAdding)*100.0) - amountWorked;
                                    monitor.worked(value);
                                    amountWorked += (value);
                                    try {
                                        // An interruption only prints a trace; polling carries on
                                        // with a fresh count.
                                        Thread.sleep(2500);                    
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    numActivitiesAdding = ActivityManager.get().numActivitiesAdding();
                                } 
                            }
                            finally {
                                // Running done() in finally ends the task even if reading the
                                // count throws.
                                monitor.done();                 
                            }
                        }
                    };
                    try {
                        // fork=true runs the polling loop off the UI thread so the dialog keeps
                        // painting; cancelable=false gives the user no way to stop it early.
                        new ProgressMonitorDialog(ViewUtil.getActiveWindow().getShell()).run(true, false, op);
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }	
}
