/*
 * Stores a common length as an integer in T_COMMON_LENGTH, after the base sync columns; the value
 * is written as a decimal string, so 30 becomes "30". Display uses the same string, whose first
 * character is a digit, so every length falls in the "@" list section.
 */
package uk.org.branevan.epilepsyaction.model.vo;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.constants.Table;

public class CommonLength extends BaseVO{

	public int length;
	
	public CommonLength(int length){
		this.length = length;
	}
	
	public String toString(){
		return String.valueOf(length);
	}
	
	public String getDisplayName(){
		return String.valueOf(length);
	}
	
	public Table getTable(){
		return Table.T_COMMON_LENGTH;
	}
	
	@Override
	public String getValues(){
		return super.getValues().concat(", ?");
	}

	@Override
	public String getNames(){
		return super.getNames().concat(", length");
	}

	@Override
	public ArrayList<String> toStringArgs() {
		ArrayList<String> args = super.toStringArgs();

		args.add(String.valueOf(length));

		return args;
	}
	
	@Override
	public String getSecondaryId(){
		return "length";
	}
}
