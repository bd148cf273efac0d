package com.ti.dvt.control.engine.types;

import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.control.engine.types.properties.IPropertiesProxy;

/**
 * Lets the user edit the debug server's properties in a property sheet.
 */
public class ConfigDebugServerProperty {
	private final IPropertiesProxy m_properties;

	/**
	 * The same proxy is kept and handed to the engine with this object by execute.
	 */
	public ConfigDebugServerProperty(IPropertiesProxy properties) {
		m_properties = properties;
	}

	public IPropertiesProxy getProperties() {
		return m_properties;
	}

	/** Shows the properties; returns when the sheet is closed. */
	public void execute() throws ControlEngine.ControlEngineException {
		ControlEngine.get().execute(this);
	}
}
