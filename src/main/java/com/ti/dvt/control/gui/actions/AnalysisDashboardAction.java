package com.ti.dvt.control.gui.actions;

import com.ti.dvt.control.gui.tools.ViewUtil;
import com.ti.dvt.control.gui.views.AnalysisDashboard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

/**
 * Opens the Analysis Dashboard view in the active workbench window, or brings it to the front.
 * Call it on the display thread; the action argument is not used.
 */
public class AnalysisDashboardAction {

	public void run(IAction action) {
		IWorkbenchWindow window = ViewUtil.getActiveWindow();
		try {
			// showView opens the view, or activates it if it is already open in that page.
			window.getActivePage().showView(AnalysisDashboard.ID);
		} catch (PartInitException e) {
			// A view that cannot be created is reported in an error dialog instead of being thrown
			// to the caller.
			ErrorDialog.openError(window.getShell(),
					"Problems Showing View", e.getMessage(), e.getStatus()); //$NON-NLS-1$
		}
	}
}
