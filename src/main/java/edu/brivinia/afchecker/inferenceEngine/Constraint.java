/*
 * Holds the pair of atoms, left and right, that a constraint relates; both stay null until set.
 */
package edu.brivinia.afchecker.inferenceEngine;

import edu.brivinia.afchecker.model.Atom;

public class Constraint {

	private Atom latom;
	private Atom ratom;

	public void setLeftAtom(Atom a) {
		latom = a;
	}

	public Atom getLeftAtom() {
		return latom;
	}

	public void setRightAtom(Atom a) {
		ratom = a;
	}

	public Atom getRightAtom() {
		return ratom;
	}
}
