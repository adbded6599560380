/*
 * A Predicate is a disjunction of Clauses in three-valued logic. It is evaluated after writing a
 * given assignment into the atoms.
 */
package edu.brivinia.afchecker.model;

import java.util.ArrayList;

public class Predicate {

	private ArrayList<Clause> clauseList;
	
	public Predicate() {
		clauseList = new ArrayList<Clause>();
	}
	
	/**
	 * Duplicates are found by equals, which Clause does not override, so only the same instance is
	 * rejected.
	 */
	public boolean addClause(Clause c){
		if(clauseList.contains(c)){
			return false;
		} else{
			clauseList.add(c);
			return true;
		}
	}
	
	public ArrayList<Clause> getClauseList(){
		return clauseList;
	}
	
	/**
	 * assignment must have at least atomList.size() entries, in the same order as atomList. The
	 * values stay on the atoms after return. Any TRUE clause gives TRUE; if all clauses are FALSE,
	 * the result is FALSE, which includes the case of no clauses; otherwise it is UNKNOWN.
	 */
	public int isSatisfied(ArrayList<Atom> atomList, int[] assignment){
        for(int i = 0; i < atomList.size(); i++)
                atomList.get(i).assign(assignment[i]);
        
        int result = BoolValue.UNKNOWN;
        boolean allFalse = true;
        for(Clause c: clauseList ){
            if(c.isSatisfied() == BoolValue.TRUE){
                result = BoolValue.TRUE;
                return result;
            }
            // Recomputes the clause result; because atoms are unchanged since the check above,
            // this returns the same value.
            if(c.isSatisfied() == BoolValue.UNKNOWN){
                allFalse = false;
            }
        }
        
        if(allFalse)
                result = BoolValue.FALSE;
        else
                result = BoolValue.UNKNOWN;
        
        return result;
	}
	
}
