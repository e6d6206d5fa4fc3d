/*
 * Moves common-warning records between database Cursor rows, Parse objects and CommonWarning value
 * objects. ParserHelper does the copying in every case, driven by the field table from getItems,
 * so the cursor path and the two Parse directions share one field list. Methods taking a ParseVO
 * cast it to CommonWarning before use.
 */
package uk.org.branevan.epilepsyaction.model.parsers;

import android.database.Cursor;

import com.parse.ParseObject;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.constants.DBC;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.vo.CommonWarning;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.ParseVO;

public class CommonWarningsParser implements Parser {

    private ParserItem[] parserItems;

    @Override
    public ParserItem[] getItems() {
        if (this.parserItems == null) {
            // Lazily built on the first call and cached in parserItems. deleted is the only entry
            // whose first and second types differ: BOOLEAN, then INT.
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
        return new CommonWarning("");
    }

    @Override
    public EAVO parseFromParseObject(ParseObject po) {
        return ParserHelper.setEAVOFromParseItems(new CommonWarning(""), po, getItems());
    }

    @Override
    public ParseObject toParseObject(ParseVO pvo) {
        CommonWarning eavo = (CommonWarning)pvo;
        // The object is created in the common-warning table with pvo's objectId, so it refers to
        // that existing remote object; the helper's Boolean is ignored.
        ParseObject po = new ParseObject(Table.T_COMMON_WARNING.id);
        po.setObjectId(pvo.getObjectId());
        ParserHelper.setParseObjectFromEAVOItems(eavo, po, getItems());
        return po;
    }

    @Override
    public EAVO parseFromParseObject(ParseVO pvo, ParseObject po) {
        // Fills the given instance in place instead of creating one.
        CommonWarning eavo = (CommonWarning)pvo;
        return ParserHelper.setEAVOFromParseItems(eavo, po, getItems());
    }

    @Override
    public Boolean toParseObject(ParseVO pvo, ParseObject po) {
        CommonWarning eavo = (CommonWarning)pvo;
        return ParserHelper.setParseObjectFromEAVOItems(eavo, po, getItems());
    }

    @Override public ArrayList<EAVO> parse(Cursor c) {
        ArrayList<EAVO> warnings = new ArrayList<EAVO>();
        // Iterates from the cursor's current position to the end; an empty cursor gives an empty
        // list.
        while (c.moveToNext()) {
            CommonWarning warning = new CommonWarning("");
            ParserHelper.setFromCursor(warning, getItems(), c);
            warnings.add(warning);
        }
        return warnings;
    }
}
