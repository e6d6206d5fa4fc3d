/*
 * Link row that joins a seizure type id to a common trigger id in Table.T_SEIZURE_TYPE_TRIGGERS.
 * With getId fixed at 0, the two ids together identify the row for deletion and equality, and
 * match uses only the seizure type. Null is returned for display, subtitle and list section,
 * leaving only a prompt string id.
 */
package uk.org.branevan.epilepsyaction.model.vo;

import java.util.ArrayList;
import java.util.Calendar;

import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.adapters.EAVOListSection;
import uk.org.branevan.epilepsyaction.model.constants.Table;

public class SeizureTypeTrigger implements EAVO {
	
	public long seizureType;
	public long commonTrigger;
	
	private Calendar updatedAt;

	@Override
	public String getDisplayName() {
		return null;
	}

	@Override
	public int getPromptId() {
		return R.string.me_view_seizure_type_triggers_hint;
	}

	@Override
	public String getSubtitle() {
		return null;
	}

	@Override
	public EAVOListSection getListSection() {
		return null;
	}

	@Override
	public Table getTable() {
		return Table.T_SEIZURE_TYPE_TRIGGERS;
	}
	
	@Override
	public String getValues() {
		return "?, ?";
	}
	
	@Override
	public String getNames() {
		return "seizureType, commonTrigger";
	}
	
	@Override
	public int getId() {
		return 0;
	}

	@Override
	public ArrayList<String> toStringArgs() {
		ArrayList<String> s = new ArrayList<String>();
		s.add(String.valueOf(seizureType));
		s.add(String.valueOf(commonTrigger));
		return s;
	}

	@Override
	public String getDeleteQuery() {
		// Deletes by both ids, for example seizureType='4' AND commonTrigger='9'.
		return "seizureType='" + seizureType + "' AND commonTrigger='" + commonTrigger + "'";
	}

	/**
	 * Casts directly, so the argument must be a SeizureTypeTrigger; equality needs both the type
	 * and the trigger id to match.
	 */
	@Override
	public boolean equals(Object obj) {
		SeizureTypeTrigger other = (SeizureTypeTrigger)obj;
		return other.seizureType == seizureType && other.commonTrigger == commonTrigger;
	}

	/**
	 * Any trigger link for the same seizure type matches, unlike equals.
	 */
	@Override
	public boolean match(EAVO eavo) {
		SeizureTypeTrigger other = (SeizureTypeTrigger)eavo;
		return other.seizureType == seizureType;
	}
	
	@Override
	public Calendar getUpdatedAt() {
		return updatedAt;
	}

	@Override
	public void setUpdatedAt(Calendar cal) {
		updatedAt = cal;
	}

	@Override
	public boolean hasRelations() {
		return false;
	}
}
