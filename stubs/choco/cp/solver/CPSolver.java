// Stand-in for Choco 2's API (not served by Maven Central): it builds the model and hands the
// solving on to choco-solver 4 (org.choco-solver:choco-solver). Only the members this project
// calls are here.
package choco.cp.solver;

import choco.kernel.model.Model;
import choco.kernel.model.constraints.Constraint;
import choco.kernel.model.variables.integer.IntegerVariable;

import org.chocosolver.solver.variables.IntVar;

import java.util.HashMap;

public class CPSolver {

	private org.chocosolver.solver.Model model = new org.chocosolver.solver.Model();
	private int timeLimit = 0;

	/**
	 * In milliseconds; 0 or less sets no limit.
	 */
	public void setTimeLimit(int timeLimit) {
		this.timeLimit = timeLimit;
	}

	/**
	 * Makes one choco-solver 4 IntVar per variable and posts one arithmetic constraint per
	 * constraint of the model.
	 */
	public void read(Model m) {
		HashMap<IntegerVariable, IntVar> vars = new HashMap<IntegerVariable, IntVar>();
		// Only constrained variables get an IntVar here; Choco 2 reads every variable of the
		// model.
		for (Constraint c : m.getConstraints()) {
			IntegerVariable v = c.getVariable();
			if (!vars.containsKey(v)) {
				vars.put(v, model.intVar(v.getName(), v.getLowB(), v.getUppB()));
			}
			model.arithm(vars.get(v), c.getOperator(), c.getValue()).post();
		}
	}

	/**
	 * TRUE when some value satisfies every constraint read, FALSE when none does, and null when
	 * the time limit stopped the search first.
	 */
	public Boolean solve() {
		if (timeLimit > 0) {
			model.getSolver().limitTime(timeLimit);
		}
		if (model.getSolver().solve()) {
			return Boolean.TRUE;
		}
		if (model.getSolver().isStopCriterionMet()) {
			return null;
		}
		return Boolean.FALSE;
	}
}
