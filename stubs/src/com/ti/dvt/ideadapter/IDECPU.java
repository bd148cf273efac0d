/*
 * Stand-in for the DVT debugger adapter's CPU: one core of the debugged target, by name.
 */
package com.ti.dvt.ideadapter;

/**
 * A core the debugger reports.
 */
public class IDECPU {
	private final String m_cpu;

	public IDECPU(String cpu) {
		m_cpu = cpu;
	}

	public String getCPU() {
		return m_cpu;
	}

	@Override
	public String toString() {
		return m_cpu;
	}
}
