/*
 * Stand-in for the DVT debugger adapter manager: there is no debugger here, so the current IDE reports the
 * cores named by the system property dvt.cores (a comma list).
 */
package com.ti.dvt.ideadapter;

import java.util.ArrayList;

/**
 * Gives the IDE the analysis runs in.
 */
public class IDEAdapterManager {
	/** The system property naming the cores, e.g. "C66xx_0,C66xx_1". */
	public static final String CORES_PROPERTY = "dvt.cores"; //$NON-NLS-1$

	private static final IDE s_current = new IDE();

	public static IDE getCurrentIDE() {
		return s_current;
	}

	/**
	 * The debugger side of the IDE.
	 */
	public static class IDE {
		/**
		 * One IDECPU per core named in dvt.cores, in order; null when none is named.
		 */
		public IDECPU[] getCPUList() {
			ArrayList<IDECPU> cpus = new ArrayList<IDECPU>();
			for (String name : System.getProperty(CORES_PROPERTY, "").split(",")) { //$NON-NLS-1$ //$NON-NLS-2$
				if (!name.trim().isEmpty()) {
					cpus.add(new IDECPU(name.trim()));
				}
			}
			return cpus.isEmpty() ? null : cpus.toArray(new IDECPU[0]);
		}
	}
}
