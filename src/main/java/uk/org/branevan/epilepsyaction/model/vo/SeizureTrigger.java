/*
 * Named seizure trigger stored in Table.T_SEIZURE_TRIGGER. It appends a single name column to the
 * BaseVO fields and uses the name as its display text.
 */
package uk.org.branevan.epilepsyaction.model.vo;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.constants.Table;

public class SeizureTrigger extends BaseVO {

	public String name;

	public SeizureTrigger(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public String getDisplayName() {
		return name;
	}
	
	@Override
	public Table getTable() {
		return Table.T_SEIZURE_TRIGGER;
	}
	
	@Override
	public String getValues() {
		// One placeholder, matching the single name column and the one value added below.
		return super.getValues() + ", ?";
	}
	
	@Override
	public String getNames() {
		return super.getNames() + ", name";
	}
	
	@Override
	public ArrayList<String> toStringArgs() {
		ArrayList<String> s = super.toStringArgs();
		s.add(name);
		return s;
	}

	@Override
	public String getSecondaryId() {
		// Returns the name column as this record's secondary identifier.
		return "name";
	}

}
