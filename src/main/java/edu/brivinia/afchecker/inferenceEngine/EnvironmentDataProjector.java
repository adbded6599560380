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
		// A snapshot whose evaluation throws is logged and dropped, so the result can be shorter
		// than data and its indices may not match.
		ArrayList<int[]> result = new ArrayList<int[]>();
		for (EnvironmentData d : data) {
			try {
				// Each slot follows atomList order; -1 marks an atom that cannot be evaluated.
				int[] assignment = new int[atomList.size()];
				for (int i = 0; i < atomList.size(); i++) {
					assignment[i] = atomList.get(i).evaluate(d);
				}
				result.add(assignment);
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
		return result;
	}
}
