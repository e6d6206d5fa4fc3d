/*
 * Parameters for a fetch task: an event string, extra parameters, a getDeleted flag that starts
 * false, and either a table or a parser depending on the constructor. Whichever of those two is
 * not supplied stays null.
 */
package uk.org.branevan.epilepsyaction.model.vo;

import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.parsers.Parser;

public class GetEAVOTaskParams implements EAVOTaskParams{
	
	public Table table;
	public String event;
	public String additionalParams;
	public boolean getDeleted;
	public Parser parser;

	public GetEAVOTaskParams(Table table, String event, String params){
		this.event = event;
		this.table = table;
		this.additionalParams = params;
		this.getDeleted = false;
	}
	
	public GetEAVOTaskParams(Parser parser, String event, String params){
		this.event = event;
		this.parser = parser;
		this.additionalParams = params;
		this.getDeleted = false;
	}
	
	@Override
	public String getEvent(){
		return this.event;
	}
}
