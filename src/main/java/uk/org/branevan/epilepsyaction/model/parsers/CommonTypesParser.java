/*
 * Translates common-type records between Cursor rows, Parse objects and CommonType value objects.
 * Each direction delegates to ParserHelper with the ParserItem table from getItems, which is the
 * one place that says which fields exist and how each is typed. ParseVO arguments must be
 * CommonType instances, since they are cast.
 */
package uk.org.branevan.epilepsyaction.model.parsers;

import android.database.Cursor;

import com.parse.ParseObject;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.constants.DBC;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.vo.CommonType;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.ParseVO;

public class CommonTypesParser implements Parser {

    private ParserItem[] parserItems;

    @Override
    public ParserItem[] getItems() {
        if (this.parserItems == null) {
            // Filled on the first call and reused. Only name is specific to this record; the other
            // entries are the same fields the other common-record parsers list.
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
        return new CommonType("");
    }

    @Override
    public EAVO parseFromParseObject(ParseObject po) {
        return ParserHelper.setEAVOFromParseItems(new CommonType(""), po, getItems());
    }

    @Override
    public ParseObject toParseObject(ParseVO pvo) {
        CommonType eavo = (CommonType)pvo;
        // Uses the common-type table id and pvo's objectId; the helper's return value is not kept.
        ParseObject po = new ParseObject(Table.T_COMMON_TYPE.id);
        po.setObjectId(pvo.getObjectId());
        ParserHelper.setParseObjectFromEAVOItems(eavo, po, getItems());
        return po;
    }

    @Override
    public EAVO parseFromParseObject(ParseVO pvo, ParseObject po) {
        CommonType eavo = (CommonType)pvo;
        return ParserHelper.setEAVOFromParseItems(eavo, po, getItems());
    }

    @Override
    public Boolean toParseObject(ParseVO pvo, ParseObject po) {
        CommonType eavo = (CommonType)pvo;
        return ParserHelper.setParseObjectFromEAVOItems(eavo, po, getItems());
    }

    @Override public ArrayList<EAVO> parse(Cursor c) {
        ArrayList<EAVO> types = new ArrayList<EAVO>();
        while (c.moveToNext()) {
            // Creates a fresh CommonType per row. An empty cursor produces an empty list, and the
            // cursor is not closed here.
            CommonType type = new CommonType("");
            ParserHelper.setFromCursor(type, getItems(), c);
            types.add(type);
        }
        return types;
    }
}
