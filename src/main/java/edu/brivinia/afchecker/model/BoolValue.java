/*
 * Integer codes for three-valued truth (TRUE 1, FALSE 0, UNKNOWN -1), with a check that a value is
 * one of them.
 */
package edu.brivinia.afchecker.model;

public class BoolValue {
	
	public static final int TRUE = 1;
	public static final int FALSE = 0;
	public static final int UNKNOWN = -1;
	
	public static boolean isValidBoolValue(int i){
		if(i == TRUE || i == FALSE || i == UNKNOWN)
			return true;
		else
			return false;
	}

}
