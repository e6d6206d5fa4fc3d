/*
 * Name-only value object with no table. Display and toString return the name, which stays null
 * after the no-argument constructor.
 */
package uk.org.branevan.epilepsyaction.model.vo;

import uk.org.branevan.epilepsyaction.model.constants.Table;

public class Empty extends BaseVO{

	public String name;
	
	public Empty(){}
	
	public Empty(String name){
		this.name = name;
	}
	
	@Override
	public String getDisplayName(){
		return name;
	}
	
	@Override
	public Table getTable(){
		return null;
	}
	
	@Override
	public String toString(){
		return name;
	}

}
