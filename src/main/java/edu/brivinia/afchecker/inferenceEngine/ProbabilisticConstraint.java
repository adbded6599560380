/*
 * Adds to the atom pair an expected value for each side and a probability, defaulting to false,
 * false and 0.0.
 */
package edu.brivinia.afchecker.inferenceEngine;

public class ProbabilisticConstraint extends Constraint{
	
	private double probability = 0.0;
	private boolean lvalue = false;
	private boolean rvalue = false;
	
	public void setLeftAtomValue(boolean b){
		lvalue = b;
	}
	
	public boolean getLeftAtomValue(){
		return lvalue;
	}
	
	public void setRightAtomValue(boolean b){
		rvalue = b;
	}
	
	public boolean getRightAtomValue(){
		return rvalue;
	}
	
	public double getProbability(){
		return this.probability;
	}
	
	public void setProbability(double p){
		this.probability = p;
	}
	
	// Determine if the combination given (lvalue, rvalue) violates the constraint
	public boolean violate(boolean ltrialvalue, boolean rtrialvalue){
		// Only a left value equal to lvalue binds the rule, e.g. lvalue T, rvalue F: (T,T)
		// violates, (F,T) does not.
		if(ltrialvalue == lvalue){
			if(rtrialvalue != rvalue)
				return true;
		}
		return false;
	}

}
