/*
 * Converts Day records between Cursor rows, Parse objects and Day value objects, with ParserHelper
 * doing each copy from the ParserItem table in getItems. Besides the shared fields, the table
 * holds name and an ordering field. That field is stored as dayOrder locally and named order on
 * the Parse side, in the same three-name form as the common-length parser's duration mapping.
 * ParseVO arguments are cast to Day.
 */
package uk.org.branevan.epilepsyaction.model.parsers;

import android.database.Cursor;

import com.telrolor.dispatcher.events.EventDispatcher;
import com.parse.ParseObject;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.constants.DBC;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.vo.Day;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.ParseVO;

public class DayParser extends EventDispatcher implements Parser {
    
    private ParserItem[] parserItems;

    @Override
    public ParserItem[] getItems() {
        if (this.parserItems == null) {
            // Built once and cached; the ordering item is the only one whose local and remote
            // names differ.
            this.parserItems = new ParserItem[]{
            new ParserItem(DBC.CREATED_HERE, ParserType.BOOLEAN, ParserType.NULL),
            new ParserItem(DBC.DELETED, ParserType.BOOLEAN, ParserType.INT),
            new ParserItem(DBC.ID, ParserType.INT, ParserType.NULL),
            new ParserItem(DBC.OBJECT_ID, ParserType.STRING, ParserType.STRING),
            new ParserItem(DBC.SYNC_STATUS, ParserType.INT, ParserType.NULL),
            new ParserItem(DBC.UPDATED_AT, ParserType.DATE, ParserType.NULL),
            new ParserItem("name", ParserType.STRING, ParserType.STRING),
            new ParserItem("dayOrder", "dayOrder", "order", ParserType.INT, ParserType.INT)};
        }
        return parserItems;
    }

    @Override
    public EAVO create() {
        return new Day("");
    }

    @Override public ArrayList<EAVO> parse(Cursor c) {
        ArrayList<EAVO> days = new ArrayList<EAVO>();
        while (c.moveToNext()) {
            Day day = new Day("");
            ParserHelper.setFromCursor(day, getItems(), c);
            days.add(day);
        }
        return days;
    }

    @Override
    public EAVO parseFromParseObject(ParseObject po) {
        // Unlike the other creation paths, the new Day starts with the remote name before the
        // helper copies the fields, name included.
        return ParserHelper.setEAVOFromParseItems(new Day(po.getString("name")), po, getItems());
    }

    @Override
    public ParseObject toParseObject(ParseVO pvo) {
        Day day = (Day)pvo;
        // Carries pvo's objectId into the new object in the day table; the helper's Boolean result
        // is dropped.
        ParseObject po = new ParseObject(Table.T_DAY.id);
        po.setObjectId(pvo.getObjectId());
        ParserHelper.setParseObjectFromEAVOItems(day, po, getItems());
        return po;
    }

    @Override
    public EAVO parseFromParseObject(ParseVO pvo, ParseObject po) {
        Day day = (Day)pvo;
        return ParserHelper.setEAVOFromParseItems(day, po, getItems());
    }

    @Override
    public Boolean toParseObject(ParseVO pvo, ParseObject po) {
        Day day = (Day)pvo;
        return ParserHelper.setParseObjectFromEAVOItems(day, po, getItems());
    }

}
