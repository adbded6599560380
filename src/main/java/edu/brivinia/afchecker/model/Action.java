/*
 * Action has no fields and only a no-argument constructor; each Rule stores one.
 */
package edu.brivinia.afchecker.model;

public class Action {

	public Action(){
		
	}
}
