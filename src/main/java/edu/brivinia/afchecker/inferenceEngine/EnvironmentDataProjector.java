package edu.brivinia.afchecker.inferenceEngine;

import edu.brivinia.afchecker.data.EnvironmentData;
import edu.brivinia.afchecker.model.Atom;

import java.util.ArrayList;

public class EnvironmentDataProjector {

	// Projector will ignore the atoms that cannot be evaluated from an
	// environment data, thus producing the ArrayList<int[]> with same length
	// but some array indices contain values of -1
	public static ArrayList<int[]> project(ArrayList<Atom> atomList,
			ArrayList<EnvironmentData> data) {
		// An atom whose evaluation throws is logged and gets -1 in that snapshot alone.
		ArrayList<int[]> result = new ArrayList<int[]>();
		for (EnvironmentData d : data) {
			// Each slot follows atomList order; -1 marks an atom that cannot be evaluated.
			int[] assignment = new int[atomList.size()];
			for (int i = 0; i < atomList.size(); i++) {
				try {
					assignment[i] = atomList.get(i).evaluate(d);
				} catch (Exception e) {
					assignment[i] = -1;
					e.printStackTrace(System.err);
				}
			}
			result.add(assignment);
		}
		return result;
	}
}
