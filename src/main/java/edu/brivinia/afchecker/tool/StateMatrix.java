package edu.brivinia.afchecker.tool;

import edu.brivinia.afchecker.model.Rule;

import java.util.ArrayList;

/**
 * Rows of atom assignments of one state; ruleListList.get(i) holds the rules that fire on row i,
 * so both lists stay index-aligned.
 */
public class StateMatrix {

	private ArrayList<boolean[]> matrix;
	private ArrayList<ArrayList<Rule>> ruleListList;

	public StateMatrix(){
		matrix=new ArrayList<boolean[]>();
		ruleListList=new ArrayList<ArrayList<Rule>>();
	}

	/**
	 * Both getters return the live lists, so callers must append a row and its rule list together
	 * to keep indexes aligned.
	 */
	public ArrayList<boolean[]> getMatrix(){
		return matrix;
	}

	public ArrayList<ArrayList<Rule>> getRuleListList(){
		return ruleListList;
	}
}
