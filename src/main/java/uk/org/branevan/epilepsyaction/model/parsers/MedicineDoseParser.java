/*
 * Converts medicine dose records between local database cursor rows, MedicineDose objects and
 * Parse objects. One item list, built on first use, drives ParserHelper's shared field copying in
 * every direction. The dose period is not on that list, so each conversion reads or writes it by
 * hand as its index under the key "period". Both Parse-side update methods report change: the
 * reading side returns null when nothing changed, and the writing side returns a Boolean.
 */
package uk.org.branevan.epilepsyaction.model.parsers;

import android.database.Cursor;

import com.telrolor.dispatcher.events.EventDispatcher;
import com.parse.ParseObject;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.constants.DBC;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDose;
import uk.org.branevan.epilepsyaction.model.vo.ParseVO;
import uk.org.branevan.epilepsyaction.model.vo.Period;

public class MedicineDoseParser extends EventDispatcher implements Parser
{
    /**
     * Built on the first getItems call and then reused, so every ParserHelper call gets the same
     * array instance.
     */
    private ParserItem[] parserItems;
    public ParserItem[] getItems()
    {
        if(parserItems == null)
        {
            // Fields copied by ParserHelper. The medicine and medicine type each appear twice:
            // once as INT with a NULL second type, and once as POINTER on both sides. The days of
            // the week are a RELATION named by the days table id. Period has no item here.
            parserItems = new ParserItem[]{
                    new ParserItem(DBC.CREATED_HERE, ParserType.BOOLEAN, ParserType.NULL),
                    new ParserItem(DBC.DELETED, ParserType.BOOLEAN, ParserType.INT),
                    new ParserItem(DBC.ID, ParserType.INT, ParserType.NULL),
                    new ParserItem(DBC.OBJECT_ID, ParserType.STRING, ParserType.STRING),
                    new ParserItem(DBC.SYNC_STATUS, ParserType.INT, ParserType.NULL),
                    new ParserItem(DBC.UPDATED_AT, ParserType.DATE, ParserType.NULL),
                    new ParserItem("atTime", ParserType.DATE, ParserType.DATE),
                    new ParserItem("date", ParserType.DATE, ParserType.DATE),
                    new ParserItem("doses", ParserType.INT, ParserType.INT),
                    new ParserItem("starting", ParserType.DATE, ParserType.DATE),
                    new ParserItem("useReminders", ParserType.BOOLEAN, ParserType.BOOLEAN),
                    new ParserItem("ending", ParserType.DATE, ParserType.DATE),
                    new ParserItem("hasEnd", ParserType.BOOLEAN, ParserType.BOOLEAN),
                    new ParserItem("notes", ParserType.STRING, ParserType.STRING),
                    new ParserItem("periodString", ParserType.STRING, ParserType.STRING),
                    new ParserItem("quantity", ParserType.FLOAT, ParserType.FLOAT),
                    new ParserItem("shouldRepeat", ParserType.BOOLEAN, ParserType.BOOLEAN),
                    new ParserItem("units", ParserType.STRING, ParserType.STRING),
                    new ParserItem("notificationSound", ParserType.STRING, ParserType.STRING),
                    //FOREIGN KEYS
                    new ParserItem("medicine", "medicineId", "medicine", ParserType.INT, ParserType.NULL),
                    new ParserItem("medicineType", "medicineTypeId", "medicineType", ParserType.INT, ParserType.NULL),
                    new ParserItem("medicine", "medicine", "medicine", ParserType.POINTER, ParserType.POINTER),
                    new ParserItem("medicineType", "medicineType", "type", ParserType.POINTER, ParserType.POINTER),
                    new ParserItem(Table.T_MEDICINE_DOSE_DAYS.id, "day", "daysOfWeek", ParserType.RELATION, ParserType.RELATION)
            };
        }
        return parserItems;
    }
    public EAVO create()
    {
        return new MedicineDose();
    }
    public ArrayList<EAVO> parse(Cursor c)
    {
        // The period column index is looked up once for the whole cursor. Reading starts at the
        // cursor's current position, so a fresh query cursor yields every row, while an already
        // advanced one yields only the rows left.
        int periodIndex = c.getColumnIndex("period");
        ArrayList<EAVO> doses = new ArrayList<EAVO>();
        while(c.moveToNext())
        {
            MedicineDose dose = new MedicineDose();
            ParserHelper.setFromCursor(dose, getItems(), c);
            // Period is not on the item list, so after the shared copy the stored index is mapped
            // to a Period object.
            dose.period = Period.getPeriod(c.getInt(periodIndex));
            doses.add(dose);
        }
        return doses;
    }
    public EAVO parseFromParseObject(ParseObject po)
    {
        // Delegates with a fresh dose, so the result follows the same null-when-unchanged rule as
        // the two-argument version.
        return parseFromParseObject(new MedicineDose(), po);
    }

    public ParseObject toParseObject(ParseVO pvo)
    {
        // The new object's class name is the dose table id. The change flag from the delegate is
        // not needed here and is dropped.
        ParseObject po = new ParseObject(Table.T_MEDICINE_DOSE.id);
        toParseObject(pvo, po);
        return po;
    }

    public EAVO parseFromParseObject(ParseVO pvo, ParseObject po)
    {
        // The cast throws ClassCastException unless pvo is a MedicineDose.
        MedicineDose eavo = (MedicineDose)pvo;
        MedicineDose updatedEAVO = (MedicineDose)ParserHelper.setEAVOFromParseItems(eavo, po, getItems());
        Boolean hasUpdated = (updatedEAVO != null);
        // Example: a local period index of 2 and a remote index of 3 puts the remote period on
        // eavo and marks the result as updated, even if no item changed.
        if(eavo.period.index != po.getInt("period"))
        {
            eavo.period = Period.getPeriod(po.getInt("period"));
            hasUpdated = true;
        }
        // Returns null when neither the items nor the period changed. The helper's copy was saved
        // before the period was read, so it takes the period too.
        if(!hasUpdated) updatedEAVO = null;
        else if(updatedEAVO == null) updatedEAVO = eavo;
        else updatedEAVO.period = eavo.period;
        return updatedEAVO;
    }
    public Boolean toParseObject(ParseVO pvo, ParseObject po)
    {
        MedicineDose eavo = (MedicineDose)pvo;
        // po takes the VO's object id before the item copy.
        po.setObjectId(pvo.getObjectId());
        Boolean hasUpdated = ParserHelper.setParseObjectFromEAVOItems(eavo, po, getItems());
        // The period is written, as its index, only when it differs from the stored one, so an
        // unchanged period leaves the flag as the helper set it.
        if(po.getInt("period") != eavo.period.index)
        {
            po.put("period", eavo.period.index);
            hasUpdated = true;
        }
        return hasUpdated;
    }
}
