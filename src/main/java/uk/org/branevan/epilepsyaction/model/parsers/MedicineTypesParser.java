/*
 * Converts medicine type records, which hold only the shared bookkeeping fields and a name,
 * between cursor rows, MedicineType objects and Parse objects. Every conversion is a ParserHelper
 * copy over one cached item list, with no fields handled by hand.
 */
package uk.org.branevan.epilepsyaction.model.parsers;

import android.database.Cursor;

import com.parse.ParseObject;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.constants.DBC;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.MedicineType;
import uk.org.branevan.epilepsyaction.model.vo.ParseVO;

public class MedicineTypesParser implements Parser
{
    private ParserItem[] parserItems;
    public ParserItem[] getItems()
    {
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
            };
        }
        return parserItems;
    }
    public EAVO create()
    {
        // New objects start from a MedicineType built with an empty string argument, the same
        // starting point parse and parseFromParseObject use.
        return new MedicineType("");
    }

    public EAVO parseFromParseObject(ParseObject po)
    {
        // Returns the helper's result unchanged. Unlike the dose parser, there is no fallback to
        // the passed object.
        return ParserHelper.setEAVOFromParseItems(new MedicineType(""), po, getItems());
    }

    public ParseObject toParseObject(ParseVO pvo)
    {
        MedicineType eavo = (MedicineType)pvo;

        // Builds an object of the medicine type class, gives it the VO's object id, copies the
        // items and drops the change flag.
        ParseObject po = new ParseObject(Table.T_MEDICINE_TYPE.id);
        po.setObjectId(pvo.getObjectId());
        ParserHelper.setParseObjectFromEAVOItems(eavo, po, getItems());

        return po;
    }
    public EAVO parseFromParseObject(ParseVO pvo, ParseObject po)
    {
        MedicineType eavo = (MedicineType)pvo;
        return ParserHelper.setEAVOFromParseItems(eavo, po, getItems());
    }
    public Boolean toParseObject(ParseVO pvo, ParseObject po)
    {
        MedicineType eavo = (MedicineType)pvo;
        // Unlike the one-argument version, this leaves po's object id as it is and only copies the
        // items.
        return ParserHelper.setParseObjectFromEAVOItems(eavo, po, getItems());
    }

    public ArrayList<EAVO> parse(Cursor c)
    {
        ArrayList<EAVO> types = new ArrayList<EAVO>();
        // Reads from the cursor's current position to its end, making one MedicineType per row; an
        // empty cursor gives an empty list.
        while(c.moveToNext())
        {
            MedicineType type = new MedicineType("");
            ParserHelper.setFromCursor(type, getItems(), c);
            types.add(type);
        }
        return types;
    }

}
