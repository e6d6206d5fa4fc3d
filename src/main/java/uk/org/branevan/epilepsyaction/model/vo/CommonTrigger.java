/*
 * Stores a named common trigger in T_COMMON_TRIGGER. The name column and its placeholder are
 * appended after the base sync columns, and the name after the base arguments, in matching order;
 * getSecondaryId returns that column's name.
 */
package uk.org.branevan.epilepsyaction.model.vo;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.constants.Table;

public class CommonTrigger extends BaseVO{

	public String name;
	
	public CommonTrigger(String name){
		this.name = name;
	}
	
	public String toString(){
		return name;
	}
	
	public String getDisplayName(){
		return name;
	}
	
	public Table getTable(){
		return Table.T_COMMON_TRIGGER;
	}
	
	@Override
	public String getValues(){
		return super.getValues().concat(", ?");
	}

	@Override
	public String getNames(){
		return super.getNames().concat(", name");
	}

	@Override
	public ArrayList<String> toStringArgs() {
		ArrayList<String> args = super.toStringArgs();

		args.add(name);

		return args;
	}
	
	@Override
	public String getSecondaryId(){
		return "name";
	}
}
