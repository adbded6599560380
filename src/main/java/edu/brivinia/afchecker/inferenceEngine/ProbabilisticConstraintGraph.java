package edu.brivinia.afchecker.inferenceEngine;

import edu.brivinia.afchecker.model.Atom;

import java.util.ArrayList;

public class ProbabilisticConstraintGraph {

	private ArrayList<Atom> atomList;
	private double[][] FFTable;
	private double[][] FTTable;
	private double[][] TFTable;
	private double[][] TTTable;
	private double increment = 0.05;

	private void setAtomList(ArrayList<Atom> atomList) {
		this.atomList = atomList;
	}

	private void setFFTable(double[][] table) {
		this.FFTable = table;
	}

	private void setFTTable(double[][] table) {
		this.FTTable = table;
	}

	private void setTFTable(double[][] table) {
		this.TFTable = table;
	}

	private void setTTTable(double[][] table) {
		this.TTTable = table;
	}

	private void setIncrement(double inc) {
		this.increment = inc;
	}

	/**
	 * Result is the fraction of related strength not violated, from 0.0 to 1.0, or 0.0 when no
	 * table entry reaches the threshold. Example: related 0.8 and 0.6 with only 0.6 violated gives
	 * 1 - 0.6 / 1.4, about 0.57. Assignment is indexed like alist and holds 0, 1 or -1.
	 */
	public double probabilityOfFault(ArrayList<Atom> alist, int[] assignment) {
		double probability = 0.0;
		double relateStrength = 0.0;
		double vioStrength = 0.0;
		double threshold = ProbabilisticConstraintInferenceEngine
				.getConfidenceThreshold();
		for (int i = 0; i < alist.size(); i++) {
			for (int j = 0; j < alist.size(); j++) {
				if (j != i) {
					// if any atom value is -1, i.e. undecided, then we skip
					// that constraint
					if (assignment[i] == -1 || assignment[j] == -1)
						continue;

					double ffvalue = FFTable[i][j];
					double ftvalue = FTTable[i][j];
					double tfvalue = TFTable[i][j];
					double ttvalue = TTTable[i][j];

					// This uses >= while adjustConstraintProbability uses >, so an entry exactly
					// at the threshold counts here but is never adjusted there.
					if (ffvalue >= threshold) {
						relateStrength = relateStrength + ffvalue;
						// if left atom is FALSE, then right atom should be
						// FALSE
						if (assignment[i] == 0 && assignment[j] != 0)
							vioStrength = vioStrength + ffvalue;
					}
					if (ftvalue >= threshold) {
						relateStrength = relateStrength + ftvalue;
						// if left atom is FALSE, then right atom should be TRUE
						if (assignment[i] == 0 && assignment[j] != 1)
							vioStrength = vioStrength + ftvalue;
					}
					if (tfvalue >= threshold) {
						relateStrength = relateStrength + tfvalue;
						// if left atom is TRUE, then right atom should be FALSE
						if (assignment[i] == 1 && assignment[j] != 0)
							vioStrength = vioStrength + tfvalue;
					}
					if (ttvalue >= threshold) {
						relateStrength = relateStrength + ttvalue;
						// if left atom is TRUE, then right atom should be true
						if (assignment[i] == 1 && assignment[j] != 1)
							vioStrength = vioStrength + ttvalue;
					}
				}
			}
		}
		// Prevents division by zero when no constraint applies to this assignment.
		if (relateStrength != 0.0) {
			probability = 1 - (vioStrength / relateStrength);
		}
		return probability;
	}

	public static ProbabilisticConstraintGraph constructGraph(
			ArrayList<Atom> alist, ArrayList<ProbabilisticConstraint> constraints) {
		int size = alist.size();
		double[][] fftable = new double[size][size];
		double[][] fttable = new double[size][size];
		double[][] tftable = new double[size][size];
		double[][] tttable = new double[size][size];

		for (int i = 0; i < size; i++)
			for (int j = 0; j < size; j++) {
				fftable[i][j] = 0.0;
				fttable[i][j] = 0.0;
				tftable[i][j] = 0.0;
				tttable[i][j] = 0.0;
			}

		// Each atom must be in alist, or indexOf returns -1 and indexing the table throws; a later
		// constraint for the same pair and values overwrites an earlier one.
		for (ProbabilisticConstraint c : constraints) {
			int index1 = alist.indexOf(c.getLeftAtom());
			int index2 = alist.indexOf(c.getRightAtom());
			boolean lvalue = c.getLeftAtomValue();
			boolean rvalue = c.getRightAtomValue();
			if (!lvalue && !rvalue)
				fftable[index1][index2] = c.getProbability();
			else if (!lvalue && rvalue)
				fttable[index1][index2] = c.getProbability();
			else if (lvalue && !rvalue)
				tftable[index1][index2] = c.getProbability();
			else
				tttable[index1][index2] = c.getProbability();
		}

		ProbabilisticConstraintGraph pcg = new ProbabilisticConstraintGraph();
		pcg.setAtomList(alist);
		pcg.setFFTable(fftable);
		pcg.setFTTable(fttable);
		pcg.setTFTable(tftable);
		pcg.setTTTable(tttable);
		return pcg;
	}

	/**
	 * Only violated entries change: an accepted assignment drops the entry to 0, which removes it
	 * for good, since 0 is never above a non-negative threshold. A rejected one raises it by
	 * increment, capped so it never passes 1.0.
	 */
	public void adjustConstraintProbability(ArrayList<Atom> alist,
			int[] assignment, boolean accepted) {
		double threshold = ProbabilisticConstraintInferenceEngine
				.getConfidenceThreshold();
		for (int i = 0; i < alist.size(); i++) {
			for (int j = 0; j < alist.size(); j++) {
				if (j != i) {
					// if any atom value is -1, i.e. undecided, then we skip
					// that constraint
					if (assignment[i] == -1 || assignment[j] == -1)
						continue;

					if (this.FFTable[i][j] > threshold) {
						if (assignment[i] == 0 && assignment[j] != 0) {
							// we adjust the value to make the constraint
							// stronger when it impose the faulty data to be
							// captured by FMS
							// i.e., if the constraint is not satisfied by the
							// data
							if (accepted) {
								// FMS also capture the data, constraint should
								// be weaken
								this.FFTable[i][j] = 0;
							} else {
								// With 0.05 steps a value such as 0.98 stays put rather than being
								// clipped to 1.0.
								if (this.FFTable[i][j] + increment <= 1.0)
									this.FFTable[i][j] = this.FFTable[i][j]
											+ increment;
							}
						}
					}

					if (this.FTTable[i][j] > threshold) {
						// We adjust the value to make the constraint stronger
						// when it impose the faulty data to be captured by FMS
						if (assignment[i] == 0 && assignment[j] != 1) {
							// FMS also capture the data, constraint should be
							// weakened
							if (accepted) {
								this.FTTable[i][j] = 0;
							} else {
								if (this.FTTable[i][j] + increment <= 1.0)
									this.FTTable[i][j] = this.FTTable[i][j]
											+ increment;
							}
						}
					}

					if (this.TFTable[i][j] > threshold) {
						// We adjust the value to make the constraint stronger
						// when it impose the faulty data to be captured by FMS
						if (assignment[i] == 1 && assignment[j] != 0) {
							// FMS also capture the data, constraint should be
							// weakened
							if (accepted) {
								this.TFTable[i][j] = 0;
							} else {
								if (this.TFTable[i][j] + increment <= 1.0)
									this.TFTable[i][j] = this.TFTable[i][j]
											+ increment;
							}
						}
					}

					if (this.TTTable[i][j] > threshold) {
						// We adjust the value to make the constraint stronger
						// when it impose the faulty data to be captured by FMS
						if (assignment[i] == 1 && assignment[j] != 1) {
							// FMS also capture the data, constraint should be
							// weakened
							if (accepted) {
								this.TTTable[i][j] = 0;
							} else {
								if (this.TTTable[i][j] + increment <= 1.0)
									this.TTTable[i][j] = this.TTTable[i][j]
											+ increment;
							}
						}
					}
				}

			}
		}
	}

	// clone method - make a deep copy of the ProbabilisticConstraintGraph
	@Override
	public ProbabilisticConstraintGraph clone() {
		ProbabilisticConstraintGraph pcg = new ProbabilisticConstraintGraph();
		pcg.setAtomList(this.atomList);

		int size = this.atomList.size();
		double[][] fftable = new double[size][size];
		double[][] fttable = new double[size][size];
		double[][] tftable = new double[size][size];
		double[][] tttable = new double[size][size];

		for (int i = 0; i < size; i++)
			for (int j = 0; j < size; j++) {
				fftable[i][j] = this.FFTable[i][j];
				fttable[i][j] = this.FTTable[i][j];
				tftable[i][j] = this.TFTable[i][j];
				tttable[i][j] = this.TTTable[i][j];
			}

		pcg.setFFTable(fftable);
		pcg.setFTTable(fttable);
		pcg.setTFTable(tftable);
		pcg.setTTTable(tttable);
		return pcg;
	}

}
