/*
 * A numbered, named state that Rules reference as their current and next state; it holds only
 * those two values.
 */
package edu.brivinia.afchecker.model;

public class State {
	
	private short no;
	private String name;
	
	public State(short stateNo, String stateName){
		this.no = stateNo;
		this.name = stateName;
	}

	public short getNo() {
		return no;
	}

	public void setNo(short stateNo) {
		this.no = stateNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String stateName) {
		this.name = stateName;
	}
	
}
