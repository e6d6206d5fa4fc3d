/*
 * Builds a fixed registry of database tables when the class loads. Each constant pairs a table id
 * with a parser for that table, plus a user-table flag and a link flag, and the constructor
 * appends each one to a shared static list. getTableById looks tables up in that list by id.
 * tableIsTypeValue picks out the five seizureType link tables by identity.
 */
package uk.org.branevan.epilepsyaction.model.constants;

import java.util.ArrayList;
import java.util.Iterator;

import uk.org.branevan.epilepsyaction.model.parsers.CommonEffectsParser;
import uk.org.branevan.epilepsyaction.model.parsers.CommonLengthsParser;
import uk.org.branevan.epilepsyaction.model.parsers.CommonTriggersParser;
import uk.org.branevan.epilepsyaction.model.parsers.CommonTypesParser;
import uk.org.branevan.epilepsyaction.model.parsers.CommonWarningsParser;
import uk.org.branevan.epilepsyaction.model.parsers.DayParser;
import uk.org.branevan.epilepsyaction.model.parsers.MedicineDoseDaysParser;
import uk.org.branevan.epilepsyaction.model.parsers.MedicineDoseParser;
import uk.org.branevan.epilepsyaction.model.parsers.MedicineDoseTakenParser;
import uk.org.branevan.epilepsyaction.model.parsers.MedicineTypesParser;
import uk.org.branevan.epilepsyaction.model.parsers.MedicinesParser;
import uk.org.branevan.epilepsyaction.model.parsers.MyEpilepsyParser;
import uk.org.branevan.epilepsyaction.model.parsers.NewsParser;
import uk.org.branevan.epilepsyaction.model.parsers.Parser;
import uk.org.branevan.epilepsyaction.model.parsers.SeizureTriggersParser;
import uk.org.branevan.epilepsyaction.model.parsers.SeizureTypeEffectsParser;
import uk.org.branevan.epilepsyaction.model.parsers.SeizureTypeLengthsParser;
import uk.org.branevan.epilepsyaction.model.parsers.SeizureTypeTriggersParser;
import uk.org.branevan.epilepsyaction.model.parsers.SeizureTypeTypesParser;
import uk.org.branevan.epilepsyaction.model.parsers.SeizureTypeWarningsParser;
import uk.org.branevan.epilepsyaction.model.parsers.SeizureTypesParser;
import uk.org.branevan.epilepsyaction.model.parsers.SeizuresParser;
import uk.org.branevan.epilepsyaction.model.parsers.SupportParser;

/**
 * A database table with its parser; every instance registers itself in {@link #tables}.
 */
public class Table {

	/**
	 * Static fields are set in the order they are written, so this list must be declared above the
	 * constants. If it were moved below them, the first constructor would call add on null and
	 * class loading would fail.
	 */
	public static ArrayList<Table> tables = new ArrayList<>();
	
	/**
	 * The registry keeps the order in which these constants are written. Eight tables are marked
	 * as user tables, and six are marked as links: MedicineDoseDays and the five seizureType
	 * tables.
	 */
	public static final Table T_COMMON_TRIGGER = new Table("CommonTrigger", new CommonTriggersParser(), false, false);
	public static final Table T_COMMON_LENGTH = new Table("CommonLength", new CommonLengthsParser(), false, false);
	public static final Table T_COMMON_EFFECT = new Table("CommonEffect", new CommonEffectsParser(), false, false);
	public static final Table T_COMMON_TYPE = new Table("CommonType", new CommonTypesParser(), false, false);
	public static final Table T_COMMON_WARNING = new Table("CommonWarning", new CommonWarningsParser(), false, false);
	public static final Table T_DAY = new Table("Day", new DayParser(), false, false);
	public static final Table T_MEDICINE = new Table("Medicine", new MedicinesParser(), true, false);
	public static final Table T_MEDICINE_DOSE = new Table("MedicineDose", new MedicineDoseParser(), true, false);
	public static final Table T_MEDICINE_DOSE_DAYS = new Table("MedicineDoseDays", new MedicineDoseDaysParser(), true, true);
	public static final Table T_MEDICINE_DOSE_TAKEN = new Table("MedicineDoseTaken", new MedicineDoseTakenParser(), true, false);
	public static final Table T_MEDICINE_TYPE = new Table("MedicineType", new MedicineTypesParser(), false, false);
	public static final Table T_MY_EPILEPSY = new Table("MyEpilepsy", new MyEpilepsyParser(), true, false);
	public static final Table T_NEWS = new Table("News", new NewsParser(), false, false);
	public static final Table T_SUPPORT = new Table("Support", new SupportParser(), false, false);
	public static final Table T_SEIZURE = new Table("Seizure", new SeizuresParser(), true, false);
	public static final Table T_SEIZURE_TRIGGER = new Table("SeizureTrigger", new SeizureTriggersParser(), true, false);
	public static final Table T_SEIZURE_TYPE = new Table("SeizureType", new SeizureTypesParser(), true, false);
	/**
	 * These ids begin with a lower-case letter, unlike the others. getTableById uses
	 * case-sensitive equals, so "SeizureTypeEffects" would not find this table.
	 */
	public static final Table T_SEIZURE_TYPE_EFFECTS = new Table("seizureTypeEffects", new SeizureTypeEffectsParser(), false, true);
	public static final Table T_SEIZURE_TYPE_LENGTHS = new Table("seizureTypeLengths", new SeizureTypeLengthsParser(), false, true);
	public static final Table T_SEIZURE_TYPE_TRIGGERS = new Table("seizureTypeTriggers", new SeizureTypeTriggersParser(), false, true);
	public static final Table T_SEIZURE_TYPE_TYPES = new Table("seizureTypeTypes", new SeizureTypeTypesParser(), false, true);
	public static final Table T_SEIZURE_TYPE_WARNINGS = new Table("seizureTypeWarnings", new SeizureTypeWarningsParser(), false, true);
	
	public String id;
	public Parser parser;
	public Boolean userTable;
	public Boolean isLink;
	
	/**
	 * Every Table built anywhere is added to the list, and duplicate ids are not checked. If two
	 * tables share an id, getTableById returns the one created first.
	 */
	public Table(String id, Parser parser, Boolean userTable, Boolean isLink){
		this.id = id;
		this.parser = parser;
		this.userTable = userTable;
		this.isLink = isLink;
		
		tables.add(this);
	}
	
	/**
	 * Compares references rather than ids. It returns true for exactly the five seizureType link
	 * tables, which is the isLink set without MedicineDoseDays.
	 */
	public static boolean tableIsTypeValue(Table pTable) {
		if (pTable == Table.T_SEIZURE_TYPE_EFFECTS ||
				pTable == Table.T_SEIZURE_TYPE_LENGTHS ||
				pTable == Table.T_SEIZURE_TYPE_TRIGGERS ||
				pTable == Table.T_SEIZURE_TYPE_TYPES ||
				pTable == Table.T_SEIZURE_TYPE_WARNINGS) 
			return true;
		else 
			return false;
	}
	
	/**
	 * Returns the table id, so concatenating a Table into a string gives its id, such as
	 * "Seizure".
	 */
	@Override
	public String toString(){
		return id;
	}
	
	/**
	 * Scans the list in order and returns the first table whose id matches exactly. For example,
	 * "SeizureType" returns T_SEIZURE_TYPE, but "seizureType" returns null. A null pId also
	 * returns null, because equals(null) is false.
	 */
	public static Table getTableById(String pId) {
		Table ret = null;
		
		Iterator<Table> iterator = tables.iterator();
		while(iterator.hasNext()) {
			Table t = iterator.next();
			if(t.id.equals(pId)) {
				ret = t;
				break;
			}
		}
		
		return ret;
	}
}
