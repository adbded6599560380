/*
 * Finds, for each pair of context atoms with the same type code, which of the four true/false
 * assignments of the pair cannot hold together, and returns them as DeterministicConstraint
 * objects. infer walks the pairs, inferConstraint tries the four assignments, and
 * combinationInfeasible hands each one to a checker chosen by the type code. The Boolean, speed,
 * count, time and battery checkers build a fresh Choco model per call with one shared integer
 * variable, post each atom or its complement, and call the pair infeasible when solve() returns
 * Boolean.FALSE. The coordinate and name checkers decide directly, by distance against the GPS
 * precision or by string equality. Apart from the atom list, the only shared state is the
 * precision held by GPSCoordinate, which setGPSPrecision changes, so it should be set before infer
 * runs.
 */
package edu.brivinia.afchecker.inferenceEngine;

import choco.Choco;
import choco.cp.model.CPModel;
import choco.cp.solver.CPSolver;
import choco.kernel.model.Model;
import choco.kernel.model.variables.integer.IntegerVariable;

import edu.brivinia.afchecker.data.GPSCoordinate;
import edu.brivinia.afchecker.data.Time;
import edu.brivinia.afchecker.model.Atom;
import edu.brivinia.afchecker.model.ContextOperator;
import edu.brivinia.afchecker.model.ContextType;

import java.util.ArrayList;

/**
 * Each checker creates its own model and solver, so the result for one pair or assignment never
 * carries over into another.
 */
public class DeterministicConstraintInferenceEngine {

	/**
	 * Index order decides the roles in a pair: the atom with the lower index is always the left
	 * one.
	 */
	private ArrayList<Atom> atomList;

	/**
	 * Constructor
	 * 
	 * @param atoms the {@link Atom}s to examine
	 * 
	 * @see DeterministicConstraint
	 */
	public DeterministicConstraintInferenceEngine(ArrayList<Atom> atoms){
		// The reference is kept without a copy, so atoms the caller adds to or removes from the
		// list before calling infer are seen by it.
		this.atomList = atoms;
	}

	/**
	 *  For each pair of atoms <code>(latom, ratom)</code>, detects infeasible combinations of the atoms' targets and 
	 *  operators and concludes the implications.
	 *  
	 * @return an arraylist of {@link DeterministicConstraint}
	 */
	public ArrayList<DeterministicConstraint> infer(){
		// The result is empty when fewer than two atoms are given, or when no same-typed pair has
		// an infeasible assignment.
		ArrayList<DeterministicConstraint> constraints = new ArrayList<DeterministicConstraint>();

		// detect constraints among each pair of atoms
		for(int i = 0; i < this.atomList.size(); i++){
			// j starts after i, so each unordered pair is checked once and no atom is paired with
			// itself; 4 atoms give 6 pairs, each with four assignment checks.
			for(int j = i+1; j < this.atomList.size(); j++){
				DeterministicConstraint dc = inferConstraint(atomList.get(i), atomList.get(j));
				// Pairs of different types, and pairs with every assignment feasible, come back as
				// null and are left out.
				if (dc != null) {
					constraints.add(dc);
				}
			}
		}

		return constraints;
	}

	/***
	 * Examines the implications among <code>latom</code> and <code>ratom</code>
	 * @param latom left atom
	 * @param ratom right atom
	 * @return the constraint with its infeasible combinations disabled, or null if every combination is feasible
	 */
	private DeterministicConstraint inferConstraint(Atom latom, Atom ratom){
		// The constraint is created only on the first infeasible assignment, so a pair with none
		// returns null rather than an empty constraint.
		DeterministicConstraint dc = null;
		// examine different combinations
		if(latom.getType() == ratom.getType()){
			// Each of the four truth assignments of (latom, ratom) is tested on its own, and
			// several may be disabled on the same constraint; atoms with different type codes skip
			// all four.
			if(combinationInfeasible(latom, ratom, false, false)){
				if (dc == null){
					dc = new DeterministicConstraint(latom, ratom);
				}
				dc.disableCombination(false, false);
			}
			if(combinationInfeasible(latom, ratom, false, true)){
				if (dc == null){
					dc = new DeterministicConstraint(latom, ratom);
				}
				dc.disableCombination(false, true);
			}
			if(combinationInfeasible(latom, ratom, true, false)){
				if (dc == null){
					dc = new DeterministicConstraint(latom, ratom);
				}
				dc.disableCombination(true, false);
			}
			if(combinationInfeasible(latom, ratom, true, true)){
				if (dc == null){
					dc = new DeterministicConstraint(latom, ratom);
				}
				dc.disableCombination(true, true);
			}
		}

		// Null here means the types differ or no assignment was found infeasible.
		return dc;
	}

	/***
	 * Examines the infeasibility of the current latom and ratom combination, dispatching on the atom type
	 * @param latom left atom
	 * @param ratom right atom
	 * @return true if the combination is infeasible;
	 * 		   false otherwise
	 */
	private boolean combinationInfeasible(Atom latom, Atom ratom, boolean leftAtomValue, boolean rightAtomValue) {
		// BT and WIFI_ID share the name checker. Unknown type codes report every combination
		// feasible.
		switch (latom.getType()) {
		case ContextType.GPS_VALID:
			return combinationInfeasibleGPS_Valid(latom, ratom, leftAtomValue, rightAtomValue);

		case ContextType.GPS_LOCATION:
			return combinationInfeasibleGPS_Coordinate(latom, ratom, leftAtomValue, rightAtomValue);

		case ContextType.GPS_SPEED:
			return combinationInfeasibleGPS_Speed(latom, ratom, leftAtomValue, rightAtomValue);

		case ContextType.BT: 
			return combinationInfeasibleBT_WiFi(latom, ratom, leftAtomValue, rightAtomValue);

		case ContextType.BT_COUNT:
			return combinationInfeasibleBT_Count(latom, ratom, leftAtomValue, rightAtomValue);

		case ContextType.TIME:
			return combinationInfeasibleTime(latom, ratom, leftAtomValue, rightAtomValue);

		case ContextType.WIFI_ID:
			return combinationInfeasibleBT_WiFi(latom, ratom, leftAtomValue, rightAtomValue);

		case ContextType.BATTERY_LEVEL:
			return combinationInfeasibleBattery_Level(latom, ratom, leftAtomValue, rightAtomValue);
		}

		// Dispatch reads only latom's type, which is safe because inferConstraint calls this only
		// when both atoms share that type.
		return false;
	}

	/**
	 * Checks the combinations of <code>GPS_Valid</code> with each other
	 * 
	 * @param latom an atom
	 * @param ratom an atom
	 * 
	 * @return true if combination is infeasible; 
	 * 		   false if combination is feasible
	 */
	private boolean combinationInfeasibleGPS_Valid(Atom latom, Atom ratom,
			boolean leftAtomValue, boolean rightAtomValue) {

		// getClass is called before any type check, so a null target throws NullPointerException
		// here instead of reaching the Boolean test below.
		Class ltype = latom.getTarget().getClass();
		Class rtype = ratom.getTarget().getClass();
		short lop = latom.getOperator();
		short rop = ratom.getOperator();

		// The fresh model and solver keep this call's two constraints apart from any other call;
		// any solve() result other than Boolean.FALSE is treated as feasible.
		CPModel model = new CPModel();
		CPSolver solver = new CPSolver();
		solver.setTimeLimit(200);

		// Only Boolean targets with EQUAL or NOT_EQUAL are modelled; any other pairing falls through
		// and is reported feasible.
		if (ltype.getName().equals("java.lang.Boolean") && rtype.getName().equals("java.lang.Boolean") 
				&&
				(lop == ContextOperator.EQUAL || lop == ContextOperator.NOT_EQUAL) &&
				(rop == ContextOperator.EQUAL || rop == ContextOperator.NOT_EQUAL))
		{
			// One 0/1 variable stands for the actual value, and both atoms constrain this same
			// variable, which is what lets them conflict.
			IntegerVariable boolVar = Choco.makeBooleanVar("var", "");

			/* Target is either true or false */
			int ltarget = ((Boolean) latom.getTarget()).booleanValue() ? 1 : 0;
			// Example: latom EQUAL true and ratom EQUAL false, both taken as true, post var = 1
			// and var = 0, which has no solution, so (true, true) is infeasible.
			int rtarget = ((Boolean) ratom.getTarget()).booleanValue() ? 1 : 0;

			//left atom false; right atom false;
			if (!leftAtomValue && !rightAtomValue) {

				// A false atom is posted as its opposite: a false EQUAL makes the variable differ
				// from the target and a false NOT_EQUAL makes it equal; every checker below reads
				// the atom values the same way.
				if(lop == ContextOperator.EQUAL){
					((Model) model).addConstraint(Choco.neq(ltarget, boolVar));
				}else{
					((Model) model).addConstraint(Choco.eq(ltarget, boolVar));
				}

				if (rop == ContextOperator.EQUAL){
					((Model) model).addConstraint(Choco.neq(rtarget, boolVar));
				}else{
					((Model) model).addConstraint(Choco.eq(rtarget, boolVar));
				}

				// The four flag tests exclude each other, so only one block runs and the model
				// read here holds just these two constraints.
				solver.read((Model) model);
				if (solver.solve() == Boolean.FALSE){
					//no solution
					return true;
				}
			}

			//left atom false; right atom true;
			if(!leftAtomValue && rightAtomValue){
				// The left atom is false and the right is true, so only the left is inverted; e.g.
				// two EQUAL true targets post var != 1 and var = 1, which conflict.
				if(lop == ContextOperator.EQUAL){
					((Model) model).addConstraint(Choco.neq(ltarget, boolVar));
				}else{
					((Model) model).addConstraint(Choco.eq(ltarget, boolVar));
				}

				if (rop == ContextOperator.EQUAL){
					((Model) model).addConstraint(Choco.eq(rtarget, boolVar));
				}else{
					((Model) model).addConstraint(Choco.neq(rtarget, boolVar));
				}

				solver.read((Model) model);
				if (solver.solve() == Boolean.FALSE){
					//no solution
					return true;
				}
			}

			//left atom true; right atom false
			if(leftAtomValue && !rightAtomValue){
				if(lop == ContextOperator.EQUAL){
					((Model) model).addConstraint(Choco.eq(ltarget, boolVar));
				}else{
					((Model) model).addConstraint(Choco.neq(ltarget, boolVar));
				}
				if (rop == ContextOperator.EQUAL){
					((Model) model).addConstraint(Choco.neq(rtarget, boolVar));
				}else{
					((Model) model).addConstraint(Choco.eq(rtarget, boolVar));
				}

				solver.read((Model) model);
				if (solver.solve() == Boolean.FALSE){
					//no solution
					return true;
				}
			}

			//left atom true; right atom true
			if(leftAtomValue && rightAtomValue){
				if(lop == ContextOperator.EQUAL){
					((Model) model).addConstraint(Choco.eq(ltarget, boolVar));
				}else{
					((Model) model).addConstraint(Choco.neq(ltarget, boolVar));
				}
				if (rop == ContextOperator.EQUAL){
					((Model) model).addConstraint(Choco.eq(rtarget, boolVar));
				}else{
					((Model) model).addConstraint(Choco.neq(rtarget, boolVar));
				}

				solver.read((Model) model);
				if (solver.solve() == Boolean.FALSE){
					//no solution
					return true;
				}
			}
		}

		// Reached when the targets are not both Boolean, when an operator is neither EQUAL nor
		// NOT_EQUAL, or when the solver found a value.
		return false;
	}


	/**
	 * Checks the combinations of <code>GPS_Speed</code> with each other
	 * 
	 * @param latom an atom
	 * @param ratom an atom
	 * 
	 * @return true if combination is infeasible; 
	 * 		   false if combination is feasible
	 */
	private boolean combinationInfeasibleGPS_Speed(Atom latom, Atom ratom,
			boolean leftAtomValue, boolean rightAtomValue) {

		Object ltarget = latom.getTarget();
		Object rtarget = ratom.getTarget();
		short lop = latom.getOperator();
		short rop = ratom.getOperator();

		CPModel model = new CPModel();
		CPSolver solver = new CPSolver();
		solver.setTimeLimit(200);

		// Both targets must be boxed integer or floating types; anything else, including null or a
		// String, is reported feasible without solving.
		if (isValidTypeForSpeed(ltarget) && isValidTypeForSpeed(rtarget)) {
			// Targets are modelled in hundredths, so 12.3 and 12.7 stay apart as 1230 and 1270.
			int lvalue = (int) Math.round(((Number)ltarget).doubleValue() * 100);
			// Rounding to hundredths merges values closer than that: 7.001 and 7.004 become 700.1
			// and 700.4, and both round to 700.
			int rvalue = (int) Math.round(((Number)rtarget).doubleValue() * 100);
			// The domain is 0 to 100000 hundredths, that is 0 to 1000.00; a true EQUAL 1500 needs
			// 150000, which is outside the range, so such a target can make an assignment
			// infeasible by itself.
			IntegerVariable speed = Choco.makeIntVar("speed", 0, 100000 , "");

			// The flags record whether each operator matched a known case; an unknown code leaves
			// its flag false, and the solver is then skipped.
			boolean firstConstraintAdded = false;
			boolean secondConstraintAdded = false;

			// A true atom is posted with its own operator and a false one with the complement,
			// for example a false GREATER becomes <= against the target.
			switch (lop) {
			// Example: left GREATER 50 true posts speed > 5000 and right SMALLER 30 true posts
			// speed < 3000, which no value meets, so (true, true) is disabled; with the left false
			// it posts speed <= 5000 and the pair is feasible.
			case ContextOperator.EQUAL: 
				if (!leftAtomValue) {
					((Model) model).addConstraint(Choco.neq(lvalue, speed));
				}else{
					((Model) model).addConstraint(Choco.eq(lvalue, speed));
				}
				firstConstraintAdded = true;
				break;
			case ContextOperator.NOT_EQUAL:
				if (!leftAtomValue) {
					((Model) model).addConstraint(Choco.eq(lvalue, speed));
				}else{
					((Model) model).addConstraint(Choco.neq(lvalue, speed));
				}
				firstConstraintAdded = true;
				break;
			case ContextOperator.GREATER:
				if (!leftAtomValue) {
					((Model) model).addConstraint(Choco.leq(speed, lvalue));
				}else{
					((Model) model).addConstraint(Choco.gt(speed, lvalue));
				}
				firstConstraintAdded = true;
				break;
			case ContextOperator.GREATER_EQUAL:
				if (!leftAtomValue) {
					((Model) model).addConstraint(Choco.lt(speed, lvalue));
				}else{
					((Model) model).addConstraint(Choco.geq(speed, lvalue));
				}
				firstConstraintAdded = true;
				break;
			case ContextOperator.SMALLER:
				if (!leftAtomValue) {
					((Model) model).addConstraint(Choco.geq(speed, lvalue));
				}else{
					((Model) model).addConstraint(Choco.lt(speed, lvalue));
				}	
				firstConstraintAdded = true;
				break;
			case ContextOperator.SMALLER_EQUAL:
				if (!leftAtomValue) {
					((Model) model).addConstraint(Choco.gt(speed, lvalue));
				}else{
					((Model) model).addConstraint(Choco.leq(speed, lvalue));
				}
				firstConstraintAdded = true;
				break;
			default:
			}

			// The right atom constrains the same speed variable with the same operator table,
			// using rvalue and rightAtomValue.
			switch (rop) {
			case ContextOperator.EQUAL: 
				if (!rightAtomValue) {
					((Model) model).addConstraint(Choco.neq(rvalue, speed));
				}else{
					((Model) model).addConstraint(Choco.eq(rvalue, speed));
				}
				secondConstraintAdded = true;
				break;
			case ContextOperator.NOT_EQUAL:
				if (!rightAtomValue) {
					((Model) model).addConstraint(Choco.eq(rvalue, speed));
				}else{
					((Model) model).addConstraint(Choco.neq(rvalue, speed));
				}
				secondConstraintAdded = true;
				break;
			case ContextOperator.GREATER:
				if (!rightAtomValue) {
					((Model) model).addConstraint(Choco.leq(speed, rvalue));
				}else{
					((Model) model).addConstraint(Choco.gt(speed, rvalue));
				}
				secondConstraintAdded = true;
				break;
			case ContextOperator.GREATER_EQUAL:
				if (!rightAtomValue) {
					((Model) model).addConstraint(Choco.lt(speed, rvalue));
				}else{
					((Model) model).addConstraint(Choco.geq(speed, rvalue));
				}
				secondConstraintAdded = true;
				break;
			case ContextOperator.SMALLER:
				if (!rightAtomValue) {
					((Model) model).addConstraint(Choco.geq(speed, rvalue));
				}else{
					((Model) model).addConstraint(Choco.lt(speed, rvalue));
				}	
				secondConstraintAdded = true;
				break;
			case ContextOperator.SMALLER_EQUAL:
				if (!rightAtomValue) {
					((Model) model).addConstraint(Choco.gt(speed, rvalue));
				}else{
					((Model) model).addConstraint(Choco.leq(speed, rvalue));
				}
				secondConstraintAdded = true;
				break;
			default:
			}

			// Both atoms must have added a constraint; otherwise the assignment is reported
			// feasible without solving.
			if (firstConstraintAdded && secondConstraintAdded) {
				solver.read ((Model) model);
				if (solver.solve() == Boolean.FALSE){
					//no solution
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Checks the combinations of <code>GPS_Coordinate</code> with each other
	 * 
	 * @param latom an atom
	 * @param ratom an atom
	 * 
	 * @return true if combination is infeasible; 
	 * 		   false if combination is feasible
	 */
	private boolean combinationInfeasibleGPS_Coordinate(Atom latom, Atom ratom,
			boolean leftAtomValue, boolean rightAtomValue) {
		Object ltarget = latom.getTarget();
		Object rtarget = ratom.getTarget();
		short lop = latom.getOperator();
		short rop = ratom.getOperator();

		// No solver is used for coordinates; a null or non-GPSCoordinate target fails instanceof,
		// and every assignment stays feasible.
		if (!(ltarget instanceof GPSCoordinate && rtarget instanceof GPSCoordinate)){
			return false;
		}

		// Only EQUAL and NOT_EQUAL have a meaning for coordinates; any other code leaves the pair
		// feasible.
		if(!(lop == ContextOperator.EQUAL || lop == ContextOperator.NOT_EQUAL) ||
				!(rop == ContextOperator.EQUAL || rop == ContextOperator.NOT_EQUAL)){ 
			return false;
		}

		GPSCoordinate loc1 = (GPSCoordinate) latom.getTarget(); 
		GPSCoordinate loc2 = (GPSCoordinate) ratom.getTarget();

		//left atom false; right atom false;
		if (!leftAtomValue && !rightAtomValue){

			// Two locations count as the same when dist is at most getGPSPrecision(); each case
			// asks whether one unknown position could meet both atoms under that rule. Two false
			// EQUAL atoms only say the position is away from both targets, which is always
			// possible.
			if(lop == ContextOperator.EQUAL && rop == ContextOperator.EQUAL){
				return false;
			}
			if (lop == ContextOperator.EQUAL && rop == ContextOperator.NOT_EQUAL) {
				// A false EQUAL means away from loc1 and a false NOT_EQUAL means at loc2; if the
				// targets are within precision, being at loc2 counts as being at loc1, so the pair
				// conflicts.
				if (GPSCoordinate.dist(loc1, loc2) <= GPSCoordinate.getGPSPrecision())
					return true;
			}
			if (lop == ContextOperator.NOT_EQUAL && rop == ContextOperator.EQUAL) {
				if (GPSCoordinate.dist(loc1, loc2) <= GPSCoordinate.getGPSPrecision())
					return true;
			}
			if (lop == ContextOperator.NOT_EQUAL && rop == ContextOperator.NOT_EQUAL) {
				// Two false NOT_EQUAL atoms place the position at both targets, which fails only
				// when they are farther apart than the precision.
				if (GPSCoordinate.dist(loc1, loc2) > GPSCoordinate.getGPSPrecision())
					return true;
			}
		}

		//left atom false; right atom true;
		if (!leftAtomValue && rightAtomValue){

			if(lop == ContextOperator.EQUAL && rop == ContextOperator.EQUAL){	
				// A false EQUAL at loc1 and a true EQUAL at loc2 conflict when the two targets
				// count as the same place.
				if (GPSCoordinate.dist(loc1, loc2) <= GPSCoordinate.getGPSPrecision())
					return true;
			}
			if (lop == ContextOperator.EQUAL && rop == ContextOperator.NOT_EQUAL) {
				return false;
			}
			if (lop == ContextOperator.NOT_EQUAL && rop == ContextOperator.EQUAL) {
				// Here the position must be at loc1 and also at loc2, so targets farther apart
				// than the precision conflict.
				if (GPSCoordinate.dist(loc1, loc2) > GPSCoordinate.getGPSPrecision())
					return true;
			}
			if (lop == ContextOperator.NOT_EQUAL && rop == ContextOperator.NOT_EQUAL) {
				if (GPSCoordinate.dist(loc1, loc2) <= GPSCoordinate.getGPSPrecision())
					return true;
			}
		}

		//left atom true; right atom false
		if (leftAtomValue && !rightAtomValue){

			if(lop == ContextOperator.EQUAL && rop == ContextOperator.EQUAL){	
				if (GPSCoordinate.dist(loc1, loc2) <= GPSCoordinate.getGPSPrecision())
					return true;
			}
			if (lop == ContextOperator.EQUAL && rop == ContextOperator.NOT_EQUAL) {
				if (GPSCoordinate.dist(loc1, loc2) > GPSCoordinate.getGPSPrecision())
					return true;
			}
			if (lop == ContextOperator.NOT_EQUAL && rop == ContextOperator.EQUAL) {
				return false;
			}
			if (lop == ContextOperator.NOT_EQUAL && rop == ContextOperator.NOT_EQUAL) {
				if (GPSCoordinate.dist(loc1, loc2) <= GPSCoordinate.getGPSPrecision())
					return true;
			}
		}

		//left atom true; right atom true
		if (leftAtomValue && rightAtomValue){

			if(lop == ContextOperator.EQUAL && rop == ContextOperator.EQUAL){	
				// Example: with precision 10 and targets 30 apart, two true EQUAL atoms take the >
				// branch and disable (true, true); at 8 apart the pair stays feasible.
				if (GPSCoordinate.dist(loc1, loc2) > GPSCoordinate.getGPSPrecision())
					return true;
			}
			if (lop == ContextOperator.EQUAL && rop == ContextOperator.NOT_EQUAL) {
				if (GPSCoordinate.dist(loc1, loc2) <= GPSCoordinate.getGPSPrecision())
					return true;
			}
			if (lop == ContextOperator.NOT_EQUAL && rop == ContextOperator.EQUAL) {
				if (GPSCoordinate.dist(loc1, loc2) <= GPSCoordinate.getGPSPrecision())
					return true;
			}
			if (lop == ContextOperator.NOT_EQUAL && rop == ContextOperator.NOT_EQUAL) {
				return false;
			}
		}

		// Also reached when a case matched but its distance test did not hold.
		return false;
	}

	/**
	 * Checks the combinations of <code>BT_Name / WiFi_Name</code> with each other
	 * 
	 * @param latom an atom
	 * @param ratom an atom
	 * 
	 * @return true if combination is infeasible; 
	 * 		   false if combination is feasible
	 */
	private boolean combinationInfeasibleBT_WiFi (Atom latom, Atom ratom, 
			boolean leftAtomValue, boolean rightAtomValue){
		Object ltarget = latom.getTarget();
		Object rtarget = ratom.getTarget();
		short lop = latom.getOperator();
		short rop = ratom.getOperator();

		// Null or non-String targets fail instanceof and are reported feasible.
		if (!(ltarget instanceof String && rtarget instanceof String)){
			return false;
		}

		String lvalue = (String) ltarget;
		String rvalue = (String) rtarget;

		// Ordering operators have no meaning for names, so any code other than EQUAL or NOT_EQUAL
		// leaves the pair feasible.
		if(!(lop == ContextOperator.EQUAL || lop == ContextOperator.NOT_EQUAL) ||
				!(rop == ContextOperator.EQUAL || rop == ContextOperator.NOT_EQUAL)){
			return false;
		}

		//left atom false; right atom false; -----------------------------------------------------------------------
		if (!leftAtomValue && !rightAtomValue){

			// Every infeasible result below needs lvalue.equals(rvalue), an exact, case-sensitive
			// match; different names never conflict, not even two true EQUAL atoms.
			if(lop == ContextOperator.NOT_EQUAL && rop == ContextOperator.NOT_EQUAL){
				return false;
			}
			if (lop == ContextOperator.NOT_EQUAL && rop == ContextOperator.EQUAL) {
				// With the same name and opposite operators, both false, one atom requires a match
				// and the other forbids it; this holds in either operator order.
				if (lvalue.equals(rvalue))
					return true;
				else
					return false;
			}
			if (lop == ContextOperator.EQUAL && rop == ContextOperator.NOT_EQUAL) {
				if (lvalue.equals(rvalue))
					return true;
				else
					return false;
			}
			if (lop == ContextOperator.EQUAL && rop == ContextOperator.EQUAL) {
				return false;
			}
		}

		//left atom false; right atom true; --------------------------------------------------------------------
		if (!leftAtomValue && rightAtomValue){

			// A false NOT_EQUAL requires the name and a true NOT_EQUAL forbids it, so identical
			// names conflict.
			if(lop == ContextOperator.NOT_EQUAL && rop == ContextOperator.NOT_EQUAL){	
				if (lvalue.equals(rvalue))
					return true;
				else
					return false;
			}
			if (lop == ContextOperator.NOT_EQUAL && rop == ContextOperator.EQUAL) {
				return false;
			}
			if (lop == ContextOperator.EQUAL && rop == ContextOperator.NOT_EQUAL) {
				return false;
			}
			if (lop == ContextOperator.EQUAL && rop == ContextOperator.EQUAL) {
				if (lvalue.equals(rvalue))
					return true;
				else
					return false;
			}
		}

		//left atom true; right atom false; ------------------------------------------------------------------------
		if (leftAtomValue && !rightAtomValue){

			if(lop == ContextOperator.NOT_EQUAL && rop == ContextOperator.NOT_EQUAL){	
				if (lvalue.equals(rvalue))
					return true;
				else
					return false;
			}
			if (lop == ContextOperator.NOT_EQUAL && rop == ContextOperator.EQUAL) {
				return false;
			}
			if (lop == ContextOperator.EQUAL && rop == ContextOperator.NOT_EQUAL) {
				return false;
			}
			if (lop == ContextOperator.EQUAL && rop == ContextOperator.EQUAL) {
				if (lvalue.equals(rvalue))
					return true;
				else
					return false;
			}
		}

		//left atom true; right atom true; -------------------------------------------------------------------------
		if (leftAtomValue && rightAtomValue){

			if(lop == ContextOperator.NOT_EQUAL && rop == ContextOperator.NOT_EQUAL){	
				return false;
			}
			if (lop == ContextOperator.NOT_EQUAL && rop == ContextOperator.EQUAL) {
				// Both true with opposite operators on one name conflict directly, e.g. EQUAL "x"
				// with NOT_EQUAL "x".
				if (lvalue.equals(rvalue))
					return true;
				else
					return false;
			}
			if (lop == ContextOperator.EQUAL && rop == ContextOperator.NOT_EQUAL) {
				if (lvalue.equals(rvalue))
					return true;
				else
					return false;
			}
			if (lop == ContextOperator.EQUAL && rop == ContextOperator.EQUAL) {
				return false;
			}
		}


		return false;
	}

	/**
	 * Checks the combinations of <code>BT_Count</code> with each other
	 * 
	 * @param latom an atom
	 * @param ratom an atom
	 * 
	 * @return true if combination is infeasible; 
	 * 		   false if combination is feasible
	 */
	private boolean combinationInfeasibleBT_Count(Atom latom, Atom ratom,
			boolean leftAtomValue, boolean rightAtomValue) {
		Object ltarget = latom.getTarget();
		Object rtarget = ratom.getTarget();
		short lop = latom.getOperator();
		short rop = ratom.getOperator();

		CPModel model = new CPModel();
		CPSolver solver = new CPSolver();
		solver.setTimeLimit(200);

		// Only whole-number boxed types pass isValidCount; a floating target such as 3.5 is not
		// modelled and leaves the pair feasible.
		if (isValidCount(ltarget) && isValidCount(rtarget)) {
			int lvalue = ((Number)ltarget).intValue();
			int rvalue = ((Number)rtarget).intValue();
			// The domain is 0 to 128, so a true SMALLER 0 or GREATER 128 has no value in range.
			IntegerVariable count = Choco.makeIntVar("BT_Count", 0, 128 , "");

			boolean firstConstraintAdded = false;
			boolean secondConstraintAdded = false;

			// Example: left EQUAL 5 true posts count = 5 and right GREATER 10 true posts count >
			// 10, so (true, true) is infeasible; (true, false) posts count <= 10 and is feasible.
			switch (lop) {
			case ContextOperator.EQUAL: 
				if (!leftAtomValue) {
					((Model) model).addConstraint(Choco.neq(lvalue, count));
				}else{
					((Model) model).addConstraint(Choco.eq(lvalue, count));
				}
				firstConstraintAdded = true;
				break;
			case ContextOperator.NOT_EQUAL:
				if (!leftAtomValue) {
					((Model) model).addConstraint(Choco.eq(lvalue, count));
				}else{
					((Model) model).addConstraint(Choco.neq(lvalue, count));
				}
				firstConstraintAdded = true;
				break;
			case ContextOperator.GREATER:
				if (!leftAtomValue) {
					((Model) model).addConstraint(Choco.leq(count, lvalue));
				}else{
					((Model) model).addConstraint(Choco.gt(count, lvalue));
				}
				firstConstraintAdded = true;
				break;
			case ContextOperator.GREATER_EQUAL:
				if (!leftAtomValue) {
					((Model) model).addConstraint(Choco.lt(count, lvalue));
				}else{
					((Model) model).addConstraint(Choco.geq(count, lvalue));
				}
				firstConstraintAdded = true;
				break;
			case ContextOperator.SMALLER:
				if (!leftAtomValue) {
					((Model) model).addConstraint(Choco.geq(count, lvalue));
				}else{
					((Model) model).addConstraint(Choco.lt(count, lvalue));
				}	
				firstConstraintAdded = true;
				break;
			case ContextOperator.SMALLER_EQUAL:
				if (!leftAtomValue) {
					((Model) model).addConstraint(Choco.gt(count, lvalue));
				}else{
					((Model) model).addConstraint(Choco.leq(count, lvalue));
				}
				firstConstraintAdded = true;
				break;
			default:
			}

			switch (rop) {
			case ContextOperator.EQUAL: 
				if (!rightAtomValue) {
					((Model) model).addConstraint(Choco.neq(rvalue, count));
				}else{
					((Model) model).addConstraint(Choco.eq(rvalue, count));
				}
				secondConstraintAdded = true;
				break;
			case ContextOperator.NOT_EQUAL:
				if (!rightAtomValue) {
					((Model) model).addConstraint(Choco.eq(rvalue, count));
				}else{
					((Model) model).addConstraint(Choco.neq(rvalue, count));
				}
				secondConstraintAdded = true;
				break;
			case ContextOperator.GREATER:
				if (!rightAtomValue) {
					((Model) model).addConstraint(Choco.leq(count, rvalue));
				}else{
					((Model) model).addConstraint(Choco.gt(count, rvalue));
				}
				secondConstraintAdded = true;
				break;
			case ContextOperator.GREATER_EQUAL:
				if (!rightAtomValue) {
					((Model) model).addConstraint(Choco.lt(count, rvalue));
				}else{
					((Model) model).addConstraint(Choco.geq(count, rvalue));
				}
				secondConstraintAdded = true;
				break;
			case ContextOperator.SMALLER:
				if (!rightAtomValue) {
					((Model) model).addConstraint(Choco.geq(count, rvalue));
				}else{
					((Model) model).addConstraint(Choco.lt(count, rvalue));
				}	
				secondConstraintAdded = true;
				break;
			case ContextOperator.SMALLER_EQUAL:
				if (!rightAtomValue) {
					((Model) model).addConstraint(Choco.gt(count, rvalue));
				}else{
					((Model) model).addConstraint(Choco.leq(count, rvalue));
				}
				secondConstraintAdded = true;
				break;
			default:
			}

			// As in the speed checker, an unknown operator on either side skips solving and leaves
			// the pair feasible.
			if (firstConstraintAdded && secondConstraintAdded) {
				solver.read ((Model) model);
				if (solver.solve() == Boolean.FALSE){
					//no solution
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Checks the combinations of <code>Time</code> with each other
	 * 
	 * @param latom an atom
	 * @param ratom an atom
	 * 
	 * @return true if combination is infeasible; 
	 * 		   false if combination is feasible
	 */
	private boolean combinationInfeasibleTime(Atom latom, Atom ratom,
			boolean leftAtomValue, boolean rightAtomValue) {

		Object ltarget = latom.getTarget();
		Object rtarget = ratom.getTarget();
		short lop = latom.getOperator();
		short rop = ratom.getOperator();

		CPModel model = new CPModel();
		CPSolver solver = new CPSolver();
		solver.setTimeLimit(200);

		// Both targets must be Time; otherwise, including null, every assignment is feasible.
		if (ltarget instanceof Time && rtarget instanceof Time) {
			// Ordering operators compare these minute offsets directly, as plain integers.
			int lvalue = ((Time) ltarget).convertToMinuteOffset();
			int rvalue = ((Time) rtarget).convertToMinuteOffset();
			// minute offset within a day
			IntegerVariable time = Choco.makeIntVar("time in minutes", 0, 1439, "");

			// The 0 to 1439 domain is a straight range with no wrap, so a true GREATER 1380
			// together with a true SMALLER 60 shares no value and is disabled.
			boolean firstConstraintAdded = false;
			boolean secondConstraintAdded = false;

			// Example: left GREATER 600 true posts time > 600 and right SMALLER_EQUAL 600 true
			// posts time <= 600, leaving no value, so (true, true) is disabled, while (true,
			// false) posts time > 600 and stays feasible.
			switch (lop) {
			case ContextOperator.EQUAL: 
				if (!leftAtomValue) {
					((Model) model).addConstraint(Choco.neq(lvalue, time));
				}else{
					((Model) model).addConstraint(Choco.eq(lvalue, time));
				}
				firstConstraintAdded = true;
				break;
			case ContextOperator.NOT_EQUAL:
				if (!leftAtomValue) {
					((Model) model).addConstraint(Choco.eq(lvalue, time));
				}else{
					((Model) model).addConstraint(Choco.neq(lvalue, time));
				}
				firstConstraintAdded = true;
				break;
			case ContextOperator.GREATER:
				if (!leftAtomValue) {
					((Model) model).addConstraint(Choco.leq(time, lvalue));
				}else{
					((Model) model).addConstraint(Choco.gt(time, lvalue));
				}
				firstConstraintAdded = true;
				break;
			case ContextOperator.GREATER_EQUAL:
				if (!leftAtomValue) {
					((Model) model).addConstraint(Choco.lt(time, lvalue));
				}else{
					((Model) model).addConstraint(Choco.geq(time, lvalue));
				}
				firstConstraintAdded = true;
				break;
			case ContextOperator.SMALLER:
				if (!leftAtomValue) {
					((Model) model).addConstraint(Choco.geq(time, lvalue));
				}else{
					((Model) model).addConstraint(Choco.lt(time, lvalue));
				}	
				firstConstraintAdded = true;
				break;
			case ContextOperator.SMALLER_EQUAL:
				if (!leftAtomValue) {
					((Model) model).addConstraint(Choco.gt(time, lvalue));
				}else{
					((Model) model).addConstraint(Choco.leq(time, lvalue));
				}
				firstConstraintAdded = true;
				break;
			default:
			}

			switch (rop) {
			case ContextOperator.EQUAL: 
				if (!rightAtomValue) {
					((Model) model).addConstraint(Choco.neq(rvalue, time));
				}else{
					((Model) model).addConstraint(Choco.eq(rvalue, time));
				}
				secondConstraintAdded = true;
				break;
			case ContextOperator.NOT_EQUAL:
				if (!rightAtomValue) {
					((Model) model).addConstraint(Choco.eq(rvalue, time));
				}else{
					((Model) model).addConstraint(Choco.neq(rvalue, time));
				}
				secondConstraintAdded = true;
				break;
			case ContextOperator.GREATER:
				if (!rightAtomValue) {
					((Model) model).addConstraint(Choco.leq(time, rvalue));
				}else{
					((Model) model).addConstraint(Choco.gt(time, rvalue));
				}
				secondConstraintAdded = true;
				break;
			case ContextOperator.GREATER_EQUAL:
				if (!rightAtomValue) {
					((Model) model).addConstraint(Choco.lt(time, rvalue));
				}else{
					((Model) model).addConstraint(Choco.geq(time, rvalue));
				}
				secondConstraintAdded = true;
				break;
			case ContextOperator.SMALLER:
				if (!rightAtomValue) {
					((Model) model).addConstraint(Choco.geq(time, rvalue));
				}else{
					((Model) model).addConstraint(Choco.lt(time, rvalue));
				}	
				secondConstraintAdded = true;
				break;
			case ContextOperator.SMALLER_EQUAL:
				if (!rightAtomValue) {
					((Model) model).addConstraint(Choco.gt(time, rvalue));
				}else{
					((Model) model).addConstraint(Choco.leq(time, rvalue));
				}
				secondConstraintAdded = true;
				break;
			default:
			}

			// Solving only when both sides posted a constraint keeps an unknown operator from
			// being judged on the other atom alone.
			if (firstConstraintAdded && secondConstraintAdded) {
				solver.read ((Model) model);
				if (solver.solve() == Boolean.FALSE){
					//no solution
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Checks whether an input is in the range of target value for GPS_Speed.
	 * 
	 * @param value only legal for values of the types <code>(int)short</code>, 
	 * 				<code>(int)byte</code>, <code>float</code>, <code>double</code>, 
	 * 				<code>long</code>, and <code>int</code>.
	 * 
	 * @return true if <code>value</code>'s type is legal; 
	 * 		   false otherwise
	 */
	private boolean isValidTypeForSpeed(Object value){
		// Accepting a type here only lets it be modelled; its value is rounded to hundredths
		// before solving.
		if (value instanceof Integer) 
			return true;
		else if (value instanceof Short) 
			return true;
		else if (value instanceof Byte) 
			return true;
		else if (value instanceof Float) 
			return true;
		else if (value instanceof Double) 
			return true;
		else if (value instanceof Long) 
			return true;
		else
			return false;
	}

	/**
	 * Integer, Short, Byte and Long pass for counts, and a Long is later narrowed with intValue;
	 * Float, Double and null return false, which leaves the pair feasible.
	 */
	private boolean isValidCount(Object value){
		if (value instanceof Integer)
			return true;
		else if (value instanceof Short)
			return true;
		else if (value instanceof Byte)
			return true;
		else if (value instanceof Long)
			return true;
		else
			return false;
	}

	/**
	 * Battery targets must be Integer, Short or Byte; unlike counts, a Long is not accepted, so a
	 * Long target leaves the pair feasible.
	 */
	private boolean isValidBatteryLevel(Object level){
		if (level instanceof Integer)
			return true;
		else if (level instanceof Short)
			return true;
		else if (level instanceof Byte)
			return true;
		else
			return false;
	}

	/**
	 * Builds a level variable from 0 to 100 and posts each atom, or its complement when false, by
	 * the same operator table as the other numeric checkers. It returns true only when solve()
	 * reports Boolean.FALSE; non-integral targets and unknown operators leave the pair feasible.
	 */
	private boolean combinationInfeasibleBattery_Level(Atom latom, Atom ratom,
			boolean leftAtomValue, boolean rightAtomValue) {
		Object ltarget = latom.getTarget();
		Object rtarget = ratom.getTarget();
		short lop = latom.getOperator();
		short rop = ratom.getOperator();

		CPModel model = new CPModel();
		CPSolver solver = new CPSolver();
		solver.setTimeLimit(200);

		if (isValidBatteryLevel(ltarget) && isValidBatteryLevel(rtarget)) {
			int lvalue = ((Number)ltarget).intValue();
			int rvalue = ((Number)rtarget).intValue();
			// Example at the domain edge: left SMALLER 100 false posts level >= 100, leaving only
			// 100, and right EQUAL 100 false posts level != 100, so (false, false) is infeasible.
			IntegerVariable level = Choco.makeIntVar("Battery_Level", 0, 100 , "");

			boolean firstConstraintAdded = false;
			boolean secondConstraintAdded = false;

			switch (lop) {
			case ContextOperator.EQUAL: 
				if (!leftAtomValue) {
					((Model) model).addConstraint(Choco.neq(lvalue, level));
				}else{
					((Model) model).addConstraint(Choco.eq(lvalue, level));
				}
				firstConstraintAdded = true;
				break;
			case ContextOperator.NOT_EQUAL:
				if (!leftAtomValue) {
					((Model) model).addConstraint(Choco.eq(lvalue, level));
				}else{
					((Model) model).addConstraint(Choco.neq(lvalue, level));
				}
				firstConstraintAdded = true;
				break;
			case ContextOperator.GREATER:
				if (!leftAtomValue) {
					((Model) model).addConstraint(Choco.leq(level, lvalue));
				}else{
					((Model) model).addConstraint(Choco.gt(level, lvalue));
				}
				firstConstraintAdded = true;
				break;
			case ContextOperator.GREATER_EQUAL:
				if (!leftAtomValue) {
					((Model) model).addConstraint(Choco.lt(level, lvalue));
				}else{
					((Model) model).addConstraint(Choco.geq(level, lvalue));
				}
				firstConstraintAdded = true;
				break;
			case ContextOperator.SMALLER:
				if (!leftAtomValue) {
					((Model) model).addConstraint(Choco.geq(level, lvalue));
				}else{
					((Model) model).addConstraint(Choco.lt(level, lvalue));
				}	
				firstConstraintAdded = true;
				break;
			case ContextOperator.SMALLER_EQUAL:
				if (!leftAtomValue) {
					((Model) model).addConstraint(Choco.gt(level, lvalue));
				}else{
					((Model) model).addConstraint(Choco.leq(level, lvalue));
				}
				firstConstraintAdded = true;
				break;
			default:
			}

			switch (rop) {
			case ContextOperator.EQUAL: 
				if (!rightAtomValue) {
					((Model) model).addConstraint(Choco.neq(rvalue, level));
				}else{
					((Model) model).addConstraint(Choco.eq(rvalue, level));
				}
				secondConstraintAdded = true;
				break;
			case ContextOperator.NOT_EQUAL:
				if (!rightAtomValue) {
					((Model) model).addConstraint(Choco.eq(rvalue, level));
				}else{
					((Model) model).addConstraint(Choco.neq(rvalue, level));
				}
				secondConstraintAdded = true;
				break;
			case ContextOperator.GREATER:
				if (!rightAtomValue) {
					((Model) model).addConstraint(Choco.leq(level, rvalue));
				}else{
					((Model) model).addConstraint(Choco.gt(level, rvalue));
				}
				secondConstraintAdded = true;
				break;
			case ContextOperator.GREATER_EQUAL:
				if (!rightAtomValue) {
					((Model) model).addConstraint(Choco.lt(level, rvalue));
				}else{
					((Model) model).addConstraint(Choco.geq(level, rvalue));
				}
				secondConstraintAdded = true;
				break;
			case ContextOperator.SMALLER:
				if (!rightAtomValue) {
					((Model) model).addConstraint(Choco.geq(level, rvalue));
				}else{
					((Model) model).addConstraint(Choco.lt(level, rvalue));
				}	
				secondConstraintAdded = true;
				break;
			case ContextOperator.SMALLER_EQUAL:
				if (!rightAtomValue) {
					((Model) model).addConstraint(Choco.gt(level, rvalue));
				}else{
					((Model) model).addConstraint(Choco.leq(level, rvalue));
				}
				secondConstraintAdded = true;
				break;
			default:
			}

			// Both flags must be set, so a pair where either operator is outside the six known
			// codes is never solved.
			if (firstConstraintAdded && secondConstraintAdded) {
				solver.read ((Model) model);
				if (solver.solve() == Boolean.FALSE){
					//no solution
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Sets the precision used when comparing GPS coordinates.
	 * 
	 * @param precision the GPS precision
	 */
	public void setGPSPrecision(double precision){
		// The value is set on the GPSCoordinate class rather than on this engine, so it is shared
		// with every other user of that class; it must be set before infer for the coordinate
		// checks to use it.
		GPSCoordinate.setGPSPrecision(precision);
	}

}
