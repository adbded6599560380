/*
 * Runs Verifier with standard streams captured, on a fixed four-state machine and on one built in
 * place. It checks each fault detection on its own, ranking with snapshot data, and interactive
 * mode driven by canned input. verifier() appends its six rules to the instance list, so each test
 * calls it at most once; JUnit makes a new instance per test, which starts the list empty. The
 * assertions count and match pieces of the printed report text.
 */
package edu.brivinia.afchecker.tool;

import static org.junit.jupiter.api.Assertions.*;

import edu.brivinia.afchecker.data.EnvironmentData;
import edu.brivinia.afchecker.model.Action;
import edu.brivinia.afchecker.model.Atom;
import edu.brivinia.afchecker.model.Clause;
import edu.brivinia.afchecker.model.ContextOperator;
import edu.brivinia.afchecker.model.ContextType;
import edu.brivinia.afchecker.model.Predicate;
import edu.brivinia.afchecker.model.Rule;
import edu.brivinia.afchecker.model.State;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * States A, B, C and D (no rules); rules, a lower number taking precedence:
 * r1 A->B on valid (1), r2 A->C on car (1), r3 A->C on fast (2), r4 B->C on fast (1),
 * r5 C->A on veryFast and not fast (1, impossible), r6 C->B on car (1).
 */
public class VerifierTest {

	private State a=new State((short)1,"A");
	private State b=new State((short)2,"B");
	private State c=new State((short)3,"C");
	private State d=new State((short)4,"D");
	private Atom valid=new Atom<Boolean>((short)1,"valid",ContextType.GPS_VALID,ContextOperator.EQUAL,true);
	private Atom fast=new Atom<Integer>((short)2,"fast",ContextType.GPS_SPEED,ContextOperator.GREATER,5);
	private Atom veryFast=new Atom<Integer>((short)3,"veryFast",ContextType.GPS_SPEED,ContextOperator.GREATER,20);
	private Atom car=new Atom<String>((short)4,"car",ContextType.BT,ContextOperator.EQUAL,"Car");
	/**
	 * Filled by rule(), which numbers rules from 0 by list size.
	 */
	private ArrayList<Rule> rules=new ArrayList<Rule>();

	private Verifier verifier(){
		rule("r1",a,b,1,valid,true);
		rule("r2",a,c,1,car,true);
		rule("r3",a,c,2,fast,true);
		rule("r4",b,c,1,fast,true);
		// r5 needs speed over 20 but not over 5, which no reading satisfies.
		rule("r5",c,a,1,veryFast,true,fast,false);
		rule("r6",c,b,1,car,true);
		ArrayList<State> states=new ArrayList<State>();
		states.add(a);
		states.add(b);
		states.add(c);
		states.add(d);
		ArrayList<Atom> atoms=new ArrayList<Atom>();
		atoms.add(valid);
		atoms.add(fast);
		atoms.add(veryFast);
		atoms.add(car);
		return new Verifier(new StateMachine(states,atoms,rules));
	}

	/**
	 * Arguments alternate Atom and Boolean; an odd count runs past the array and a wrong type
	 * fails the cast.
	 */
	private void rule(String name,State from,State to,int priority,Object... atomsAndForms){
		Clause cl=new Clause();
		for (int i=0;i<atomsAndForms.length;i+=2){
			cl.addAtom((Atom)atomsAndForms[i],(Boolean)atomsAndForms[i+1]);
		}
		Predicate p=new Predicate();
		p.addClause(cl);
		rules.add(new Rule((short)rules.size(),name,from,p,to,(byte)priority,new Action()));
	}

	/** Snapshots where the car kit is seen exactly when driving faster than 20. */
	private static ArrayList<EnvironmentData> snapshots(int n){
		ArrayList<EnvironmentData> data=new ArrayList<EnvironmentData>();
		for (int i=0;i<n;i++){
			EnvironmentData e=new EnvironmentData();
			// Speeds step by 7 modulo 40 (0, 7, 14, 21, 28, 35, 2, 9, ...), and GPS is valid in
			// seven of every ten snapshots.
			double speed=(i*7)%40;
			e.setGPS_Valid(i%10<7);
			e.setGPS_Speed(speed);
			ArrayList<String> devices=new ArrayList<String>();
			// Car appears exactly when speed exceeds 20, so car and veryFast always agree, and the
			// list is never empty.
			devices.add(speed>20?"Car":"Headset");
			e.setBT_Device_List(devices);
			data.add(e);
		}
		return data;
	}

	/** Standard output and error of one verify call, with standard input set to input. */
	private static String run(Verifier v,String input,boolean... flags){
		// The streams are saved and put back in finally, so a verify that throws does not leave
		// later tests writing into this buffer.
		PrintStream out=System.out;
		PrintStream err=System.err;
		InputStream in=System.in;
		ByteArrayOutputStream buffer=new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer,true));
		// Error output shares the buffer, so its messages sit in the same text, in printed order.
		System.setErr(System.out);
		System.setIn(new ByteArrayInputStream(input.getBytes()));
		try {
			// Flags, in order: undeterministic adaptation, dead predicate and state, adaptation
			// race, unreachable state, interactive mode; at least five must be passed.
			v.verify(flags[0],flags[1],flags[2],flags[3],flags[4]);
		} finally {
			System.setOut(out);
			System.setErr(err);
			System.setIn(in);
		}
		return buffer.toString();
	}

	private static int count(String text,String part){
		// The -1 limit keeps trailing empty parts, so a match at the end still counts, and quoting
		// makes the part literal; "a|b|" split on "|" gives 3 parts, a count of 2.
		return text.split(Pattern.quote(part),-1).length-1;
	}

	private static ArrayList<Double> probabilities(String text){
		ArrayList<Double> result=new ArrayList<Double>();
		// The newline after the number makes only report lines match; the prompt "probability 0.5
		// (3 faults remaining)" has a space there instead.
		Matcher m=Pattern.compile("probability (\\S+)\n").matcher(text);
		while (m.find()){
			result.add(Double.parseDouble(m.group(1)));
		}
		return result;
	}

	private static void assertDescending(ArrayList<Double> p){
		for (int i=1;i<p.size();i++){
			// Equal neighbours pass, so tied faults keep their order.
			assertTrue(p.get(i-1)>=p.get(i),"out of order at "+i+": "+p);
		}
	}

	@Test
	public void reportsUndeterministicAdaptationOfEqualTopPriority(){
		// Only undeterministic adaptation is enabled.
		String out=run(verifier(),"",true,false,false,false,false);
		// valid and car fire r1 and r2 with fast either way; r3 loses on priority
		assertEquals(2,count(out,"undeterministic adaptation in state A"));
		// Each rule name is followed by a space, including the last.
		assertEquals(2,count(out,"Rules can be activated: r1 r2 \n"));
		assertEquals(0,count(out,"in state B")+count(out,"in state C")+count(out,"dead")+count(out,"race"));
		assertTrue(out.startsWith("2 faults have been detected"));
	}

	@Test
	public void reportsDeadPredicatePrunedByConstraintInferenceAndDeadState(){
		String out=run(verifier(),"",false,true,false,false,false);
		// r5 needs veryFast without fast, which the inferred constraint rules out
		assertTrue(out.contains("dead predicate in state C\nthe following rules are dead: r5\t"));
		assertTrue(out.contains("dead state in state D"));
		// Counts the two headings; "are dead:" has a colon, not a space, after the word.
		assertEquals(2,count(out,"dead "));
		assertEquals(0,count(out,"undeterministic")+count(out,"race")+count(out,"unreachable"));
	}

	@Test
	public void reportsAdaptationRacesThatSettleAndCycle(){
		String out=run(verifier(),"",false,false,true,false,false);
		// r1 then r4 settles in C, where r5 can never fire and r6 needs car.
		assertTrue(out.contains("state transition sequence: A->B->C\n"));
		// With car and fast, r2, r6 and r4 lead from C back to B and round again.
		assertTrue(out.contains("state transition sequence (cycle): A->C->B->C\n"));
		assertTrue(out.contains("state transition sequence (cycle): B->C->B\n"));
		// one transition alone is no race
		assertFalse(out.contains("sequence: A->C\n"));
		assertEquals(0,count(out,"undeterministic")+count(out,"dead")+count(out,"unreachable"));
	}

	@Test
	public void reportsUnreachableStatesFromEveryState(){
		String out=run(verifier(),"",false,false,false,true,false);
		// No rule enters D. From B the only way back to A is r5, which never fires, so A is
		// unreachable as well.
		assertTrue(out.contains("unreachable state in state A\nthe following state is unreachable: D\t\n"));
		assertTrue(out.contains("unreachable state in state B\nthe following state is unreachable: A\tD\t\n"));
		assertTrue(out.contains("unreachable state in state D\nthe following state is unreachable: A\tB\tC\t\n"));
		// A, B, C and D each get one report; C, like B, reaches only B and C.
		assertEquals(4,count(out,"unreachable state in state"));
	}

	@Test
	public void reportsNothingWithEveryDetectionOff(){
		assertEquals("0 faults have been detected\n",run(verifier(),"",false,false,false,false,false));
	}

	@Test
	public void ranksFaultsByDescendingProbabilityWithEnoughSnapshots(){
		Verifier v=verifier();
		// 100 snapshots are enough to rank; 99 are not.
		v.setEnvironmentData(snapshots(100));
		String out=run(v,"",true,true,true,true,false);
		assertTrue(out.contains("faults have been detected and ranked"));
		ArrayList<Double> p=probabilities(out);
		assertTrue(p.size()>=3);
		assertDescending(p);
		// Strictly greater, so the ranking does not merely tie everything.
		assertTrue(p.get(0)>p.get(p.size()-1));
	}

	@Test
	public void interactiveModeAsksUntilCancelledAndListsTheAnswers(){
		Verifier v=verifier();
		v.setEnvironmentData(snapshots(100));
		// "maybe" is rejected, y confirms, n rejects and c cancels, so three questions are asked,
		// and each answer removes one fault from the 11.
		String out=run(v,"maybe\ny\nn\nc\n",true,false,true,false,true);
		assertEquals(1,count(out,"invalid choice!"));
		assertTrue(out.contains("(11 faults remaining)"));
		assertTrue(out.contains("(10 faults remaining)"));
		assertTrue(out.contains("(9 faults remaining)"));
		assertFalse(out.contains("(8 faults remaining)"));
		// the fault confirmed with Y is the first one asked about
		String first=out.substring(out.indexOf("remaining)\n")+11,out.indexOf("\ndo you think"));
		// "fautls" is matched as the verifier spells it.
		assertTrue(out.contains("you have confirmed the following 1 fautls\n"+first+"\n"));
		// the faults left are listed as ranked in the last round
		String left=out.substring(out.indexOf("you have not yet confirmed the following 9 fautls"));
		// The appended newline lets the pattern match a probability that ends the text.
		ArrayList<Double> p=probabilities(left+"\n");
		assertEquals(9,p.size());
		assertDescending(p);
	}

	@Test
	public void interactiveModeRefusesWithoutEnoughDataOrRankableDetection(){
		Verifier v=verifier();
		// Interactive mode is refused here, but the faults are still detected and printed.
		v.setEnvironmentData(snapshots(99));
		String out=run(v,"",true,false,true,false,true);
		assertTrue(out.startsWith("failed to enter inteactive mode, no environment data available\n11 faults have been detected\n"));
		v.setEnvironmentData(snapshots(100));
		// Dead and unreachable faults alone can't be ranked, so interactive mode is refused even
		// with enough data.
		out=run(v,"",false,true,false,true,true);
		assertTrue(out.startsWith("interactive mode is only available for undeterministic adaptation and adaptation race faults\n6 faults have been detected\n"));
	}

	@Test
	public void interactiveModeAsksFirstAboutTheTiedFaultWithTheMostInformation(){
		// SA fires on x and y, SB and SC on z and w, with the same odds: three faults tied at 0.5.
		// Answering on SB or SC settles the other one, while SA's answer tells nothing.
		State t=new State((short)5,"T");
		ArrayList<State> states=new ArrayList<State>();
		ArrayList<Atom> atoms=new ArrayList<Atom>();
		for (String name:new String[]{"X","Y","Z","W"}){
			// Each atom tests for a device of its own name; ids follow list size from 0.
			atoms.add(new Atom<String>((short)atoms.size(),name,ContextType.BT,ContextOperator.EQUAL,name));
		}
		for (String name:new String[]{"SA","SB","SC"}){
			State s=new State((short)states.size(),name);
			states.add(s);
			// SA uses X and Y, while SB and SC both use Z and W; each state gets two priority-1
			// rules to T, so both firing is undeterministic.
			int first=name.equals("SA")?0:2;
			rule("r",s,t,1,atoms.get(first),true);
			rule("r",s,t,1,atoms.get(first+1),true);
		}
		states.add(t);
		// of every ten snapshots X and Z are seen in six, Y and W in four, both in two
		ArrayList<EnvironmentData> data=new ArrayList<EnvironmentData>();
		// By i % 10: 0 to 3 give X and Z, 4 and 5 give all four, 6 and 7 give Y and W, 8 and 9
		// only the headset, which keeps absent names FALSE instead of UNKNOWN.
		for (int i=0;i<100;i++){
			ArrayList<String> devices=new ArrayList<String>();
			devices.add("Headset");
			if (i%10<6){
				devices.add("X");
				devices.add("Z");
			}
			if (i%10>=4 && i%10<8){
				devices.add("Y");
				devices.add("W");
			}
			EnvironmentData e=new EnvironmentData();
			e.setBT_Device_List(devices);
			data.add(e);
		}
		Verifier v=new Verifier(new StateMachine(states,atoms,rules));
		v.setEnvironmentData(data);
		// c cancels at the first question, so only the first fault asked about shows.
		String out=run(v,"c\n",true,false,false,false,true);
		// The full output is the failure message, so a failing run shows what was printed.
		assertTrue(out.contains("probability 0.5 (3 faults remaining)\nundeterministic adaptation in state SB\n"),out);
	}
}
