/*
 * Stand-in for the DVT utilities' test-mode switch: on only when the system property dvt.testmode is "true".
 */
package com.ti.util.ui;

/**
 * Whether the UI runs under automated tests.
 */
public class InTestMode {
	public static boolean inTestMode() {
		return "true".equals(System.getProperty("dvt.testmode")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
