package edu.brivinia.afchecker.inferenceEngine;

import edu.brivinia.afchecker.model.Atom;

public class DeterministicConstraint extends Constraint {

	// table is used to indicate the possibility of the combination (a, b) - FF,
	// TF, FT, TT
	// true - possible; false - impossible
	private boolean[][] possibility;

	/**
	 * Starts with all four combinations allowed, so a constraint restricts nothing until a
	 * combination is disabled.
	 */
	public DeterministicConstraint(Atom la, Atom ra) {
		super.setLeftAtom(la);
		super.setRightAtom(ra);
		possibility = new boolean[2][2];
		possibility[0][0] = true;
		possibility[0][1] = true;
		possibility[1][0] = true;
		possibility[1][1] = true;
	}

	/**
	 * Exactly one branch matches any (a, b); row index is a, column index is b, with false as 0
	 * and true as 1.
	 */
	public void enableCombination(boolean a, boolean b) {
		if (!a && !b) // FF
			possibility[0][0] = true;
		if (!a && b) // FT
			possibility[0][1] = true;
		if (a && !b) // TF
			possibility[1][0] = true;
		if (a && b) // TT
			possibility[1][1] = true;
	}

	public void disableCombination(boolean a, boolean b) {
		if (!a && !b) // FF
			possibility[0][0] = false;
		if (!a && b) // FT
			possibility[0][1] = false;
		if (a && !b) // TF
			possibility[1][0] = false;
		if (a && b) // TT
			possibility[1][1] = false;
	}

	// Check if for the combination given (a, b), the combination is allowed
	// from the constraint
	public boolean isCombinationPossible(boolean a, boolean b) {
		if (!a && !b) // FF
			return possibility[0][0];
		if (!a && b) // FT
			return possibility[0][1];
		if (a && !b) // TF
			return possibility[1][0];
		if (a && b) // TT
			return possibility[1][1];
		// Never reached, since the four cases cover every boolean pair.
		return true;
	}
}
