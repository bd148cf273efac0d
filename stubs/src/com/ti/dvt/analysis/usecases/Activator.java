/*
 * Stand-in for the activators of the analysis packages: when the stand-in bundle starts, it registers the
 * use-case script provider with the control engine (which loads its activities once it has started).
 */
package com.ti.dvt.analysis.usecases;

import com.ti.dvt.control.engine.core.ControlEngine;

import java.io.File;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The stand-in bundle's activator. It runs at launch, before the workbench window exists, and does
 * nothing but register the provider.
 */
public class Activator implements BundleActivator {
	private UseCaseProvider m_provider;

	public void start(BundleContext context) {
		String folder = context.getProperty("dvt.usecases"); //$NON-NLS-1$
		m_provider = new UseCaseProvider(folder != null ? new File(folder) : null);
		ControlEngine.get().addActivityProvider(m_provider);
	}

	/**
	 * Takes the provider out of the engine's providers; the activities it added stay.
	 */
	public void stop(BundleContext context) {
		ControlEngine engine = ControlEngine.get();
		synchronized (engine) {
			engine.m_activityProviders.remove(m_provider);
		}
	}
}
