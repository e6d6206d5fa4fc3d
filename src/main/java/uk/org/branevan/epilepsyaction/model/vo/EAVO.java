/*
 * Contract for row objects shown in lists and stored in tables. It covers display text, list
 * section, table, matching column, placeholder and argument lists, a delete clause, id matching
 * and an update time.
 */
package uk.org.branevan.epilepsyaction.model.vo;

import java.util.ArrayList;
import java.util.Calendar;

import uk.org.branevan.epilepsyaction.adapters.EAVOListSection;
import uk.org.branevan.epilepsyaction.model.constants.Table;

public interface EAVO {
	String getDisplayName();
	String getSubtitle();
	EAVOListSection getListSection();
	Table getTable();
	String getValues();
	String getNames();
	int getPromptId();
	int getId();
	
	String getDeleteQuery();

	boolean hasRelations();
	
	ArrayList<String> toStringArgs();
	
	boolean match(EAVO eavo);
	Calendar getUpdatedAt();
	void setUpdatedAt(Calendar cal);
}
