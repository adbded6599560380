// Stand-in for Choco 2's API (not served by Maven Central): it builds the model and hands the
// solving on to choco-solver 4 (org.choco-solver:choco-solver). Only the members this project
// calls are here.
package choco.kernel.model;

import choco.kernel.model.constraints.Constraint;

import java.util.ArrayList;

public interface Model {

	public void addConstraint(Constraint c);

	public ArrayList<Constraint> getConstraints();
}
