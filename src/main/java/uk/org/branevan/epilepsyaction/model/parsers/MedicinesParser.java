/*
 * Converts medicine records (a name, an epilepsy flag and instructions, plus the shared
 * bookkeeping fields) between cursor rows, Medicine objects and Parse objects. All conversions go
 * through ParserHelper with one item list that is built on first use and reused afterwards.
 */
package uk.org.branevan.epilepsyaction.model.parsers;

import android.database.Cursor;

import com.parse.ParseObject;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.constants.DBC;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.Medicine;
import uk.org.branevan.epilepsyaction.model.vo.ParseVO;

public class MedicinesParser implements Parser
{
    private ParserItem[] parserItems;
    public ParserItem[] getItems()
    {
        // The array is created once and then reused by every conversion.
        if(parserItems == null)
        {
            parserItems = new ParserItem[]{
                    new ParserItem(DBC.CREATED_HERE, ParserType.BOOLEAN, ParserType.NULL),
                    new ParserItem(DBC.DELETED, ParserType.BOOLEAN, ParserType.INT),
                    new ParserItem(DBC.ID, ParserType.INT, ParserType.NULL),
                    new ParserItem(DBC.OBJECT_ID, ParserType.STRING, ParserType.STRING),
                    new ParserItem(DBC.SYNC_STATUS, ParserType.INT, ParserType.NULL),
                    new ParserItem(DBC.UPDATED_AT, ParserType.DATE, ParserType.NULL),

                    new ParserItem("name", ParserType.STRING, ParserType.STRING),
                    new ParserItem("forEpilepsy", ParserType.BOOLEAN, ParserType.BOOLEAN),
                    new ParserItem("instructions", ParserType.STRING, ParserType.STRING),
            };
        }
        return parserItems;
    }
    public EAVO create()
    {
        // Each new Medicine is built with an empty string argument, as in parse and
        // parseFromParseObject.
        return new Medicine("");
    }
    public ArrayList<EAVO> parse(Cursor c)
    {
        ArrayList<EAVO> medicines = new ArrayList<EAVO>();
        // Rows are read from the cursor's current position to its end; an empty cursor returns an
        // empty list.
        while(c.moveToNext())
        {
            Medicine medicine = new Medicine("");
            ParserHelper.setFromCursor(medicine, getItems(), c);
            medicines.add(medicine);
        }
        return medicines;
    }
    public EAVO parseFromParseObject(ParseObject po)
    {
        // The helper's result is returned as is, with no fallback to the fresh object.
        return ParserHelper.setEAVOFromParseItems(new Medicine(""), po, getItems());
    }

    public ParseObject toParseObject(ParseVO pvo)
    {
        Medicine eavo = (Medicine)pvo;
        ParseObject po = new ParseObject(Table.T_MEDICINE.id);
        // Gives the new object of the medicine class the VO's object id before copying the items.
        // The helper's change flag is dropped.
        po.setObjectId(pvo.getObjectId());
        ParserHelper.setParseObjectFromEAVOItems(eavo, po, getItems());
        return po;
    }
    public EAVO parseFromParseObject(ParseVO pvo, ParseObject po)
    {
        Medicine eavo = (Medicine)pvo;
        return ParserHelper.setEAVOFromParseItems(eavo, po, getItems());
    }
    public Boolean toParseObject(ParseVO pvo, ParseObject po)
    {
        Medicine eavo = (Medicine)pvo;
        // Unlike the one-argument version, po's object id is not set here. The result is the
        // helper's change flag.
        return ParserHelper.setParseObjectFromEAVOItems(eavo, po, getItems());
    }
}
