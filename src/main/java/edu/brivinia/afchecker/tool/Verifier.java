/*
 * Checks a state machine, whose rules move it between states, for adaptation faults. For each
 * state it tries every truth assignment of the machine's atoms and records which highest-priority
 * rules fire under each one. verify first infers deterministic constraints between atoms. It then
 * builds one state matrix per state with explore, stores the matrices on the state machine, and
 * runs the enabled detectors over them: undeterminism, dead predicates and states, adaptation
 * races found by recursive search, and unreachable states. Faults that carry an atom assignment go
 * to a rankable list and the rest to an unrankable list. With enough environment data, an inferred
 * probabilistic constraint graph gives each rankable fault a probability, and faults are sorted by
 * it or, in interactive mode, shown one at a time with each answer fed back into the graph.
 */
package edu.brivinia.afchecker.tool;

import edu.brivinia.afchecker.data.EnvironmentData;
import edu.brivinia.afchecker.inferenceEngine.DeterministicConstraint;
import edu.brivinia.afchecker.inferenceEngine.DeterministicConstraintInferenceEngine;
import edu.brivinia.afchecker.inferenceEngine.EnvironmentDataProjector;
import edu.brivinia.afchecker.inferenceEngine.ProbabilisticConstraintGraph;
import edu.brivinia.afchecker.inferenceEngine.ProbabilisticConstraintInferenceEngine;
import edu.brivinia.afchecker.model.Atom;
import edu.brivinia.afchecker.model.BoolValue;
import edu.brivinia.afchecker.model.Rule;
import edu.brivinia.afchecker.model.State;

import java.util.ArrayList;
import java.util.Scanner;

public class Verifier {
	/**
	 * Source of states, rules and atoms. verify stores the built state matrices back into it, and
	 * every detector reads them from there.
	 */
	private StateMachine stateMachine;
	/**
	 * Undeterministic-adaptation and adaptation-race reports. Only these carry atom assignments,
	 * so only they can be given a probability and ranked. The list is recreated on each verify
	 * call.
	 */
	private ArrayList<FaultReport> rankableFaultList;
	/**
	 * Dead predicate, dead state and unreachable state reports, always printed without a
	 * probability.
	 */
	private ArrayList<FaultReport> unrankableFaultList;
	/**
	 * Pairwise atom constraints. explore skips assignments that break any of them, so this must be
	 * filled before state matrices are built.
	 */
	private ArrayList<DeterministicConstraint> deterministicConstraints;
	
	/**
	 * Built from environment data only when at least environmentDataSetSizeLowerBound samples
	 * exist. Interactive answers adjust it in place, while computeInfoGain works on clones so its
	 * what-if updates leave it unchanged.
	 */
	private ProbabilisticConstraintGraph probabilisticConstraintGraph;
	private ArrayList<EnvironmentData> environmentData;
	/**
	 * Minimum number of environment samples needed before probabilities are inferred, both for
	 * interactive mode and for plain ranking.
	 */
	private int environmentDataSetSizeLowerBound=100;
	/**
	 * Faults the user confirmed with Y in interactive mode.
	 */
	private ArrayList<FaultReport> trueFaults;
	

	
	/**
	 * Only stores the machine; environment data, if wanted, must be set with setEnvironmentData
	 * before verify.
	 */
	public Verifier(StateMachine sm){
		stateMachine=sm;
	}
	
	/**
	 * This method is the API exposed for AFChecker's user.<br>
	 * The method will iterate through all states in the input state machine provided to the constructor.
	 * @param undeterminism whether to detect undeterministic adaptation faults
	 * @param deadPredicate whether to detect dead predicate and state faults
	 * @param adaptationRace whether to detect adaptation race faults
	 * @param unreachability whether to detect unreachable state faults
	 * @param interactiveMode whether enable interactive mode to help user drill down faults quickly.<br>
	 * If set to true, environment data should be provided beforehand and undeterministic adaptation or adaptation race detection should be enabled.
	 * environment data can be provided through the setter {@link #setEnvironmentData(ArrayList)}
	 */
	public void verify(boolean undeterminism, boolean deadPredicate, boolean adaptationRace, boolean unreachability, boolean interactiveMode){
		ArrayList<StateMatrix> smList=new ArrayList<StateMatrix>();
		
		ArrayList<State> stateList=stateMachine.getStateList();
		// Every run starts from empty fault lists and no probabilistic graph, so results of an
		// earlier call are not carried over.
		this.rankableFaultList=new ArrayList<FaultReport>();
		this.unrankableFaultList=new ArrayList<FaultReport>();
		
		deterministicConstraints=null;
		
		this.probabilisticConstraintGraph=null;
		this.trueFaults=new ArrayList<FaultReport>();
		
		boolean applyDeterministicConstraint=true;
		
		if (applyDeterministicConstraint){
			// Constraints are inferred from the atom list alone and must exist before
			// constructStateMatrix runs, since explore reads this.deterministicConstraints for
			// each assignment.
			DeterministicConstraintInferenceEngine engine=new DeterministicConstraintInferenceEngine(stateMachine.getAtomList());
			this.deterministicConstraints=engine.infer();
		}
		
		for (State s:stateList){
			smList.add(constructStateMatrix(s,applyDeterministicConstraint));
		}
		
		// Matrices are built in state-list order; getStateMatrix looks them up here for each
		// detector below.
		this.stateMachine.setStateMatrixList(smList);
		

		
		// Detectors run in this fixed order, so undeterminism reports precede race reports in
		// rankableFaultList until it is ranked.
		if (undeterminism){
			for (State s:stateMachine.getStateList()){
				undeterminismDetection(s,stateMachine.getStateMatrix(s));
			}
		}
		
		if (deadPredicate){
			for (State s:stateMachine.getStateList()){
				deadPredicateAndStateDetection(s, stateMachine.getStateMatrix(s));
			}
		}
		
		if (adaptationRace){
			for (State s:stateMachine.getStateList()){
				adaptationRaceDetection(s, stateMachine.getStateMatrix(s));
			}
		}

		if (unreachability){
			// Every state is used in turn as the search start, so one report may appear per state,
			// each listing the states that start cannot reach.
			for (State s:stateList){
				unreachableStateDetection(s);
			}
		}
		
		if (interactiveMode){
			// Only undeterminism and race detection fill rankableFaultList, so with both off there
			// is nothing to rank and only the unrankable list is printed.
			if (!undeterminism && !adaptationRace){
				System.err.println("interactive mode is only available for undeterministic adaptation and adaptation race faults");
				
				int faultNo=unrankableFaultList.size();
				System.out.println(faultNo+" faults have been detected");
				for (FaultReport report:unrankableFaultList){
					System.out.println(report.toString());
				}
				
				return;
			} else {
				// Entry needs at least environmentDataSetSizeLowerBound samples, as does the
				// non-interactive ranking below.
				if (this.environmentData==null || this.environmentData.size()<this.environmentDataSetSizeLowerBound){
					System.err.println("failed to enter inteactive mode, no environment data available");
					
					int faultNo=rankableFaultList.size()+unrankableFaultList.size();
					System.out.println(faultNo+" faults have been detected");
					
					for (FaultReport report:rankableFaultList){
						System.out.println(report.toString());
					}
					for (FaultReport report:unrankableFaultList){
						System.out.println(report.toString());
					}
					return;
				} else {
					System.out.println("enter inteactive mode ...");
					System.out.println("we only show undeterministic adaptation faults and adaptation race faults in this mode");
					ArrayList<Atom> atomList=this.stateMachine.getAtomList();
					// Environment samples are projected onto the atom list to give one int
					// assignment per sample, from which the probabilistic constraints are
					// inferred.
					ArrayList<int[]> assignments=EnvironmentDataProjector.project(atomList, this.environmentData);
					
					ProbabilisticConstraintInferenceEngine pcie=new ProbabilisticConstraintInferenceEngine(atomList, assignments);
					this.probabilisticConstraintGraph=pcie.infer();
					

					for (FaultReport report:rankableFaultList){
						report.setProbability(this.probabilisticConstraintGraph.probabilityOfFault(atomList, report.getAtomAssignments()));
					}
					
					// Closing this Scanner below also closes System.in.
					Scanner sc=new Scanner(System.in);
					// Each round recomputes every remaining probability because the previous
					// answer changed the graph, then sorts and tie-breaks so the most likely fault
					// is asked about first. The loop ends when the list empties or on C.
					while (rankableFaultList.size()>0){

						for (FaultReport report:rankableFaultList){
							report.setProbability(this.probabilisticConstraintGraph.probabilityOfFault(atomList, report.getAtomAssignments()));
						}
						
						rank(rankableFaultList);
						breakTieIfNecessary(rankableFaultList);
						
						FaultReport topFault=rankableFaultList.get(0);
						
						System.out.println("=====================================================");
						System.out.println("AFChecker found a highly possible fault with probability "+rankableFaultList.get(0).getProbability()+" ("+rankableFaultList.size()+" faults remaining)");
						System.out.println(topFault);
						System.out.println("do you think it is a real fault? type Y/N or C if you want to terminate:");
						
						// next reads one whitespace-delimited token; if input ends, Scanner throws
						// NoSuchElementException.
						String choice=sc.next();
						while (!choice.equalsIgnoreCase("y") && !choice.equalsIgnoreCase("n") && !choice.equalsIgnoreCase("c")){
							System.out.println("invalid choice! Please type again (Y/N/C):");
							choice=sc.next();
						}
						
						// Both Y and N remove the top fault and pass its assignment to
						// adjustConstraintProbability, with true for Y and false for N, which
						// changes the probabilities of the remaining faults in the next round.
						if (choice.equalsIgnoreCase("y")){
							rankableFaultList.remove(topFault);
							
							this.trueFaults.add(topFault);
							
							this.probabilisticConstraintGraph.adjustConstraintProbability(atomList, topFault.getAtomAssignments(), true);
						} else if (choice.equalsIgnoreCase("n")){
							rankableFaultList.remove(topFault);
							
							this.probabilisticConstraintGraph.adjustConstraintProbability(atomList, topFault.getAtomAssignments(), false);
						} else if (choice.equalsIgnoreCase("c")){ 
							// C leaves the remaining faults in rankableFaultList, which are
							// printed below as unconfirmed.
							break;
						}
					}
					
					sc.close();
					
					if (this.trueFaults.size()>0){
						System.out.println("you have confirmed the following "+this.trueFaults.size()+" fautls");
						for (FaultReport report: this.trueFaults){
							System.out.println(report.toString());
						}
					}
					
					
					if (rankableFaultList.size()>0){
						System.out.println("you have not yet confirmed the following "+rankableFaultList.size()+" fautls");
						for (FaultReport report: rankableFaultList){
							System.out.println(report.toString());
						}
					}
					
					return;
				}
			}
		}
		
		// Without interactive mode, ranking is a single pass: probabilities come from the inferred
		// graph and the list is sorted once, without tie-breaking.
		boolean ranked=false;
		if (this.environmentData!=null && this.environmentData.size()>=this.environmentDataSetSizeLowerBound){
			ArrayList<Atom> atomList=this.stateMachine.getAtomList();
			ArrayList<int[]> assignments=EnvironmentDataProjector.project(atomList, this.environmentData);
			
			ProbabilisticConstraintInferenceEngine pcie=new ProbabilisticConstraintInferenceEngine(atomList, assignments);
			this.probabilisticConstraintGraph=pcie.infer();
			

			for (FaultReport report:rankableFaultList){
				report.setProbability(this.probabilisticConstraintGraph.probabilityOfFault(atomList, report.getAtomAssignments()));
			}
			
			this.rank(rankableFaultList);
			ranked=true;
		}

		if (ranked){
			System.out.println(rankableFaultList.size()+" underministic adaptation and adapatation race faults have been detected and ranked");
			for (FaultReport report:rankableFaultList){
				System.out.println(report.toString());
			}
			
			System.out.println(unrankableFaultList.size()+"dead predicate/state and unrechable state faults have been detected (not ranked)");
			for (FaultReport report:unrankableFaultList){
				System.out.println(report.toString());
			}
			
			return;
		} else {

			// With too little or no environment data, everything is printed in detection order,
			// rankable faults first.
			int faultNo=rankableFaultList.size()+unrankableFaultList.size();
			System.out.println(faultNo+" faults have been detected");
			for (FaultReport report:rankableFaultList){
				System.out.println(report.toString());
			}
			for (FaultReport report:unrankableFaultList){
				System.out.println(report.toString());
			}
			return;
		}
		
		
	}
	
	/**
	 * Reports each state-matrix row where more than one rule survived the priority filter in
	 * explore, meaning several rules of equal highest priority fire on one assignment.
	 */
	private void undeterminismDetection(State s, StateMatrix sm){
		ArrayList<Atom> relatedAtoms=this.stateMachine.getRelatedAtoms(s);
		
		int size=relatedAtoms.size();
		ArrayList<int[]> assignments=new ArrayList<int[]>();
		for (int i=0; i<sm.getMatrix().size();i++){
			if (sm.getRuleListList().get(i).size()>1){
				boolean[] old=sm.getMatrix().get(i);
				int[] temp=new int[old.length];
				// -1 marks atoms that are not related to the state
				for (int index=0;index<temp.length;index++){
					temp[index]=-1;
				}
				// Only atoms related to the state keep their value, so rows that differ just in
				// unrelated atoms collapse into one trimmed assignment. Example: with atoms a, b,
				// c and related a, b, the rows TTF and TTT both become [1,1,-1] and yield one
				// report.
				for (int j=0;j<size;j++){
					Atom a=relatedAtoms.get(j);
					int index = this.stateMachine.indexOfAtom(a);
					temp[index]=old[index]?1:0;
				}
				// The report lists only the rules of the first row that produced this trimmed
				// assignment.
				if(atomsAssignmentListContains(assignments, temp)==false){
					assignments.add(temp);
					
					FaultReport report=new FaultReport();
					// undeterministic adaptation
					report.setFaultType(1);
					report.setState(s);
					report.setAtomAssignments(temp);
					
					StringBuilder sb=new StringBuilder();
					// The atom-name string gives the order of positions in the assignment array,
					// so each 1, 0 or -1 can be mapped to its atom.
					for (Atom a:this.stateMachine.getAtomList()){
						sb.append(a.getName()+" ");
					}
					report.setAtomIndex(sb.toString());
					
					sb=new StringBuilder();
					sb.append("Rules can be activated: ");
					ArrayList<Rule> rlist=sm.getRuleListList().get(i);
					for (Rule r:rlist){
						sb.append(r.getName()+" ");
					}
					report.setFaultMessage(sb.toString());
					
					this.rankableFaultList.add(report);
				}
			}
			
		}
		
	}
	
	
	/**
	 * Starts from all rules leaving s and removes every rule that appears in some matrix row; what
	 * remains never fires under any allowed assignment. Rows hold only top-priority rules, so a
	 * rule that is always outranked also counts as dead.
	 */
	private void deadPredicateAndStateDetection(State s, StateMatrix sm){
		
		ArrayList<Rule> untriggeredRules=new ArrayList<Rule>();
		
		ArrayList<Rule> allRules=this.stateMachine.getRuleList();
		for (Rule r:allRules){
			if (r.getCurrentState()==s){
				untriggeredRules.add(r);
			}
		}
		// Initial count, compared below to tell whether no rule at all was removed.
		int size=untriggeredRules.size();
		
		// The loop stops early once every rule has been seen in a row.
		for (int i=0;i<sm.getMatrix().size() && untriggeredRules.size()!=0;i++){
			untriggeredRules.removeAll(sm.getRuleListList().get(i));
		}
		
		
		
		// This check and the dead-state check below are not exclusive. A state whose rules never
		// fire gets both a dead-predicate report and a dead-state report.
		if (untriggeredRules.size()!=0){
			FaultReport report=new FaultReport();
			// dead predicate
			report.setFaultType(2);
			report.setState(s);
			
			StringBuilder sb=new StringBuilder();
			sb.append("the following rules are dead: ");
			for (Rule r:untriggeredRules){
				sb.append(r.getName()+"\t");
			}
			report.setFaultMessage(sb.toString());
			
			this.unrankableFaultList.add(report);
		}
		
		// Equal counts mean no rule of s ever fires. A state with no rules has size 0, skips the
		// dead-predicate report and still gets a dead-state report.
		if (untriggeredRules.size()==size){
			FaultReport report=new FaultReport();
			// dead state
			report.setFaultType(3);
			report.setState(s);
			
			report.setFaultMessage("the state is dead, no rules can be activated");
			
			this.unrankableFaultList.add(report);
		}
		
	}
	
	
	/**
	 * Breadth-first search from initialState over the transitions that appear in state-matrix
	 * rows, so only rules that can actually fire count as edges. next is the current frontier and
	 * toExplore collects the following one.
	 */
	private void unreachableStateDetection(State initialState){
		ArrayList<State> next=new ArrayList<State>();
		next.add(initialState);
		
		ArrayList<State> toExplore=new ArrayList<State>();
		ArrayList<State> unreached=new ArrayList<State>();
		
		ArrayList<State> allStates=this.stateMachine.getStateList();
		for (State s:allStates){
			unreached.add(s);
		}
		
		
		while (next.size()!=0){
			for (int i=0;i<next.size();i++){
				State s=next.get(i);
				unreached.remove(s);
				
				StateMatrix sm=this.stateMachine.getStateMatrix(s);
				
				for (int j=0;j<sm.getMatrix().size();j++){
					ArrayList<Rule> rs=sm.getRuleListList().get(j);
					for (Rule r:rs){
						State newState=r.getNewState();
						// Checking toExplore stops a state from being queued twice in the same
						// frontier. Removing each visited state from unreached is what ends the
						// search on cycles.
						if (unreached.contains(newState)&& !toExplore.contains(newState)){
							toExplore.add(newState);
						}
					}
					
				}
			}
			
			next=toExplore;
			toExplore=new ArrayList<State>();
			
			// Stops as soon as every state is reached; otherwise the loop ends when a frontier
			// adds no new state.
			if (unreached.size()==0){
				break;
			}
		}
		
		
		// The report is filed under the start state and names each state it cannot reach,
		// tab-separated with a trailing newline.
		if (unreached.size()>0){
			FaultReport report=new FaultReport();
			// unreachable state
			report.setFaultType(5);
			report.setState(initialState);
			
			StringBuilder sb=new StringBuilder();
			sb.append("the following state is unreachable: ");
			for (State s:unreached){
				sb.append(s.getName()+"\t");
			}
			sb.append('\n');
			
			
			report.setFaultMessage(sb.toString());
			
			this.unrankableFaultList.add(report);
		}
	}
	
	/**
	 * For every row of s's matrix, searches for chains of adaptations that the same unchanged
	 * assignment keeps triggering. The three lists hold already-reported trimmed assignments with
	 * their rule and state sequences; they are shared by all rows of this state only, so
	 * duplicates are removed per state.
	 */
	private void adaptationRaceDetection(State s, StateMatrix sm){
		ArrayList<int[]> result=new ArrayList<int[]>();
		ArrayList<ArrayList<Rule>> ruleListList=new ArrayList<ArrayList<Rule>>();
		ArrayList<ArrayList<State>> stateListList=new ArrayList<ArrayList<State>>();
		
		for (int i=0;i<sm.getMatrix().size();i++){
			boolean[] blist=sm.getMatrix().get(i);
			
			ArrayList<Rule> satisfiedRules=new ArrayList<Rule>();
			for (Rule r: sm.getRuleListList().get(i)){
				satisfiedRules.add(r);
			}
			// Priority filter: the smallest priority value wins and every rule with a larger value
			// is dropped, keeping ties. Example: priorities 1, 1 and 3 leave the two rules with 1.
			byte min=Byte.MAX_VALUE;
			for (int j=0;j<satisfiedRules.size();j++){
				if (satisfiedRules.get(j).getPriority()<min){
					min=satisfiedRules.get(j).getPriority();
				}
			}
			
			ArrayList<Rule> toDelete=new ArrayList<Rule>();
			if (satisfiedRules.size()>1){
				for (int j=0;j<satisfiedRules.size();j++){
					if (satisfiedRules.get(j).getPriority()>min){
						toDelete.add(satisfiedRules.get(j));
					}
				}
				satisfiedRules.removeAll(toDelete);
			}
			
			// Each surviving rule starts its own chain, with s as the first visited state and the
			// rule as the first trigger.
			if (satisfiedRules.size()>0){
				for (Rule r:satisfiedRules){
					ArrayList<State> visitedStates=new ArrayList<State>();
					visitedStates.add(s);
					ArrayList<Rule> triggeredRules=new ArrayList<Rule>();
					triggeredRules.add(r);
					
					searchAdaptationRaces(blist, visitedStates, triggeredRules, r.getNewState(), result,ruleListList,stateListList);
				}
			}
			

		}
		
		return;
	}
	
	private boolean violateDeterministicConstraint(int[] assignment){
		return false;
	}
	
	/**
	 * Returns true as soon as one constraint rejects the pair of values its two atoms have in
	 * assignment. Positions come from indexOf in atomList, so the array must follow that list's
	 * order.
	 */
	private boolean violateDeterministicConstraint(ArrayList<Atom> atomList,boolean[] assignment){
		for (DeterministicConstraint dc:this.deterministicConstraints){
			int index1=atomList.indexOf(dc.getLeftAtom());
			int index2=atomList.indexOf(dc.getRightAtom());
			
			if (!dc.isCombinationPossible(assignment[index1], assignment[index2])){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Linear search by element-wise content, since ArrayList.contains would compare int arrays by
	 * reference.
	 */
	private static boolean atomsAssignmentListContains(ArrayList<int[]> list,int[] a){
		for (int i=0;i<list.size();i++){
			if (atomsAssignmentEqual(list.get(i), a)){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Counts a match only when an entry has the same trimmed assignment and its stored rules and
	 * states are the same objects, position by position, over the stored entry's length. The same
	 * assignment reached through a different chain is therefore reported again.
	 */
	private static boolean atomsAssignmentListContains(ArrayList<int[]> assignmentList,int[] a,ArrayList<ArrayList<Rule>> ruleListList,ArrayList<Rule> ruleList,ArrayList<ArrayList<State>> stateListList,ArrayList<State> stateList){
		if (assignmentList.size()>0){
			for (int i=0;i<assignmentList.size();i++){
				if (atomsAssignmentEqual(assignmentList.get(i), a)){
					ArrayList<Rule> rules=ruleListList.get(i);
					ArrayList<State> states=stateListList.get(i);
					
					boolean same=true;
					for (int j=0;j<rules.size();j++){
						if (rules.get(j)!=ruleList.get(j)){
							same=false;
							break;
						}
					}
					
					for (int j=0;j<states.size();j++){
						if (states.get(j)!=stateList.get(j)){
							same=false;
							break;
						}
					}
					
					if (same==true){
						return true;
					}
				}
			}
			
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 * Equal means the same length and the same value at every position, including the -1 markers.
	 */
	private static boolean atomsAssignmentEqual(int[] a,int[] b){
		if (a.length!=b.length){
			return false;
		} else {
			for (int i=0;i<a.length;i++){
				if (a[i]!=b[i]){
					return false;
				}
			}
			
			return true;
		}
	}
	
	/**
	 * Depth-first search that follows, from nextState, the rules the unchanged assignment blist
	 * satisfies, appending to visitedStates and triggeredRules. A chain ends either when nextState
	 * is null, meaning the last state had no satisfied rule, or when nextState was already
	 * visited, which is also what stops the recursion on cycles.
	 */
	private void searchAdaptationRaces(boolean[] blist, ArrayList<State> visitedStates, ArrayList<Rule> triggeredRules,State nextState,ArrayList<int[]> assignmentList,ArrayList<ArrayList<Rule>> ruleListList,ArrayList<ArrayList<State>> stateListList){
		
		if (nextState==null){
			// Only chains with at least two adaptations after the start are races. Example:
			// s->A->B stopping gives three visited states and a report, while s->A alone gives two
			// and none.
			if (visitedStates.size()>2){
				
				// The trimmed assignment keeps the atoms read by the triggered rules and by every
				// rule of the start state. All other positions become -1, so reports that differ
				// only there are merged.
				ArrayList<Atom> relatedAtoms=new ArrayList<Atom>();
				for (Rule r:triggeredRules){
					ArrayList<Atom> atomList=r.getConcernedAtoms();
					for (Atom a:atomList){
						if (!relatedAtoms.contains(a)){
							relatedAtoms.add(a);
						}
					}
				}
				
				ArrayList<Rule> allRules=this.stateMachine.getRuleList();
				ArrayList<Rule> rulesOfTheFirstState=new ArrayList<Rule>();
				for (Rule r:allRules){
					if (r.getCurrentState()==visitedStates.get(0)){
						rulesOfTheFirstState.add(r);
					}
				}
				for (Rule r:rulesOfTheFirstState){
					ArrayList<Atom> atomList=r.getConcernedAtoms();
					for (Atom a:atomList){
						if (!relatedAtoms.contains(a)){
							relatedAtoms.add(a);
						}
					}
				}
				
				
				
				int[] trimedTemp=new int[blist.length];
				for (int index=0;index<trimedTemp.length;index++){
					trimedTemp[index]=-1;
				}
				for (Atom a:relatedAtoms){
					int index = this.stateMachine.indexOfAtom(a);
					trimedTemp[index]=blist[index]?1:0;
				}
				
				if (atomsAssignmentListContains(assignmentList,trimedTemp,ruleListList,triggeredRules,stateListList,visitedStates)==false){
					assignmentList.add(trimedTemp);
					// These lists are stored by reference. The callers pass fresh copies (at the
					// end of this method) so that later appends do not change stored entries; the
					// cycle branch below, however, appends to visitedStates before storing it.
					ruleListList.add(triggeredRules);
					stateListList.add(visitedStates);
					
					
					FaultReport report=new FaultReport();
					// adaptation race
					report.setFaultType(4);
					report.setState(visitedStates.get(0));
					report.setAtomAssignments(trimedTemp);
					
					StringBuilder sb=new StringBuilder();
					for (Atom a:this.stateMachine.getAtomList()){
						sb.append(a.getName()+" ");
					}
					report.setAtomIndex(sb.toString());
					
					sb=new StringBuilder();
					sb.append("state transition sequence: ");
					int size=visitedStates.size();
					for (int i=0;i<size;i++){
						sb.append(visitedStates.get(i).getName());
						if (i!=size-1){
							sb.append("->");
						}
					}
					report.setFaultMessage(sb.toString());
					
					this.rankableFaultList.add(report);
				}
				return;
			} else {
				return;
			}
		}
		
		// A revisit closes a cycle. It is reported at any length, for example s->A->s with three
		// entries, and the recursion returns instead of looping.
		if (visitedStates.contains(nextState)){
			visitedStates.add(nextState);
			
			ArrayList<Atom> relatedAtoms=new ArrayList<Atom>();
			for (Rule r:triggeredRules){
				ArrayList<Atom> atomList=r.getConcernedAtoms();
				for (Atom a:atomList){
					if (!relatedAtoms.contains(a)){
						relatedAtoms.add(a);
					}
				}
			}
			
			ArrayList<Rule> allRules=this.stateMachine.getRuleList();
			ArrayList<Rule> rulesOfTheFirstState=new ArrayList<Rule>();
			for (Rule r:allRules){
				if (r.getCurrentState()==visitedStates.get(0)){
					rulesOfTheFirstState.add(r);
				}
			}
			for (Rule r:rulesOfTheFirstState){
				ArrayList<Atom> atomList=r.getConcernedAtoms();
				for (Atom a:atomList){
					if (!relatedAtoms.contains(a)){
						relatedAtoms.add(a);
					}
				}
			}
			
			
			
			int[] trimedTemp=new int[blist.length];
			for (int index=0;index<trimedTemp.length;index++){
				trimedTemp[index]=-1;
			}
			for (Atom a:relatedAtoms){
				int index = this.stateMachine.indexOfAtom(a);
				trimedTemp[index]=blist[index]?1:0;
			}
			
			if (atomsAssignmentListContains(assignmentList,trimedTemp,ruleListList,triggeredRules,stateListList,visitedStates)==false){
				assignmentList.add(trimedTemp);
				ruleListList.add(triggeredRules);
				stateListList.add(visitedStates);
				
				FaultReport report=new FaultReport();
				// adaptation race
				report.setFaultType(4);
				report.setState(visitedStates.get(0));
				report.setAtomAssignments(trimedTemp);
				
				StringBuilder sb=new StringBuilder();
				for (Atom a:this.stateMachine.getAtomList()){
					sb.append(a.getName()+" ");
				}
				report.setAtomIndex(sb.toString());
				
				sb=new StringBuilder();
				sb.append("state transition sequence (cycle): ");
				int size=visitedStates.size();
				for (int i=0;i<size;i++){
					sb.append(visitedStates.get(i).getName());
					if (i!=size-1){
						sb.append("->");
					}
				}
				report.setFaultMessage(sb.toString());
				
				this.rankableFaultList.add(report);
			}
			return;
		}
		
		// Ordinary step: collect the rules of nextState that the same assignment satisfies, apply
		// the same priority filter as explore, and branch on each.
		visitedStates.add(nextState);
		ArrayList<Rule> allRules=this.stateMachine.getRuleList();
		ArrayList<Rule> activeRules=new ArrayList<Rule>();
		for (Rule r:allRules){
			if (r.getCurrentState()==nextState){
				activeRules.add(r);
			}
		}
		
		// isSatisfied here takes the int form, so blist is converted once per call.
		int[] intList=new int[blist.length];
		for (int i=0;i<intList.length;i++){
			intList[i]=blist[i]?1:0;
		}
			
		ArrayList<Rule> toDelete=new ArrayList<Rule>();
		for (Rule r:activeRules){
			// isSatisfied is called with the int form of the assignment; only a TRUE result counts
			// as satisfied.
			if (r.isSatisfied(this.stateMachine.getAtomList(),intList)!=BoolValue.TRUE){
				toDelete.add(r);
			}
		}
		activeRules.removeAll(toDelete);
		
		toDelete=new ArrayList<Rule>();
		byte min=Byte.MAX_VALUE;
		for (int j=0;j<activeRules.size();j++){
			if (activeRules.get(j).getPriority()<min){
				min=activeRules.get(j).getPriority();
			}
		}
		
		if (activeRules.size()>1){
			toDelete=new ArrayList<Rule>();
			for (int j=0;j<activeRules.size();j++){
				if (activeRules.get(j).getPriority()>min){
					toDelete.add(activeRules.get(j));
				}
			}
			activeRules.removeAll(toDelete);
		}
		
		
		// No rule fires, so the chain is closed by recursing with a null state, which reaches the
		// reporting branch above.
		if (activeRules.size()==0){
			ArrayList<State> visitedStatesNew=new ArrayList<State>();
			for (State s:visitedStates){
				visitedStatesNew.add(s);
			}
			ArrayList<Rule> triggerRulesNew=new ArrayList<Rule>();
			for (Rule r:triggeredRules){
				triggerRulesNew.add(r);
			}
			searchAdaptationRaces(blist,visitedStatesNew,triggerRulesNew,null,assignmentList,ruleListList,stateListList);
		} else {
			// Each branch gets fresh copies of both lists, so sibling branches never see each
			// other's appended states and rules.
			for (int j=0;j<activeRules.size();j++){
				ArrayList<State> visitedStatesNew=new ArrayList<State>();
				for (State s:visitedStates){
					visitedStatesNew.add(s);
				}
				ArrayList<Rule> triggerRulesNew=new ArrayList<Rule>();
				for (Rule r:triggeredRules){
					triggerRulesNew.add(r);
				}
				triggerRulesNew.add(activeRules.get(j));
				searchAdaptationRaces(blist,visitedStatesNew,triggerRulesNew,activeRules.get(j).getNewState(),assignmentList,ruleListList,stateListList);
			}
		}
	}
	
	/**
	 * Rows are produced only for assignments where at least one rule of s is satisfied, and each
	 * row is paired with the top-priority rules for it.
	 */
	private StateMatrix constructStateMatrix(State s, boolean applyDeterministicConstraint){
		StateMatrix sm=new StateMatrix();
		

		ArrayList<Rule> relatedRules=new ArrayList<Rule>();
		ArrayList<Rule> allRules=this.stateMachine.getRuleList();
		for (Rule r:allRules){
			if (r.getCurrentState()==s){
				relatedRules.add(r);
			}
		}
		
		ArrayList<Atom> atomList=stateMachine.getAtomList();
		
		int noOfAtoms=atomList.size();
		boolean[] atomAssignments=new boolean[noOfAtoms];
		
		// explore fills sm through the shared atomAssignments array, starting at atom index 0.
		explore(atomList,atomAssignments,0,sm,relatedRules,applyDeterministicConstraint);
		
		return sm;
	}
	
	/**
	 * Enumerates all 2^n assignments depth first, false before true at each index, and sets the
	 * last atom itself so both of its values are evaluated there. With two atoms the order is FF,
	 * FT, TF, TT. An empty atom list makes the else branch write index 0 of an empty array, which
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private void explore(ArrayList<Atom> atomList, boolean[] atomAssignments, int i, StateMatrix sm,ArrayList<Rule> relatedRuleList,boolean applyDeterministicConstraint){
		
		if (i==atomAssignments.length-1){
			atomAssignments[i]=false;
			boolean flag=false;
			byte min=Byte.MAX_VALUE;
			ArrayList<Rule> ruleList=new ArrayList<Rule>();
			// Assignments rejected by a deterministic constraint leave flag false, so they never
			// get a row.
			if ((applyDeterministicConstraint==true && violateDeterministicConstraint(atomList,atomAssignments)==false) || applyDeterministicConstraint==false){
				for (Rule r:relatedRuleList){
					if (r.isSatisfied(atomList,atomAssignments)==BoolValue.TRUE){
						flag=true;
						ruleList.add(r);
						if (r.getPriority()<min){
							min=r.getPriority();
						}
					}
				}
			}
			
			
			if (flag){
				// Keeps only the rules with the smallest priority value, so ties at the top stay
				// together and later show up as undeterminism.
				if (ruleList.size()>1){
					ArrayList<Rule> toDelete=new ArrayList<Rule>();
					for (Rule r:ruleList){
						if (r.getPriority()>min){
							toDelete.add(r);
						}
					}
					ruleList.removeAll(toDelete);
				}
				
				// The array is cloned because the recursion keeps overwriting it; storing it
				// directly would make every row alias the final assignment.
				sm.getMatrix().add(atomAssignments.clone());
				sm.getRuleListList().add(ruleList);
			}
			
			atomAssignments[i]=true;
			flag=false;
			min=Byte.MAX_VALUE;
			ruleList=new ArrayList<Rule>();
			if ((applyDeterministicConstraint==true && violateDeterministicConstraint(atomList,atomAssignments)==false) || applyDeterministicConstraint==false){
				for (Rule r:relatedRuleList){
					if (r.isSatisfied(atomList,atomAssignments)==BoolValue.TRUE){
						flag=true;
						ruleList.add(r);
						if (r.getPriority()<min){
							min=r.getPriority();
						}
					}
				}
			}
			
			
			if (flag){
				if (ruleList.size()>1){
					ArrayList<Rule> toDelete=new ArrayList<Rule>();
					for (Rule r:ruleList){
						if (r.getPriority()>min){
							toDelete.add(r);
						}
					}
					ruleList.removeAll(toDelete);
				}
				
				sm.getMatrix().add(atomAssignments.clone());
				sm.getRuleListList().add(ruleList);
			}
		} else {
			atomAssignments[i]=false;
			explore(atomList,atomAssignments,i+1,sm,relatedRuleList,applyDeterministicConstraint);
			
			atomAssignments[i]=true;
			explore(atomList,atomAssignments,i+1,sm,relatedRuleList,applyDeterministicConstraint);
		}
	}
	
	/**
	 * Stored by reference. verify reads it only when ranking, and fewer than
	 * environmentDataSetSizeLowerBound entries leave faults unranked.
	 */
	public void setEnvironmentData(ArrayList<EnvironmentData> data){
		this.environmentData=data;
	}
	
	/**
	 * Bubble sort by descending probability. It swaps only on a strictly greater value, so equal
	 * probabilities keep detection order. Example: 0.2, 0.5(b), 0.5(c) becomes 0.5(b), 0.5(c),
	 * 0.2.
	 */
	private void rank(ArrayList<FaultReport> faults){
		int size=faults.size();
		for (int i=1;i<size;i++){
			for (int j=size-1;j>=i;j--){
				FaultReport f1=faults.get(j);
				FaultReport f2=faults.get(j-1);
				
				if (f1.getProbability()>f2.getProbability()){
					faults.set(j-1, f1);
					faults.set(j, f2);
				}
			}
		}
	}
	
	/**
	 * Expects a list already sorted by rank. Counts the leading reports whose probability exactly
	 * equals the first one and, if there is more than one, moves the one with the highest
	 * information gain to the front by swapping it with position 0.
	 */
	private void breakTieIfNecessary(ArrayList<FaultReport> faults){
		
		if (faults.size()>=2){
			int maxCount=0;
			double max=faults.get(0).getProbability();
			for (FaultReport report:faults){
				if (report.getProbability()==max){
					maxCount++;
				} else {
					break;
				}
			}
			
			if (maxCount>1){
				double[] infoGains=new double[maxCount];
				for (int i=0;i<maxCount;i++){
					double infoGain=computeInfoGain(faults.get(i),faults);
					infoGains[i]=infoGain;
				}
				
				// Double.MIN_VALUE is the smallest positive double, so when no gain exceeds it the
				// first report stays on top.
				double maxInfoGain=Double.MIN_VALUE;
				int index=0;
				for (int i=0;i<maxCount;i++){
					if (infoGains[i]>maxInfoGain){
						maxInfoGain=infoGains[i];
						index=i;
					}
				}
				
				if (index!=0){
					FaultReport f0=faults.get(0);
					FaultReport fi=faults.get(index);
					faults.set(0, fi);
					faults.set(index, f0);
				}
				return;
			} else {
				return;
			}
		} else {
			return;
		}
	}
	
	/**
	 * Expected drop in the summed binary entropy of all other faults once the user answers about
	 * report, weighted by report's probability of being true. Each outcome is simulated on a clone
	 * of the graph.
	 */
	private double computeInfoGain(FaultReport report,ArrayList<FaultReport> faults){
		
		ArrayList<Double> oldEntropy=new ArrayList<Double>();
		ArrayList<Double> newEntropyIfReportTrue=new ArrayList<Double>();
		ArrayList<Double> newEntropyIfReportFalse=new ArrayList<Double>();
		
		ArrayList<Atom> atomList=this.stateMachine.getAtomList();
		
		for (FaultReport fault:faults){
			if (fault!=report){
				double p=fault.getProbability();
				double entropy=binaryEntropy(p);
				oldEntropy.add(entropy);
			}
		}
		//estimate new entropy if report is true
		ProbabilisticConstraintGraph pcg=this.probabilisticConstraintGraph.clone();
		pcg.adjustConstraintProbability(atomList, report.getAtomAssignments(), true);
		for (FaultReport fault:faults){
			if (fault!=report){
				double p=pcg.probabilityOfFault(atomList, fault.getAtomAssignments());
				double entropy=binaryEntropy(p);
				newEntropyIfReportTrue.add(entropy);
			}
		}
		
		//estimate new entropy if report is false
		ProbabilisticConstraintGraph pcg1=this.probabilisticConstraintGraph.clone();
		pcg1.adjustConstraintProbability(atomList, report.getAtomAssignments(), false);
		for (FaultReport fault:faults){
			if (fault!=report){
				double p=pcg1.probabilityOfFault(atomList, fault.getAtomAssignments());
				double entropy=binaryEntropy(p);
				newEntropyIfReportFalse.add(entropy);
			}
		}
		
		
		double infoGain=0.0;
		double probability=report.getProbability();
		for (int i=0;i<oldEntropy.size();i++){
			// Example: report probability 0.5 and one other fault at 0.5 (1 bit). If a Y would
			// move that fault to 0.9 (about 0.469 bits) and an N would leave it at 0.5, the gain
			// is 0.5*0.531 + 0.5*0, about 0.266.
			infoGain+=probability*(oldEntropy.get(i)-newEntropyIfReportTrue.get(i))+(1.0-probability)*(oldEntropy.get(i)-newEntropyIfReportFalse.get(i));
		}
		
		return infoGain;
	}
	
	// In bits; the entropy of a p of exactly 0 or 1 is 0, where the formula would give 0*log(0), NaN.
	private static double binaryEntropy(double p){
		if (p==0.0 || p==1.0){
			return 0.0;
		}
		// Example: p of 0.5 gives two terms of 0.5 times -1, negated to 1 bit, the maximum; p of
		// 0.9 gives about 0.469 bits.
		return -1.0*(p*(Math.log(p)/Math.log(2.0))+(1-p)*(Math.log(1.0-p)/Math.log(2.0)));
	}
	
}
