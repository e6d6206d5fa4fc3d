/*
 * Holds one recorded seizure and maps it to column names, placeholders and string arguments for
 * Table.T_SEIZURE, after the BaseVO fields. The linked type and trigger can be held as objects or
 * as bare ids, and on save the object's id takes priority. The date also decides which list
 * section the seizure is grouped under.
 */
package uk.org.branevan.epilepsyaction.model.vo;

import java.util.ArrayList;
import java.util.Calendar;

import uk.org.branevan.epilepsyaction.adapters.EAVOListSection;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.utils.DateUtils;

public class Seizure extends BaseVO {
    public Calendar date;
    public float length = -1;
    public String notes;
    public SeizureTrigger trigger;
    public int triggerId;
    public Boolean ambulanceCalled = false;
    public Boolean ambulanceNeeded = false;
    public Boolean awake = false;
    public Boolean menstrual = false;
    public Boolean warning = false;
    public SeizureType type;
    public int typeId;

    public String sectionIdentifier;

    public Seizure() {
    }

    @Override
    public String toString() {
        return DateUtils.getFormattedDate(date);
    }

    @Override
    public String getDisplayName() {
    	// Falls back to the formatted date when no type is attached.
    	if(type != null) return type.name;
        return toString();
    }

    @Override
    public String getSubtitle() {
        return DateUtils.getFormattedDate(date);
    }

    @Override
    public EAVOListSection getListSection() {
        // The section key is the date in epoch milliseconds, or "0" when there is no date; the
        // title comes from DateUtils.getMonthAndYear.
        String s = date != null ? String.valueOf(date.getTimeInMillis()) : "0";
        return new EAVOListSection(s, DateUtils.getMonthAndYear(date, -1));
    }

    @Override
    public Table getTable() {
        return Table.T_SEIZURE;
    }

    @Override
    public String getValues() {
        // Eleven placeholders, one for each column added in getNames and each value appended in
        // toStringArgs; all three must keep the same count and order.
        return super.getValues() + ", ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
    }

    @Override
    public String getNames() {
        return super.getNames() + ", date, length, notes, ambulanceCalled, ambulanceNeeded, awake, menstrual, warning, seizureType, seizureTrigger, sectionIdentifier";
    }

    @Override
    public ArrayList<String> toStringArgs() {
        ArrayList<String> s = super.toStringArgs();
        // The date is stored as epoch milliseconds and each boolean flag as "1" or "0".
        s.add(date != null ? String.valueOf(date.getTimeInMillis()) : "0");
        s.add(String.valueOf(length));
        s.add(notes);
        s.add(ambulanceCalled ? "1" : "0");
        s.add(ambulanceNeeded ? "1" : "0");
        s.add(awake ? "1" : "0");
        s.add(menstrual ? "1" : "0");
        s.add(warning ? "1" : "0");
        // Uses the linked object's id when one is present, otherwise the stored id field.
        s.add(type != null ? String.valueOf(type.id) : String.valueOf(typeId));
        s.add(trigger != null ? String.valueOf(trigger.id) : String.valueOf(triggerId));
        // The stored section identifier is derived from the date at save time, not read from the
        // sectionIdentifier field.
        s.add(DateUtils.parseSectionIdentifier(date));
        return s;
    }

    @Override
    public boolean hasRelations() {
        return true;
    }
}
