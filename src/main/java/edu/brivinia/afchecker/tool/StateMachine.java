package edu.brivinia.afchecker.tool;

import edu.brivinia.afchecker.model.Atom;
import edu.brivinia.afchecker.model.Rule;
import edu.brivinia.afchecker.model.State;

import java.util.ArrayList;

/**
 * The caller's description of the app: its states, atoms and rules. The state matrices are kept
 * in state-list order.
 */
public class StateMachine {

	private ArrayList<State> stateList;
	private ArrayList<Atom> atomList;
	private ArrayList<Rule> ruleList;
	private ArrayList<StateMatrix> stateMatrixList;

	/**
	 * The lists are kept by reference, so later changes by the caller are seen here.
	 */
	public StateMachine(ArrayList<State> stateList, ArrayList<Atom> atomList, ArrayList<Rule> ruleList){
		this.stateList=stateList;
		this.atomList=atomList;
		this.ruleList=ruleList;
	}

	public ArrayList<State> getStateList(){
		return stateList;
	}

	public ArrayList<Atom> getAtomList(){
		return atomList;
	}

	public ArrayList<Rule> getRuleList(){
		return ruleList;
	}

	public int indexOfAtom(Atom a){
		// Gives -1 for an atom not in the list.
		return atomList.indexOf(a);
	}

	/**
	 * The distinct concerned atoms of the rules leaving state s, in first-seen order.
	 */
	public ArrayList<Atom> getRelatedAtoms(State s){
		ArrayList<Atom> result=new ArrayList<Atom>();
		for (Rule r:ruleList){
			// Compares by identity, so only the same State object matches.
			if (r.getCurrentState()==s){
				for (Atom a:r.getConcernedAtoms()){
					if (!result.contains(a)){
						result.add(a);
					}
				}
			}
		}
		return result;
	}

	public void setStateMatrixList(ArrayList<StateMatrix> smList){
		this.stateMatrixList=smList;
	}

	public StateMatrix getStateMatrix(State s){
		// setStateMatrixList must be called first; a state not in the list gives index -1 and get
		// throws.
		return stateMatrixList.get(stateList.indexOf(s));
	}
}
