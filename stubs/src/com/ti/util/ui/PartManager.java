/*
 * Stand-in for the DVT utilities' part manager: shows, hides and finds workbench views by primary and
 * secondary id, and gives the active workbench window and page, through PlatformUI. Called off the
 * display thread, it does its work on the display thread and waits.
 */
package com.ti.util.ui;

import com.ti.dvt.datamodel.ui.Logger;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Static view helpers on the active page. A null secondary id means a view without one.
 */
public class PartManager {
	/**
	 * The active workbench window, or else the first one (e.g. when no window has focus); null when
	 * there is none.
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return onDisplay(() -> {
			IWorkbench workbench = PlatformUI.getWorkbench();
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
			return window != null || windows.length == 0 ? window : windows[0];
		});
	}

	/**
	 * The active page of that window, or null.
	 */
	public static IWorkbenchPage getActivePage() {
		return onDisplay(() -> {
			IWorkbenchWindow window = getActiveWorkbenchWindow();
			return window != null ? window.getActivePage() : null;
		});
	}

	/**
	 * Opens (or finds) the view, activates it and returns it; null when it cannot be shown (logged).
	 */
	public static IViewPart showView(String primaryId, String secondaryId) {
		return onDisplay(() -> {
			IWorkbenchPage page = getActivePage();
			if (page == null) {
				return null;
			}
			try {
				return page.showView(primaryId, secondaryId, IWorkbenchPage.VIEW_ACTIVATE);
			} catch (PartInitException e) {
				Logger.error("Cannot show view " + primaryId + (secondaryId != null ? ":" + secondaryId : ""), e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return null;
			}
		});
	}

	/**
	 * The open view (restoring its part if needed), or null when it is not open.
	 */
	public static IViewPart getView(String primaryId, String secondaryId) {
		return onDisplay(() -> {
			IWorkbenchPage page = getActivePage();
			IViewReference reference = page != null ? page.findViewReference(primaryId, secondaryId) : null;
			return reference != null ? reference.getView(true) : null;
		});
	}

	/**
	 * Closes the view if it is open.
	 */
	public static void hideView(String primaryId, String secondaryId) {
		onDisplay(() -> {
			IWorkbenchPage page = getActivePage();
			IViewReference reference = page != null ? page.findViewReference(primaryId, secondaryId) : null;
			if (reference != null) {
				page.hideView(reference);
			}
			return reference;
		});
	}

	/**
	 * Closes the view on the page it is on.
	 */
	public static void hideView(IViewPart view) {
		onDisplay(() -> {
			view.getSite().getPage().hideView(view);
			return view;
		});
	}

	/**
	 * Runs the work on the display thread (directly when already on it) and returns its result.
	 */
	private static <T> T onDisplay(Supplier<T> work) {
		if (Display.getCurrent() != null) {
			return work.get();
		}
		Object[] result = new Object[1];
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> result[0] = work.get());
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}
}
