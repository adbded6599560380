/*
 * Short codes for the comparison an Atom applies between a reading and its target.
 */
package edu.brivinia.afchecker.model;

public interface ContextOperator {

	static final short EQUAL = 1;
	static final short NOT_EQUAL = 2;
	static final short GREATER = 3;
	static final short GREATER_EQUAL = 4;
	static final short SMALLER = 5;
	static final short SMALLER_EQUAL = 6;

}
