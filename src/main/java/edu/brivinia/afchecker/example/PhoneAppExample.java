/*
 * Builds a five-state adaptive phone model from six atoms and eight single-clause rules, generates
 * 200 seeded pseudo-random environment snapshots, and hands both to a Verifier with its first four
 * flags on. Rules pile up in the static list through addRule, so every addRule call has to come
 * before the StateMachine is built, which takes that list as it stands. The first command-line
 * argument decides only the last, interactive flag of verify.
 */
package edu.brivinia.afchecker.example;

import edu.brivinia.afchecker.data.EnvironmentData;
import edu.brivinia.afchecker.data.GPSCoordinate;
import edu.brivinia.afchecker.model.Action;
import edu.brivinia.afchecker.model.Atom;
import edu.brivinia.afchecker.model.Clause;
import edu.brivinia.afchecker.model.ContextOperator;
import edu.brivinia.afchecker.model.ContextType;
import edu.brivinia.afchecker.model.Predicate;
import edu.brivinia.afchecker.model.Rule;
import edu.brivinia.afchecker.model.State;
import edu.brivinia.afchecker.tool.StateMachine;
import edu.brivinia.afchecker.tool.Verifier;

import java.util.ArrayList;
import java.util.Random;

/**
 * A small adaptive phone app checked for adaptation faults. Run with the argument "interactive"
 * to answer Y/N/C on standard input.
 */
public class PhoneAppExample {

	/**
	 * Shared by main and addRule; addRule derives each rule id from its current size.
	 */
	private static ArrayList<Rule> rules=new ArrayList<Rule>();

	public static void main(String[] args){
		// The length test comes first, so a run with no arguments does not index past the array;
		// any other first argument leaves interactive mode off.
		boolean interactive=args.length>0 && args[0].equals("interactive");

		State general=new State((short)1,"General");
		State outdoor=new State((short)2,"Outdoor");
		State jogging=new State((short)3,"Jogging");
		State driving=new State((short)4,"Driving");
		// Sleeping appears in no rule, so no rule leaves or enters it.
		State sleeping=new State((short)5,"Sleeping");

		// atHome holds for any reported location within the GPS precision of this point, 100 m
		// unless changed.
		GPSCoordinate home=new GPSCoordinate(22.3364,114.2655);
		Atom gpsValid=new Atom<Boolean>((short)1,"gpsValid",ContextType.GPS_VALID,ContextOperator.EQUAL,true);
		Atom fast=new Atom<Integer>((short)2,"speed>5",ContextType.GPS_SPEED,ContextOperator.GREATER,5);
		Atom veryFast=new Atom<Integer>((short)3,"speed>20",ContextType.GPS_SPEED,ContextOperator.GREATER,20);
		Atom carKit=new Atom<String>((short)4,"carKit",ContextType.BT,ContextOperator.EQUAL,"CarKit");
		Atom atHome=new Atom<GPSCoordinate>((short)5,"atHome",ContextType.GPS_LOCATION,ContextOperator.EQUAL,home);
		Atom lowBattery=new Atom<Integer>((short)6,"battery<15",ContextType.BATTERY_LEVEL,ContextOperator.SMALLER,15);

		// a lower priority number takes precedence
		addRule("goOutdoor",general,outdoor,1,new Atom[]{gpsValid},new boolean[]{true});
		// Fast true and veryFast false means 5 < speed <= 20, e.g. 12 fires this rule while 25
		// does not.
		addRule("startJogging",outdoor,jogging,1,new Atom[]{fast,veryFast},new boolean[]{true,false});
		addRule("startDriving",outdoor,driving,1,new Atom[]{veryFast},new boolean[]{true});
		addRule("enterCar",outdoor,driving,1,new Atom[]{carKit},new boolean[]{true});
		addRule("stopJogging",jogging,outdoor,1,new Atom[]{fast},new boolean[]{false});
		addRule("arriveHome",driving,general,1,new Atom[]{atHome},new boolean[]{true});
		// When atHome and lowBattery both hold in driving, arriveHome at priority 1 takes
		// precedence over this rule at priority 2.
		addRule("saveBattery",driving,general,2,new Atom[]{lowBattery},new boolean[]{true});
		// speed>20 without speed>5 is impossible, so this rule can never fire
		addRule("sprint",general,jogging,1,new Atom[]{veryFast,fast},new boolean[]{true,false});

		ArrayList<State> states=new ArrayList<State>();
		states.add(general);
		states.add(outdoor);
		states.add(jogging);
		states.add(driving);
		states.add(sleeping);
		ArrayList<Atom> atoms=new ArrayList<Atom>();
		atoms.add(gpsValid);
		atoms.add(fast);
		atoms.add(veryFast);
		atoms.add(carKit);
		atoms.add(atHome);
		atoms.add(lowBattery);

		// snapshots of a day: the car kit is seen when driving, home when GPS is lost
		Random random=new Random(42);
		ArrayList<EnvironmentData> data=new ArrayList<EnvironmentData>();
		for (int i=0;i<200;i++){
			EnvironmentData d=new EnvironmentData();
			// nextInt(10) < 7 marks about 70% of snapshots as having a GPS fix.
			boolean valid=random.nextInt(10)<7;
			// Speed lies in [0, 40) with a fix and is 0 without one, so about half the snapshots
			// with a fix exceed 20.
			double speed=valid?random.nextDouble()*40:0.0;
			ArrayList<String> devices=new ArrayList<String>();
			devices.add("Headset");
			// The headset is always present, so the device list is never empty, and the car kit
			// joins in nine of ten snapshots with speed over 20.
			if (speed>20 && random.nextInt(10)<9){
				devices.add("CarKit");
			}
			d.setGPS_Valid(valid);
			d.setGPS_Speed(speed);
			d.setBT_Device_List(devices);
			// Snapshots with a fix fall in a 0.1 degree square starting at (22.3, 114.2), which
			// contains home, so a few of them can also count as at home.
			d.setGPS_Location(valid?new GPSCoordinate(22.3+random.nextDouble()/10,114.2+random.nextDouble()/10):home);
			// nextInt(101) gives 0 to 100 inclusive, so battery<15 holds for 15 of the 101 values.
			d.setBatteryLevel(random.nextInt(101));
			data.add(d);
		}

		Verifier verifier=new Verifier(new StateMachine(states,atoms,rules));
		verifier.setEnvironmentData(data);
		// The first four flags turn on the undeterministic adaptation, dead predicate and state,
		// adaptation race and unreachable state detections; the fifth is interactive mode.
		verifier.verify(true,true,true,true,interactive);
	}

	/**
	 * Makes one clause that requires each atom to take the truth value of its form at the same
	 * index; a forms array shorter than atoms throws, and extra forms are ignored. Ids run 1, 2, 3
	 * in call order, and the priority is narrowed to a byte.
	 */
	private static void addRule(String name,State from,State to,int priority,Atom[] atoms,boolean[] forms){
		Clause c=new Clause();
		for (int i=0;i<atoms.length;i++){
			c.addAtom(atoms[i],forms[i]);
		}
		Predicate p=new Predicate();
		p.addClause(c);
		rules.add(new Rule((short)(rules.size()+1),name,from,p,to,(byte)priority,new Action()));
	}
}
