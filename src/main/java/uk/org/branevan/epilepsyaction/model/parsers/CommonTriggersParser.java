/*
 * Handles conversion of common-trigger records among database Cursor rows, Parse objects and
 * CommonTrigger value objects. All field copying is done by ParserHelper, guided by one ParserItem
 * table from getItems that lists the same shared fields as the other common-record parsers plus
 * name. The overloads taking a ParseVO first cast it to CommonTrigger, so any other subtype throws
 * a ClassCastException.
 */
package uk.org.branevan.epilepsyaction.model.parsers;

import android.database.Cursor;

import com.parse.ParseObject;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.constants.DBC;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.vo.CommonTrigger;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.ParseVO;

public class CommonTriggersParser implements Parser {

    private ParserItem[] parserItems;

    @Override
    public ParserItem[] getItems() {
        if (this.parserItems == null) {
            // The table is built on first use and kept. name is STRING on both sides, while
            // deleted switches from BOOLEAN to INT.
            this.parserItems = new ParserItem[]{
            new ParserItem(DBC.CREATED_HERE, ParserType.BOOLEAN, ParserType.NULL),
            new ParserItem(DBC.DELETED, ParserType.BOOLEAN, ParserType.INT),
            new ParserItem(DBC.ID, ParserType.INT, ParserType.NULL),
            new ParserItem(DBC.OBJECT_ID, ParserType.STRING, ParserType.STRING),
            new ParserItem(DBC.SYNC_STATUS, ParserType.INT, ParserType.NULL),
            new ParserItem(DBC.UPDATED_AT, ParserType.DATE, ParserType.NULL),
            new ParserItem("name", ParserType.STRING, ParserType.STRING)};
        }
        return parserItems;
    }

    @Override
    public EAVO create() {
        return new CommonTrigger("");
    }

    @Override
    public EAVO parseFromParseObject(ParseObject po) {
        return ParserHelper.setEAVOFromParseItems(new CommonTrigger(""), po, getItems());
    }

    @Override
    public ParseObject toParseObject(ParseVO pvo) {
        CommonTrigger eavo = (CommonTrigger)pvo;
        // objectId is copied across so the built object refers to the same remote record as pvo;
        // the helper's Boolean result is discarded.
        ParseObject po = new ParseObject(Table.T_COMMON_TRIGGER.id);
        po.setObjectId(pvo.getObjectId());
        ParserHelper.setParseObjectFromEAVOItems(eavo, po, getItems());
        return po;
    }

    @Override
    public EAVO parseFromParseObject(ParseVO pvo, ParseObject po) {
        CommonTrigger eavo = (CommonTrigger)pvo;
        return ParserHelper.setEAVOFromParseItems(eavo, po, getItems());
    }

    @Override
    public Boolean toParseObject(ParseVO pvo, ParseObject po) {
        CommonTrigger eavo = (CommonTrigger)pvo;
        return ParserHelper.setParseObjectFromEAVOItems(eavo, po, getItems());
    }

    @Override public ArrayList<EAVO> parse(Cursor c) {
        ArrayList<EAVO> triggers = new ArrayList<EAVO>();
        // Reading starts wherever the cursor currently sits, so a cursor already moved past its
        // rows yields an empty list.
        while (c.moveToNext()) {
            CommonTrigger trigger = new CommonTrigger("");
            ParserHelper.setFromCursor(trigger, getItems(), c);
            triggers.add(trigger);
        }
        return triggers;
    }
}
