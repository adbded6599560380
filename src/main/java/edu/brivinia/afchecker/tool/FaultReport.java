package edu.brivinia.afchecker.tool;

import edu.brivinia.afchecker.model.State;

/**
 * One fault found by the Verifier. The fault type takes the codes used there: 1 undeterministic
 * adaptation, 2 dead predicate, 3 dead state, 4 adaptation race, 5 unreachable state.
 */
public class FaultReport {

	/**
	 * Index 0 is empty so codes 1 to 5 index directly; any other type makes toString throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final String[] FAULT_NAMES={"","undeterministic adaptation","dead predicate","dead state","adaptation race","unreachable state"};

	private int faultType;
	private State state;
	// Indexed like the state machine's atom list; -1 marks an atom not related to the fault
	private int[] atomAssignments;
	private String atomIndex;
	private String faultMessage;
	private double probability;

	public void setFaultType(int type){
		this.faultType=type;
	}

	public void setState(State s){
		this.state=s;
	}

	/**
	 * The array is stored as passed, so later changes by the caller show in the report.
	 */
	public void setAtomAssignments(int[] assignments){
		this.atomAssignments=assignments;
	}

	public int[] getAtomAssignments(){
		return atomAssignments;
	}

	public void setAtomIndex(String index){
		this.atomIndex=index;
	}

	public void setFaultMessage(String message){
		this.faultMessage=message;
	}

	public void setProbability(double p){
		this.probability=p;
	}

	public double getProbability(){
		return probability;
	}

	public String toString(){
		StringBuilder sb=new StringBuilder();
		// The state must be set before toString, or it throws NullPointerException.
		sb.append(FAULT_NAMES[faultType]+" in state "+state.getName()+"\n");
		if (atomAssignments!=null){
			sb.append("atoms: "+atomIndex+"\n");
			sb.append("assignment: ");
			for (int value:atomAssignments){
				sb.append(value+" ");
			}
			sb.append("\n");
		}
		// A message never set appends "null".
		sb.append(faultMessage);
		// only the faults with an assignment are ranked
		if (atomAssignments!=null){
			sb.append("\nprobability "+probability);
		}
		return sb.toString();
	}
}
