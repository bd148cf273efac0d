package com.ti.dvt.control.gui;

import com.ti.dvt.control.gui.contextmenus.ContextMenu;
import com.ti.dvt.control.gui.dialogs.ConfigFileDialog;
import com.ti.dvt.control.gui.dialogs.ConfigMessageDialog;
import com.ti.dvt.control.gui.dialogs.ConfigProgressDialog;
import com.ti.dvt.control.gui.dialogs.ConfigPropertyDialog;
import com.ti.dvt.control.gui.dialogs.ConfigShellDialog;
import com.ti.dvt.control.gui.dialogs.ConfigWizardDialog;
import com.ti.dvt.control.gui.dialogs.ControlEngineInitialize;
import com.ti.dvt.control.gui.tools.SyncExecUtil;
import com.ti.dvt.control.gui.tools.ViewUtil;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator. Starting the bundle registers this plug-in's handler for every engine
 * statement that needs the user; the engine itself is started by ControlEngineStartup once the
 * workbench window is up.
 */
public class ControlGUIPlugin extends AbstractUIPlugin {

	private static final String PLUGIN_ID = "com.ti.dvt.control.gui"; //$NON-NLS-1$

	/**
	 * Set by start and cleared by stop, so getDefault returns null outside those calls.
	 */
	private static ControlGUIPlugin m_plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start has succeeded, so getDefault never hands out a plug-in whose
		// start failed.
		m_plugin = this;

		// Each init registers one handler class with the engine. All of them must be in place
		// before the engine starts, which ControlEngineStartup does once the workbench is up.
		ConfigFileDialog.init();
		ConfigMessageDialog.init();
		ConfigProgressDialog.init();
		ConfigPropertyDialog.init();
		ConfigShellDialog.init();
		ConfigWizardDialog.init();
		ControlEngineInitialize.init();
		SyncExecUtil.init();
		ViewUtil.init();
		ContextMenu.init();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault is null while the bundle shuts down.
		m_plugin = null;
		super.stop(context);
	}

	public static ControlGUIPlugin getDefault() {
		return m_plugin;
	}

	/**
	 * Returns the descriptor of an image file in this plug-in, for example "icons/info.gif", or
	 * null for a null path. A path naming no file gives the missing-image descriptor, so
	 * createImage() still works.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		if (path == null) {
			return null;
		}
		// The lookup yields an empty Optional for a path that names no file, and the missing-image
		// descriptor replaces it. A non-null path therefore never gives null.
		return ResourceLocator.imageDescriptorFromBundle(PLUGIN_ID, path)
				.orElse(ImageDescriptor.getMissingImageDescriptor());
	}

	/**
	 * The check box images of the property sheet, keyed by file name.
	 */
	@Override
	protected void initializeImageRegistry(ImageRegistry registry) {
		// Keys are the bare file names without "icons/"; callers look the images up by these keys.
		registry.put("check.gif", getImageDescriptor("icons/check.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		registry.put("uncheck.gif", getImageDescriptor("icons/uncheck.gif")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
