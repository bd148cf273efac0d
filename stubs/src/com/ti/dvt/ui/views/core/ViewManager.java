/*
 * Stand-in for the DVT view framework's view manager: which kind of pane (graph or table) each output
 * view holds, as declared by whoever creates the output, and each view's icon.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IPane;

import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.IViewDescriptor;

/**
 * Static registry of pane kinds by view id.
 */
public class ViewManager {
	public static final String GRAPH = "graph"; //$NON-NLS-1$
	public static final String TABLE = "table"; //$NON-NLS-1$

	private static final ConcurrentHashMap<String, String> s_paneKinds = new ConcurrentHashMap<String, String>();

	/**
	 * Declares the kind of pane, GRAPH or TABLE, of the view viewId: a full id "primary:secondary", or a
	 * primary id for all its instances.
	 */
	public static void setPaneKind(String viewId, String kind) {
		if (!GRAPH.equals(kind) && !TABLE.equals(kind)) {
			throw new IllegalArgumentException("Unknown pane kind: " + kind); //$NON-NLS-1$
		}
		s_paneKinds.put(viewId, kind);
	}

	/**
	 * The kind declared for the full id, else for its primary id, else TABLE.
	 */
	public static String getPaneKind(String viewId) {
		String kind = s_paneKinds.get(viewId);
		if (kind == null) {
			kind = s_paneKinds.get(primaryId(viewId));
		}
		return kind != null ? kind : TABLE;
	}

	/**
	 * A new pane of the declared kind for the view with the full id viewId.
	 */
	public static IPane createPane(String viewId) {
		return GRAPH.equals(getPaneKind(viewId)) ? new GraphPane(viewId) : new TablePane(viewId);
	}

	/**
	 * The view's icon: for a PaneView the icon of its pane kind, for another workbench view the icon it
	 * is registered with, else the workbench's element image. Never null.
	 */
	public static ImageDescriptor getImageDesc(String viewId) {
		String primaryId = viewId != null ? primaryId(viewId) : null;
		if (PaneView.ID.equals(primaryId)) {
			URL icon = ViewManager.class.getResource("/icons/" + getPaneKind(viewId) + ".png"); //$NON-NLS-1$ //$NON-NLS-2$
			if (icon != null) {
				return ImageDescriptor.createFromURL(icon);
			}
		} else if (primaryId != null) {
			IViewDescriptor view = PlatformUI.getWorkbench().getViewRegistry().find(primaryId);
			if (view != null && view.getImageDescriptor() != null) {
				return view.getImageDescriptor();
			}
		}
		return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_ELEMENT);
	}

	/**
	 * The id before the last ':' (the whole id when there is none).
	 */
	static String primaryId(String viewId) {
		int sep = viewId.lastIndexOf(':');
		return sep < 0 ? viewId : viewId.substring(0, sep);
	}
}
