/*
 * Converts MyEpilepsy records, which hold text, reference ids, an age, reminder and dnd times and
 * a dnd switch, between cursor rows, MyEpilepsy objects and Parse objects. Every conversion goes
 * through ParserHelper with one cached item list and no extra handling, so that list is the whole
 * field mapping. The two-argument methods update the given objects in place, while the
 * one-argument ones start from a fresh MyEpilepsy or a fresh Parse object.
 */
package uk.org.branevan.epilepsyaction.model.parsers;

import android.database.Cursor;

import com.parse.ParseObject;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.constants.DBC;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.MyEpilepsy;
import uk.org.branevan.epilepsyaction.model.vo.ParseVO;

public class MyEpilepsyParser implements Parser
{
    private ParserItem[] parserItems;
    public ParserItem[] getItems()
    {
        if(parserItems == null)
        {
            // The first six items are the shared fields the other parsers list. The rest use the
            // same type on both sides: the ref ids and age as INT, the times as DATE, dndOn as
            // BOOLEAN, and the rest as STRING.
            parserItems = new ParserItem[]{
                    new ParserItem(DBC.CREATED_HERE, ParserType.BOOLEAN, ParserType.NULL),
                    new ParserItem(DBC.DELETED, ParserType.BOOLEAN, ParserType.INT),
                    new ParserItem(DBC.ID, ParserType.INT, ParserType.NULL),
                    new ParserItem(DBC.OBJECT_ID, ParserType.STRING, ParserType.STRING),
                    new ParserItem(DBC.SYNC_STATUS, ParserType.INT, ParserType.NULL),
                    new ParserItem(DBC.UPDATED_AT, ParserType.DATE, ParserType.NULL),
                    new ParserItem("consultant", ParserType.STRING, ParserType.STRING),
                    new ParserItem("consultantRefId", ParserType.INT, ParserType.INT),
                    new ParserItem("country", ParserType.STRING, ParserType.STRING),
                    new ParserItem("dayReminderTime", ParserType.DATE, ParserType.DATE),
                    new ParserItem("dndEnd", ParserType.DATE, ParserType.DATE),
                    new ParserItem("dndStart", ParserType.DATE, ParserType.DATE),
                    new ParserItem("dndOn", ParserType.BOOLEAN, ParserType.BOOLEAN),
                    new ParserItem("emergency", ParserType.STRING, ParserType.STRING),
                    new ParserItem("gender", ParserType.STRING, ParserType.STRING),
                    new ParserItem("gp", ParserType.STRING, ParserType.STRING),
                    new ParserItem("gpRefId", ParserType.INT, ParserType.INT),
                    new ParserItem("language", ParserType.STRING, ParserType.STRING),
                    new ParserItem("nurse", ParserType.STRING, ParserType.STRING),
                    new ParserItem("nurseRefId", ParserType.INT, ParserType.INT),
                    new ParserItem("type", ParserType.STRING, ParserType.STRING),
                    new ParserItem("whatToDo", ParserType.STRING, ParserType.STRING),
                    new ParserItem("age", ParserType.INT, ParserType.INT),
            };
        }
        return parserItems;
    }
    public EAVO create()
    {
        return new MyEpilepsy();
    }
    public EAVO parseFromParseObject(ParseObject po)
    {
        // Fills a fresh MyEpilepsy and returns whatever the helper returns.
        return ParserHelper.setEAVOFromParseItems(new MyEpilepsy(), po, getItems());
    }

    public ParseObject toParseObject(ParseVO pvo)
    {
        MyEpilepsy eavo = (MyEpilepsy)pvo;

        // Builds an object of the MyEpilepsy table class, sets the VO's object id, copies the
        // items and drops the change flag.
        ParseObject po = new ParseObject(Table.T_MY_EPILEPSY.id);
        po.setObjectId(pvo.getObjectId());
        ParserHelper.setParseObjectFromEAVOItems(eavo, po, getItems());

        return po;
    }
    public EAVO parseFromParseObject(ParseVO pvo, ParseObject po)
    {
        MyEpilepsy eavo = (MyEpilepsy)pvo;
        // Updates the passed object in place through the helper and returns the helper's result.
        return ParserHelper.setEAVOFromParseItems(eavo, po, getItems());
    }
    public Boolean toParseObject(ParseVO pvo, ParseObject po)
    {
        MyEpilepsy eavo = (MyEpilepsy)pvo;
        // po's object id is left as it is; only the items are copied, and the helper's flag is
        // returned.
        return ParserHelper.setParseObjectFromEAVOItems(eavo, po, getItems());
    }

    public ArrayList<EAVO> parse(Cursor c)
    {
        ArrayList<EAVO> myEpilepsies = new ArrayList<EAVO>();
        // Makes one MyEpilepsy per row from the cursor's current position to the end; a cursor
        // with no rows left gives an empty list.
        while(c.moveToNext())
        {
            MyEpilepsy myEpilepsy = new MyEpilepsy();
            ParserHelper.setFromCursor(myEpilepsy, getItems(), c);
            myEpilepsies.add(myEpilepsy);
        }
        return myEpilepsies;
    }
}
