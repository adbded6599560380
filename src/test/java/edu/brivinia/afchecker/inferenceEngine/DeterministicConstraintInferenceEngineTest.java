/*
 * Checks which truth-value pairs the deterministic constraint inference engine leaves possible for
 * two atoms over the same kind of reading: boolean, location, numeric, time and device or network
 * name targets. Each case runs infer on a list of just the two atoms and renders the one
 * constraint found as a string of allowed pairs, or an empty string when infer finds none.
 */
package edu.brivinia.afchecker.inferenceEngine;

import static org.junit.jupiter.api.Assertions.*;

import edu.brivinia.afchecker.data.GPSCoordinate;
import edu.brivinia.afchecker.data.Time;
import edu.brivinia.afchecker.model.Atom;
import edu.brivinia.afchecker.model.ContextOperator;
import edu.brivinia.afchecker.model.ContextType;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class DeterministicConstraintInferenceEngineTest {

	/**
	 * Every atom gets id 1 and name "a"; the cases differ only in type, operator and target.
	 */
	private static Atom atom(short type,short op,Object target){
		return new Atom<Object>((short)1,"a",type,op,target);
	}

	/** The combinations of (l, r) left possible, as "FF FT TF TT"; "" when infer finds none. */
	private static String possible(Atom l,Atom r){
		ArrayList<DeterministicConstraint> found=new DeterministicConstraintInferenceEngine(new ArrayList<Atom>(List.of(l,r))).infer();
		if (found.isEmpty()){
			return "";
		}
		// Two atoms should yield at most one constraint; a second one fails the test.
		assertEquals(1,found.size());
		StringBuilder sb=new StringBuilder();
		// Pairs come out in the order FF FT TF TT with the left atom's letter first, so "FF TF TT"
		// means only left false with right true is ruled out.
		for (boolean a:new boolean[]{false,true}){
			for (boolean b:new boolean[]{false,true}){
				if (found.get(0).isCombinationPossible(a,b)){
					sb.append(a?'T':'F').append(b?'T':'F').append(' ');
				}
			}
		}
		return sb.toString().trim();
	}

	@Test
	public void booleanTargetsOfOneReadingExcludeEachOther(){
		Atom on=atom(ContextType.GPS_VALID,ContextOperator.EQUAL,true);
		// Two equality tests on the same boolean reading are exact complements, so exactly one
		// holds.
		assertEquals("FT TF",possible(on,atom(ContextType.GPS_VALID,ContextOperator.EQUAL,false)));
		assertEquals("FT TF",possible(on,atom(ContextType.GPS_VALID,ContextOperator.NOT_EQUAL,true)));
		// atoms of different types are never related
		assertEquals("",possible(on,atom(ContextType.GPS_SPEED,ContextOperator.GREATER,5)));
	}

	@Test
	public void locationsCountAsOnePlaceWithinThePrecision(){
		// about 56 m apart
		Atom atA=atom(ContextType.GPS_LOCATION,ContextOperator.EQUAL,new GPSCoordinate(22.3000,114.2));
		// 0.0005 degrees of latitude is about 6371000 × 0.0005 × π/180 ≈ 55.6 m, between the two
		// precisions tried below.
		Atom atB=atom(ContextType.GPS_LOCATION,ContextOperator.EQUAL,new GPSCoordinate(22.3005,114.2));
		DeterministicConstraintInferenceEngine engine=new DeterministicConstraintInferenceEngine(new ArrayList<Atom>());
		double precision=GPSCoordinate.getGPSPrecision();
		// The shared GPSCoordinate precision is saved and restored in finally, so the values set
		// here do not reach other tests that read it.
		try {
			engine.setGPSPrecision(10);
			// At 10 m the points are two places: being at both is impossible, but being at neither
			// is allowed.
			assertEquals("FF FT TF",possible(atA,atB));
			engine.setGPSPrecision(100);
			// At 100 m they count as one place, so both atoms hold or neither does.
			assertEquals("FF TT",possible(atA,atB));
			assertEquals("FT TF",possible(atA,atom(ContextType.GPS_LOCATION,ContextOperator.NOT_EQUAL,new GPSCoordinate(22.3005,114.2))));
		} finally {
			GPSCoordinate.setGPSPrecision(precision);
		}
	}

	@Test
	public void numericBoundsOfOneReadingRuleOutCombinations(){
		// Speed over 20 implies speed over 5, so only the FT pair is ruled out.
		assertEquals("FF TF TT",possible(atom(ContextType.GPS_SPEED,ContextOperator.GREATER,5),atom(ContextType.GPS_SPEED,ContextOperator.GREATER,20)));
		// A count can't be both over 3 and under 2, yet a count of 2 or 3 makes both false.
		assertEquals("FF FT TF",possible(atom(ContextType.BT_COUNT,ContextOperator.GREATER,3),atom(ContextType.BT_COUNT,ContextOperator.SMALLER,2)));
		assertEquals("FT TF",possible(atom(ContextType.BATTERY_LEVEL,ContextOperator.GREATER_EQUAL,50),atom(ContextType.BATTERY_LEVEL,ContextOperator.SMALLER,50)));
		// Both can't hold at once, and at noon neither holds.
		assertEquals("FF FT TF",possible(atom(ContextType.TIME,ContextOperator.GREATER,new Time(22,0)),atom(ContextType.TIME,ContextOperator.SMALLER_EQUAL,new Time(6,0))));
		// a count target that is not whole is not modelled
		assertEquals("",possible(atom(ContextType.BT_COUNT,ContextOperator.GREATER,3.0),atom(ContextType.BT_COUNT,ContextOperator.SMALLER,2)));
	}

	@Test
	public void deviceAndNetworkNamesRelateOnlyWhenTheSame(){
		Atom car=atom(ContextType.BT,ContextOperator.EQUAL,"Car");
		assertEquals("FT TF",possible(car,atom(ContextType.BT,ContextOperator.NOT_EQUAL,"Car")));
		// Two identical name tests always agree.
		assertEquals("FF TT",possible(car,atom(ContextType.BT,ContextOperator.EQUAL,"Car")));
		// Different names are unrelated because both devices may be in the list at once.
		assertEquals("",possible(car,atom(ContextType.BT,ContextOperator.EQUAL,"Headset")));
		assertEquals("FT TF",possible(atom(ContextType.WIFI_ID,ContextOperator.NOT_EQUAL,"Home"),atom(ContextType.WIFI_ID,ContextOperator.EQUAL,"Home")));
	}
}
