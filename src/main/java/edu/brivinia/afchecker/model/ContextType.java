/*
 * Short codes naming which EnvironmentData reading an Atom evaluates; each selects a branch in
 * Atom.evaluate and fixes the target's expected type.
 */
package edu.brivinia.afchecker.model;

public interface ContextType {
	
	static final short GPS_VALID = 1;
	static final short GPS_LOCATION = 2;
	static final short GPS_SPEED = 3;
	static final short BT = 4;
	static final short BT_COUNT = 5;
	static final short TIME = 6;
	static final short WIFI_ID = 7;
	static final short BATTERY_LEVEL = 8;
	
}
