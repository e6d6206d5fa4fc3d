/*
 * Carries one or more EAVO records and an event name as parameters for an update task. Both
 * constructors set sync to true, and the single-record constructor wraps its record in a new
 * one-element list.
 */
package uk.org.branevan.epilepsyaction.model.vo;

import java.util.ArrayList;

public class UpdateEAVOTaskParams implements EAVOTaskParams {

	public ArrayList<EAVO> data;
	
	public String event;
		
	public Boolean sync;

	public UpdateEAVOTaskParams(ArrayList<EAVO> data, String event) {
		this.data = data;
		this.event = event;
		this.sync = true;
	}
	
	public UpdateEAVOTaskParams(EAVO data, String event) {
		this.data = new ArrayList<EAVO>();
		this.data.add(data);
		this.event = event;
		this.sync = true;
	}
	
	@Override
	public String getEvent() {
		
		return this.event;
	}
	
	
	
}
