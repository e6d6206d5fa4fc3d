/*
 * Converts records of doses taken between cursor rows, MedicineDoseTaken objects and Parse
 * objects, with one cached item list driving ParserHelper's copies. Reading from the cursor also
 * works out the fullDose and recorded flags from the stored values and the notes. Reading from
 * Parse clears recorded on the target before copying.
 */
package uk.org.branevan.epilepsyaction.model.parsers;

import android.database.Cursor;

import com.parse.ParseObject;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.constants.DBC;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDoseTaken;
import uk.org.branevan.epilepsyaction.model.vo.ParseVO;

public class MedicineDoseTakenParser implements Parser
{
    private ParserItem[] parserItems;
    public ParserItem[] getItems()
    {
        if(parserItems == null)
        {
            // Unlike in the dose parser, the medicineDose foreign key here is an INT on both
            // sides.
            parserItems = new ParserItem[]{
                    new ParserItem(DBC.CREATED_HERE, ParserType.BOOLEAN, ParserType.NULL),
                    new ParserItem(DBC.DELETED, ParserType.BOOLEAN, ParserType.INT),
                    new ParserItem(DBC.ID, ParserType.INT, ParserType.NULL),
                    new ParserItem(DBC.OBJECT_ID, ParserType.STRING, ParserType.STRING),
                    new ParserItem(DBC.SYNC_STATUS, ParserType.INT, ParserType.NULL),
                    new ParserItem(DBC.UPDATED_AT, ParserType.DATE, ParserType.NULL),
                    new ParserItem("notes", ParserType.STRING, ParserType.STRING),
                    new ParserItem("quantity", ParserType.FLOAT, ParserType.FLOAT),
                    new ParserItem("units", ParserType.STRING, ParserType.STRING),
                    new ParserItem("time", ParserType.DATE, ParserType.DATE),
                    new ParserItem("fullDose", ParserType.BOOLEAN, ParserType.BOOLEAN),
                    new ParserItem("recorded", ParserType.BOOLEAN, ParserType.BOOLEAN),
                    //FOREIGN KEYS
                    new ParserItem("medicineDose", "medicineDoseId", "medicineDose", ParserType.INT, ParserType.INT)
                };
        }
        return parserItems;
    }
    public EAVO create()
    {
        return new MedicineDoseTaken();
    }
    public ArrayList<EAVO> parse(Cursor c)
    {
        // Both column indexes are found once, before the loop. Rows are read from the cursor's
        // current position onward.
        int fullDoseIndex = c.getColumnIndex("fullDose");
        int recordedIndex = c.getColumnIndex("recorded");
        ArrayList<EAVO> dosesTaken = new ArrayList<EAVO>();
        while(c.moveToNext())
        {
            MedicineDoseTaken taken = new MedicineDoseTaken();
            ParserHelper.setFromCursor(taken, getItems(), c);
            // Overwrites the copied flag: a dose is full only if it is stored as 1 and the notes
            // are null or empty. Stored 1 with notes "half" gives false.
            taken.fullDose = (c.getInt(fullDoseIndex) == 1 && (taken.notes == null || taken.notes.equals("")));
            // Must come after the fullDose line, because it uses the recomputed value. A row
            // counts as recorded if it is stored as 1, is a full dose or has any notes. Stored 0,
            // fullDose 0 and null notes gives false.
            taken.recorded = (c.getInt(recordedIndex) == 1 || (taken.fullDose || (taken.notes != null && !taken.notes.equals(""))));
            dosesTaken.add(taken);
        }
        return dosesTaken;
    }
    public EAVO parseFromParseObject(ParseObject po)
    {
        return parseFromParseObject(new MedicineDoseTaken(), po);
    }

    public ParseObject toParseObject(ParseVO pvo)
    {
        ParseObject po = new ParseObject(Table.T_MEDICINE_DOSE_TAKEN.id);
        toParseObject(pvo, po);
        return po;
    }

    public EAVO parseFromParseObject(ParseVO pvo, ParseObject po)
    {
        MedicineDoseTaken eavo = (MedicineDoseTaken)pvo;
        // Recorded is cleared on the passed object before the copy, so that object changes even
        // when the helper reports no change.
        eavo.recorded = false;
        return ParserHelper.setEAVOFromParseItems(eavo, po, getItems());
    }
    public Boolean toParseObject(ParseVO pvo, ParseObject po)
    {
        MedicineDoseTaken eavo = (MedicineDoseTaken)pvo;
        // po takes the VO's object id before the item copy; only the items decide the returned
        // flag.
        po.setObjectId(pvo.getObjectId());
        return ParserHelper.setParseObjectFromEAVOItems(eavo, po, getItems());
    }

}
