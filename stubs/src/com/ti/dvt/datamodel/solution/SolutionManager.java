/*
 * Stand-in for the DVT data model's solution manager: the data-model solutions that exist, by index.
 */
package com.ti.dvt.datamodel.solution;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The data model's singleton list of solutions.
 */
public class SolutionManager {
	private static final SolutionManager s_default = new SolutionManager();

	private final CopyOnWriteArrayList<Solution> m_solutions = new CopyOnWriteArrayList<Solution>();

	public static SolutionManager getDefault() {
		return s_default;
	}

	public void addSolution(Solution solution) {
		m_solutions.addIfAbsent(solution);
	}

	public void removeSolution(Solution solution) {
		m_solutions.remove(solution);
	}

	public int getNumSolution() {
		return m_solutions.size();
	}

	public Solution getSolution(int index) {
		return m_solutions.get(index);
	}
}
