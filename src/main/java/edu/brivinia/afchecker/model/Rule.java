/*
 * A Rule is a transition from currentState to newState, guarded by a Predicate and carrying a
 * priority and an Action. isSatisfied takes an atom list with a parallel assignment array, such as
 * the list from getConcernedAtoms, and delegates to the predicate.
 */
package edu.brivinia.afchecker.model;

import java.util.ArrayList;

public class Rule {

	private short ruleNo;
	private String ruleName;
	private State currentState;
	private Predicate predicate;
	private State newState;
	private byte priority;
	private Action action;
	
	public Rule(short no, String name, State current, Predicate p, 
			State next, byte priority, Action act){
		this.ruleNo = no;
		this.ruleName = name;
		this.currentState = current;
		this.predicate = p;
		this.newState = next;
		this.priority = priority;
		this.action = act;
	}
	
	public short getNo() {
		return ruleNo;
	}
	public void setNo(short no) {
		this.ruleNo = no;
	}
	public String getName() {
		return ruleName;
	}
	public void setName(String name) {
		this.ruleName = name;
	}
	public State getCurrentState() {
		return currentState;
	}
	public void setCurrentState(State state) {
		this.currentState = state;
	}
	public State getNewState() {
		return newState;
	}
	public void setNewState(State state) {
		this.newState = state;
	}
	
	public Predicate getPredicate(){
		return predicate;
	}
	
	public void setPredicate(Predicate p){
		this.predicate = p;
	}
	
	/**
	 * Collects distinct atoms in order of first appearance, clause by clause. For example, clauses
	 * (a and b) and (b and c) give [a, b, c]; contains matches the same instance only.
	 */
	public ArrayList<Atom> getConcernedAtoms(){
		ArrayList<Atom> result = new ArrayList<Atom>();
		for(Clause c : predicate.getClauseList()){
			for(Atom a : c.getAtomList()){
				if(!result.contains(a))
					result.add(a);
			}
		}
		
		return result;
	}
	
	public int isSatisfied(ArrayList<Atom> atomList, int[] assignment){
		return predicate.isSatisfied(atomList, assignment);
	}
	
	/**
	 * Maps true to TRUE and false to FALSE, so listed atoms never become UNKNOWN; atoms not in the
	 * list keep their earlier assignment.
	 */
	public int isSatisfied(ArrayList<Atom> atomList, boolean[] assignment){
		int[] intList = new int[assignment.length];
		for(int i = 0; i < intList.length; i++){
			if(assignment[i])
				intList[i] = BoolValue.TRUE;
			else
				intList[i] = BoolValue.FALSE;
		}
		return isSatisfied(atomList, intList);
	}

	public byte getPriority() {
		return priority;
	}

	public void setPriority(byte priority) {
		this.priority = priority;
	}
		
	
}
