// Stand-in for Choco 2's API (not served by Maven Central): it builds the model and hands the
// solving on to choco-solver 4 (org.choco-solver:choco-solver). Only the members this project
// calls are here.
package choco;

import choco.kernel.model.constraints.Constraint;
import choco.kernel.model.variables.integer.IntegerVariable;

public class Choco {

	/**
	 * The options are accepted and ignored.
	 */
	public static IntegerVariable makeBooleanVar(String name, String... options) {
		return new IntegerVariable(name, 0, 1);
	}

	public static IntegerVariable makeIntVar(String name, int lowB, int uppB, String... options) {
		return new IntegerVariable(name, lowB, uppB);
	}

	public static Constraint eq(int value, IntegerVariable var) {
		return new Constraint(var, "=", value);
	}

	public static Constraint neq(int value, IntegerVariable var) {
		return new Constraint(var, "!=", value);
	}

	public static Constraint leq(IntegerVariable var, int value) {
		return new Constraint(var, "<=", value);
	}

	public static Constraint lt(IntegerVariable var, int value) {
		return new Constraint(var, "<", value);
	}

	public static Constraint geq(IntegerVariable var, int value) {
		return new Constraint(var, ">=", value);
	}

	public static Constraint gt(IntegerVariable var, int value) {
		return new Constraint(var, ">", value);
	}
}
