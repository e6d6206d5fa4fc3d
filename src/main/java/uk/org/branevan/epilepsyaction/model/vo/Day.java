/*
 * Value object for a weekday in T_DAY. It stores a name and a dayOrder after the base sync
 * columns, in that order in names, placeholders and arguments.
 */
package uk.org.branevan.epilepsyaction.model.vo;

import java.util.ArrayList;
import java.util.Calendar;

import uk.org.branevan.epilepsyaction.adapters.EAVOListSection;
import uk.org.branevan.epilepsyaction.model.constants.Table;

public class Day extends BaseVO{

	public String name;
	public int dayOrder;
	
	public Day(String name){
		this.name = name;
	}
	
	public String toString(){
		return name;
	}
	
	public String getDisplayName(){
		return name;
	}
	
	public Table getTable(){
		return Table.T_DAY;
	}
	
	@Override
	public String getValues(){
		return super.getValues().concat(", ?, ?");
	}

	@Override
	public String getNames(){
		return super.getNames().concat(", name, dayOrder");
	}
	
	/**
	 * Maps dayOrder 0 to 5 onto Calendar.MONDAY through SATURDAY, and 6 onto SUNDAY. For example,
	 * 2 gives MONDAY + 2, which is TUESDAY.
	 */
	public int getDayOfWeek(){
		if(dayOrder == 6){
			return Calendar.SUNDAY;
		}
		
		return dayOrder + Calendar.MONDAY;
	}
	
	/**
	 * Sections by dayOrder instead of by name, so each day gets a section keyed by its order
	 * number.
	 */
	public EAVOListSection getListSection(){
		String sort = String.valueOf(dayOrder);
		return new EAVOListSection(sort, sort);
	}

	@Override
	public ArrayList<String> toStringArgs() {
		ArrayList<String> args = super.toStringArgs();

		args.add(name);
		args.add(String.valueOf(dayOrder));

		return args;
	}
	
	@Override
	public String getSecondaryId(){
		return "name";
	}
}
