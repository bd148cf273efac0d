package com.ti.dvt.control.gui.launches;

/**
 * Constant definitions for the Control Engine Launching interfaces.
 * 
 */
public interface IControlEngineConstants {

 	/**
 	 * Identifier for the Control Engine launch group (value
 	 * <code>"com.ti.dvt.control.gui.launches.launchGroup"</code>).
 	 *
 	 */
 	public static final String ID_EXTERNAL_TOOLS_LAUNCH_GROUP = "com.ti.dvt.control.gui.launches.launchGroup";

 	/**
 	 * Launch configuration attribute: the file name of the "DVT Analysis" tab (value
 	 * <code>"com.ti.dvt.control.gui.launches.ATTR_FILENAME"</code>).
 	 */
 	public static final String ATTR_FILENAME = "com.ti.dvt.control.gui.launches.ATTR_FILENAME";
 	
}
