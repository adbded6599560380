// Stand-in for Choco 2's API (not served by Maven Central): it builds the model and hands the
// solving on to choco-solver 4 (org.choco-solver:choco-solver). Only the members this project
// calls are here.
package choco.kernel.model.variables.integer;

/**
 * An integer variable of the model with its domain [lowB, uppB]; CPSolver.read turns each one
 * into a choco-solver 4 IntVar.
 */
public class IntegerVariable {

	private String name;
	private int lowB;
	private int uppB;

	public IntegerVariable(String name, int lowB, int uppB) {
		this.name = name;
		this.lowB = lowB;
		this.uppB = uppB;
	}

	public String getName() {
		return name;
	}

	public int getLowB() {
		return lowB;
	}

	public int getUppB() {
		return uppB;
	}
}
