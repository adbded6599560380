/*
 * Mines pairwise rules from a table of atom truth values, one int[] per snapshot with 1 for true,
 * 0 for false and -1 for undecided. For each ordered pair of distinct atoms and each of the four
 * value pairs, infer keeps a rule when the left value's support exceeds the support threshold and
 * its conditional confidence exceeds the confidence threshold. The rules then go to
 * ProbabilisticConstraintGraph.constructGraph. Both thresholds are static, so every engine shares
 * them and the graph reads the confidence one; set them before infer and before scoring.
 */
package edu.brivinia.afchecker.inferenceEngine;

import edu.brivinia.afchecker.model.Atom;

import java.util.ArrayList;

public class ProbabilisticConstraintInferenceEngine {

	private ArrayList<Atom> atomList;
	/**
	 * Each row is indexed like atomList, position i holding the value of atomList.get(i).
	 */
	private ArrayList<int[]> atomAssignments;
	private static double supportThreshold = 0.25;
	private static double confidenceThreshold = 0.5;

	public ProbabilisticConstraintInferenceEngine(ArrayList<Atom> atomList,
			ArrayList<int[]> atomAssignments) {
		this.atomList = atomList;
		this.atomAssignments = atomAssignments;
	}

	// /////////////////////////////////////////////////////////////
	// Access points of the inference engine
	// /////////////////////////////////////////////////////////////
	public ProbabilisticConstraintGraph infer() {
		ArrayList<ProbabilisticConstraint> constraints = new ArrayList<ProbabilisticConstraint>();
		for (Atom a : atomList) {
			// sup(a = T) > threshold
			for (Atom b : atomList) {
				// Reference comparison, so an atom is never paired with itself.
				if (a != b) {
					double supportA = support(a, 1);
					// Strict test: with the default 0.25, a support of exactly 0.25 yields no
					// rule.
					if (supportA > supportThreshold) {
						// sup(a = T, b = T)/sup(a = T) > confidenceT
						double supportAB = support(a, 1, b, 1);
						// The two supports use different bases: with 10 rows where a is decided
						// and 6 true, supportA is 0.6; if 8 rows have both decided and 4 are
						// (T,T), supportAB is 0.5 and confidence is about 0.83.
						double confidence = supportAB / supportA;
						if (confidence > confidenceThreshold) {
							// generate A - TTB
							ProbabilisticConstraint pc = new ProbabilisticConstraint();
							pc.setLeftAtom(a);
							pc.setLeftAtomValue(true);
							pc.setRightAtom(b);
							pc.setRightAtomValue(true);
							pc.setProbability(confidence);
							constraints.add(pc);
						}
					}
				}
			}
			for (Atom b : atomList) {
				if (a != b) {
					// sup(a = T) > threshold
					double supportA = support(a, 1);
					if (supportA > supportThreshold) {
						// sup(a = T, b = F)/sup(a = T) > confidenceT
						double supportAB = support(a, 1, b, 0);
						double confidence = supportAB / supportA;
						if (confidence > confidenceThreshold) {
							// generate A - TFB
							ProbabilisticConstraint pc = new ProbabilisticConstraint();
							pc.setLeftAtom(a);
							pc.setLeftAtomValue(true);
							pc.setRightAtom(b);
							pc.setRightAtomValue(false);
							pc.setProbability(confidence);
							constraints.add(pc);
						}
					}
				}
			}
			for (Atom b : atomList) {
				if (a != b) {
					// sup(a = F) > threshold
					double supportA = support(a, 0);
					if (supportA > supportThreshold) {
						// sup(a = F, b = T)/sup(a = F) > confidenceT
						double supportAB = support(a, 0, b, 1);
						double confidence = supportAB / supportA;
						if (confidence > confidenceThreshold) {
							// generate A - FTB
							ProbabilisticConstraint pc = new ProbabilisticConstraint();
							pc.setLeftAtom(a);
							pc.setLeftAtomValue(false);
							pc.setRightAtom(b);
							pc.setRightAtomValue(true);
							pc.setProbability(confidence);
							constraints.add(pc);
						}
					}
				}
			}
			for (Atom b : atomList) {
				if (a != b) {
					// sup(a = F) > threshold
					double supportA = support(a, 0);
					if (supportA > supportThreshold) {
						// sup(a = F, b = F)/sup(a = F) > confidenceT
						double supportAB = support(a, 0, b, 0);
						double confidence = supportAB / supportA;
						if (confidence > confidenceThreshold) {
							// generate A - FFB
							ProbabilisticConstraint pc = new ProbabilisticConstraint();
							pc.setLeftAtom(a);
							pc.setLeftAtomValue(false);
							pc.setRightAtom(b);
							pc.setRightAtomValue(false);
							pc.setProbability(confidence);
							constraints.add(pc);
						}
					}
				}
			}
		}
		// Each kept rule lands in its value pair's table at [left index][right index].
		return ProbabilisticConstraintGraph.constructGraph(atomList,
				constraints);
	}

	public static void setSupportThreshold(double threshold) {
		// Zero or negative values are ignored and the old threshold stays.
		if (threshold > 0)
			supportThreshold = threshold;
	}

	public static void setConfidenceThreshold(double threshold) {
		// Unlike the support threshold, zero is accepted; only negatives are ignored.
		if (threshold >= 0)
			confidenceThreshold = threshold;
	}

	public static double getConfidenceThreshold() {
		return confidenceThreshold;
	}

	// /////////////////////////////////////////////////////////////
	// Internal helpers
	// /////////////////////////////////////////////////////////////
	private double support(Atom a, int assignment) {
		// Fraction of rows where a is decided that hold the given value, e.g. values 1, 0, -1, 1
		// give 2/3 for 1; with no decided rows it returns 0.
		int count = 0;
		int base = 0;
		int index = atomList.indexOf(a);
		for (int[] a1 : atomAssignments) {
			if (a1[index] == assignment)
				count++;
			if (a1[index] != -1)
				base++;
		}
		if (base != 0)
			return (count * 1.0) / base;
		else
			return 0;
	}

	private double support(Atom latom, int lassignment, Atom ratom,
			int rassignment) {
		// Here the base counts only rows where both atoms are decided.
		int count = 0;
		int base = 0;
		int lindex = atomList.indexOf(latom);
		int rindex = atomList.indexOf(ratom);
		for (int[] a1 : atomAssignments) {
			if ((a1[lindex] == lassignment) && (a1[rindex] == rassignment))
				count++;
			if (a1[lindex] != -1 && a1[rindex] != -1)
				base++;
		}
		if (base != 0)
			return (count * 1.0) / base;
		else
			return 0;
	}
}
