// Stand-in for Choco 2's API (not served by Maven Central): it builds the model and hands the
// solving on to choco-solver 4 (org.choco-solver:choco-solver). Only the members this project
// calls are here.
package choco.cp.model;

import choco.kernel.model.Model;
import choco.kernel.model.constraints.Constraint;

import java.util.ArrayList;

/**
 * Collects the constraints; their variables join the model with them.
 */
public class CPModel implements Model {

	private ArrayList<Constraint> constraints = new ArrayList<Constraint>();

	public void addConstraint(Constraint c) {
		constraints.add(c);
	}

	public ArrayList<Constraint> getConstraints() {
		return constraints;
	}
}
