/*
 * Tests the projection of snapshots into rows of atom truth values, and the probabilistic
 * constraint graph inferred from such rows: the fault probability it gives an assignment, and how
 * an accepted or rejected answer changes a clone. graph() builds its ten rows by hand rather than
 * projecting snapshots.
 */
package edu.brivinia.afchecker.inferenceEngine;

import static org.junit.jupiter.api.Assertions.*;

import edu.brivinia.afchecker.data.EnvironmentData;
import edu.brivinia.afchecker.model.Atom;
import edu.brivinia.afchecker.model.ContextOperator;
import edu.brivinia.afchecker.model.ContextType;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class ProbabilisticConstraintTest {

	private Atom x=new Atom<Integer>((short)1,"x",ContextType.GPS_SPEED,ContextOperator.GREATER,5);
	private Atom y=new Atom<Boolean>((short)2,"y",ContextType.GPS_VALID,ContextOperator.EQUAL,true);
	/**
	 * Row columns follow this order: x first, then y.
	 */
	private ArrayList<Atom> atoms=new ArrayList<Atom>(List.of(x,y));

	/**
	 * x=T in 8 of 10 rows, y=T in 6 of them: only x=T -> y=T (0.75) and y=T -> x=T (1.0) pass
	 * the thresholds.
	 */
	private ProbabilisticConstraintGraph graph(){
		ArrayList<int[]> rows=new ArrayList<int[]>();
		for (int i=0;i<10;i++){
			// Rows 0 to 5 have both atoms true, rows 6 and 7 only x, and rows 8 and 9 neither.
			rows.add(new int[]{i<8?1:0,i<6?1:0});
		}
		return new ProbabilisticConstraintInferenceEngine(atoms,rows).infer();
	}

	@Test
	public void projectorKeepsEverySnapshotWithUnknownForAnAtomThatThrows(){
		// GREATER is no operator for GPS_VALID, so y throws on every snapshot
		Atom bad=new Atom<Boolean>((short)3,"bad",ContextType.GPS_VALID,ContextOperator.GREATER,true);
		ArrayList<EnvironmentData> data=new ArrayList<EnvironmentData>();
		for (double speed:new double[]{9.0,1.0}){
			EnvironmentData d=new EnvironmentData();
			d.setGPS_Speed(speed);
			d.setGPS_Valid(true);
			data.add(d);
		}
		// Each row has one value per atom in list order: 1 for true, 0 for false and -1 for
		// unknown. The throwing atom gets -1 and its snapshot is still kept.
		ArrayList<int[]> result=EnvironmentDataProjector.project(new ArrayList<Atom>(List.of(x,bad,y)),data);
		assertEquals(2,result.size());
		// Speed 9 is over 5, giving x=1; speed 1 gives 0 in the second row.
		assertArrayEquals(new int[]{1,-1,1},result.get(0));
		assertArrayEquals(new int[]{0,-1,1},result.get(1));
	}

	@Test
	public void probabilityOfFaultIsTheShareOfRelatedStrengthNotViolated(){
		ProbabilisticConstraintGraph g=graph();
		// x=1, y=0 breaks x=T -> y=T (0.75) but not y=T -> x=T (1.0), so 1.0 of the related
		// strength 1.75 is intact, giving ≈ 0.571.
		assertEquals(1-0.75/1.75,g.probabilityOfFault(atoms,new int[]{1,0}),1e-9);
		// With x false, no constraint is broken, so the whole related strength is intact.
		assertEquals(1.0,g.probabilityOfFault(atoms,new int[]{0,0}),1e-9);
		// an undecided atom skips every constraint it is in
		assertEquals(0.0,g.probabilityOfFault(atoms,new int[]{1,-1}),1e-9);
	}

	@Test
	public void answersAdjustTheViolatedConstraintsOfACloneAlone(){
		ProbabilisticConstraintGraph g=graph();
		// Each adjustment works on its own clone, and the last assertion shows g unchanged.
		ProbabilisticConstraintGraph accepted=g.clone();
		accepted.adjustConstraintProbability(atoms,new int[]{1,0},true);
		// the violated x=T -> y=T is dropped
		assertEquals(1.0,accepted.probabilityOfFault(atoms,new int[]{1,0}),1e-9);
		ProbabilisticConstraintGraph rejected=g.clone();
		// Rejection raises the broken constraint from 0.75 to 0.8, so 1.0 of 1.8 is intact.
		rejected.adjustConstraintProbability(atoms,new int[]{1,0},false);
		// and raised by 0.05 instead
		assertEquals(1-0.8/1.8,rejected.probabilityOfFault(atoms,new int[]{1,0}),1e-9);
		assertEquals(1-0.75/1.75,g.probabilityOfFault(atoms,new int[]{1,0}),1e-9);
	}
}
