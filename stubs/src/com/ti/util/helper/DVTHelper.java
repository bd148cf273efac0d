/*
 * Stand-in for the DVT utilities' platform helper: which operating system this is, from os.name.
 */
package com.ti.util.helper;

import java.util.Locale;

/**
 * Platform tests.
 */
public class DVTHelper {
	private static String osName() {
		return System.getProperty("os.name", "").toLowerCase(Locale.ROOT); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static boolean isLinux() {
		return osName().startsWith("linux"); //$NON-NLS-1$
	}

	public static boolean isMac() {
		return osName().startsWith("mac"); //$NON-NLS-1$
	}
}
