/*
 * Named seizure type with notes and rescue medication text, stored in Table.T_SEIZURE_TYPE with
 * three columns after the BaseVO fields. It reports that it has related records.
 */
package uk.org.branevan.epilepsyaction.model.vo;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.constants.Table;

public class SeizureType extends BaseVO {

	public String name;
	public String notes;
	public String rescueMedication;

	/**
	 * Notes and rescue medication start as empty strings, so only name can reach toStringArgs as
	 * null.
	 */
	public SeizureType(String name) {
		this.name = name;
		notes = "";
		rescueMedication = "";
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
		return Table.T_SEIZURE_TYPE;
	}
	
	@Override
	public String getValues() {
		// Three placeholders, matching name, notes and rescueMedication in getNames and
		// toStringArgs.
		return super.getValues() + ", ?, ?, ?";
	}
	
	@Override
	public String getNames() {
		return super.getNames() + ", name, notes, rescueMedication";
	}
	
	@Override
	public ArrayList<String> toStringArgs() {
		ArrayList<String> s = super.toStringArgs();
		s.add(name);
		s.add(notes);
		s.add(rescueMedication);
		return s;
	}

	@Override
	public String getSecondaryId() {
		return "name";
	}

	@Override
	public boolean hasRelations() {
		return true;
	}
}
