/*
 * Value object for a medicine in T_MEDICINE. Its name, forEpilepsy and instructions columns follow
 * the base sync columns.
 */
package uk.org.branevan.epilepsyaction.model.vo;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.constants.Table;

public class Medicine extends BaseVO{
	/**
	 * These hide BaseVO's NAMES and VALUES. The overrides below append them after the base lists
	 * with a comma, and toStringArgs adds the three values in this same order.
	 */
	final static String NAMES = "name, forEpilepsy, instructions";
	final static String VALUES = "?, ?, ?";
	
	public String name;
	public Boolean forEpilepsy;
	public String instructions;

	public Medicine(String name){
		this.name = name;
		// New medicines default to forEpilepsy true, which is written as "1".
		this.forEpilepsy = true;
	}
	
	public String toString(){
		return name;
	}
	
	public String getDisplayName(){
		return name;
	}

	public Table getTable(){
		return Table.T_MEDICINE;
	}
	
	@Override
	public String getValues(){
		return super.getValues().concat(", " + VALUES);
	}

	@Override
	public String getNames(){
		return super.getNames().concat(", " + NAMES);
	}

	@Override
	public ArrayList<String> toStringArgs() {
		ArrayList<String> args = super.toStringArgs();

		args.add(name);
		args.add(forEpilepsy ? "1" : "0");
		args.add(instructions);

		return args;
	}
	
	@Override
	public boolean hasRelations(){
		return false;
	}
}
