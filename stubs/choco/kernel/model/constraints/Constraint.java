// Stand-in for Choco 2's API (not served by Maven Central): it builds the model and hands the
// solving on to choco-solver 4 (org.choco-solver:choco-solver). Only the members this project
// calls are here.
package choco.kernel.model.constraints;

import choco.kernel.model.variables.integer.IntegerVariable;

/**
 * "variable operator value", with one of the operators =, !=, <, <=, > and >= that choco-solver
 * 4's arithm takes.
 */
public class Constraint {

	private IntegerVariable variable;
	private String operator;
	private int value;

	public Constraint(IntegerVariable variable, String operator, int value) {
		this.variable = variable;
		this.operator = operator;
		this.value = value;
	}

	public IntegerVariable getVariable() {
		return variable;
	}

	public String getOperator() {
		return operator;
	}

	public int getValue() {
		return value;
	}
}
