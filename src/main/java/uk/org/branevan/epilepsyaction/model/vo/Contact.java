/*
 * Value object for a contact, kept apart from BaseVO. It has no sync fields, uses the _id and
 * display_name columns, and returns no table. equals and match both compare only the local id.
 */
package uk.org.branevan.epilepsyaction.model.vo;

import java.util.ArrayList;
import java.util.Calendar;

import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.adapters.EAVOListSection;
import uk.org.branevan.epilepsyaction.model.constants.Table;

public class Contact implements EAVO{

	public int id;
	public String displayName;
	public Calendar updatedAt;
	
	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String getSubtitle() {
		// Returns null, not an empty string as BaseVO does.
		return null;
	}

	@Override
	public EAVOListSection getListSection() {
		// Uses the whole display name as the section rather than its first letter, so each
		// distinct name forms its own section.
		return new EAVOListSection(displayName, displayName);
	}

	@Override
	public Table getTable() {
		return null;
	}

	@Override
	public String getValues() {
		return "?, ?";
	}

	@Override
	public String getNames() {
		return "_id, display_name";
	}

	@Override
	public int getPromptId() {
		return R.string.enter_contact_details;
	}

	@Override
	public int getId() {
		return id;
	}
	
	/**
	 * Quoted where clause on the _id column: id 12 gives _id='12'.
	 */
	public String getDeleteQuery(){
		return "_id='" + id + "'";
	}

	@Override
	public ArrayList<String> toStringArgs() {
		ArrayList<String> args = new ArrayList<String>();

		// If id is greater than 0, put the ID in at the start.
		if (id > 0) {
			args.add(String.valueOf(id));
		}

		args.add(displayName);

		return args;
	}
	
	@Override
	public boolean equals(Object o){
		boolean result = false;
		if (o instanceof EAVO){
			result = ((EAVO)o).getId() == getId();
		}
		return result;
	}
	
	public boolean match(EAVO eavo){
		return eavo.getId() == getId();
	}

	@Override
	public Calendar getUpdatedAt() {
		return this.updatedAt;
	}

	@Override
	public void setUpdatedAt(Calendar cal) {
		this.updatedAt = cal;
	}

	@Override
	public boolean hasRelations() {
		return false;
	}
}
