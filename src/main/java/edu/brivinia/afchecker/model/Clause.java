/*
 * A Clause is a conjunction of atoms, each with a polarity flag. It is judged from the atoms'
 * stored assignments.
 */
package edu.brivinia.afchecker.model;

import java.util.ArrayList;

public class Clause {

	private ArrayList<Atom> atomList;
	/**
	 * Runs parallel to atomList, where false marks a negated atom; add and remove change both
	 * lists at the same index to keep them aligned.
	 */
	private ArrayList<Boolean> formList; 
	
	public Clause() {
		atomList = new ArrayList<Atom>();
		formList = new ArrayList<Boolean>();
	}

	public boolean addAtom(Atom atom, boolean form) {
		atomList.add(atom);
		formList.add(form);
		return true;
	}

	public ArrayList<Atom> getAtomList() {
		return atomList;
	}

	/**
	 * Finds the first occurrence by equals, which Atom does not override, so only the same Atom
	 * instance matches.
	 */
	public boolean removeAtom(Atom atom) {
		int index = atomList.indexOf(atom);
		if (index >= 0) {
			atomList.remove(index);
			formList.remove(index);
			return true;
		} else
			return false;
	}

	/**
	 * Three-valued AND: the first FALSE literal returns FALSE at once, otherwise any UNKNOWN gives
	 * UNKNOWN, otherwise TRUE. An empty clause is TRUE.
	 */
	public int isSatisfied() {
		boolean allTrue = true;
		for (int i = 0; i < atomList.size(); i++) {
			Atom a = atomList.get(i);
			int value = a.getAssignment();
			// Negation swaps TRUE and FALSE but leaves UNKNOWN unchanged.
			if(!formList.get(i)){
				if(value == BoolValue.TRUE)
					value = BoolValue.FALSE;
				else if(value == BoolValue.FALSE)
					value = BoolValue.TRUE;
			}
			if (value == BoolValue.FALSE)
				return BoolValue.FALSE;

			if (value == BoolValue.UNKNOWN)
				allTrue = false;
		}
		if (allTrue)
			return BoolValue.TRUE;
		else
			return BoolValue.UNKNOWN;

	}
	
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append('(');
		for(int i = 0; i < atomList.size(); i++){
			if(!formList.get(i))
				sb.append("not ");
			sb.append(atomList.get(i).toString());
			if(i != atomList.size()-1){
				sb.append(" and ");
			}
		}
		sb.append(')');
		return sb.toString();
	}
}
