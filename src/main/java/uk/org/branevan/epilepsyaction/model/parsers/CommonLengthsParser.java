/*
 * Maps common-length records between Cursor rows, Parse objects and CommonLength value objects,
 * with ParserHelper doing each copy from the field table returned by getItems. That table is the
 * single description of the record, shared by the cursor path and both Parse directions, so its
 * entries must match both the local columns and the remote fields. ParseVO arguments are cast to
 * CommonLength.
 */
package uk.org.branevan.epilepsyaction.model.parsers;

import android.database.Cursor;

import com.parse.ParseObject;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.constants.DBC;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.vo.CommonLength;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.ParseVO;

public class CommonLengthsParser implements Parser {
    
    private ParserItem[] parserItems;
    
    @Override
    public ParserItem[] getItems() {
        if (this.parserItems == null) {
            // Created lazily and cached in parserItems for every later call.
            this.parserItems = new ParserItem[]{
            new ParserItem(DBC.CREATED_HERE, ParserType.BOOLEAN, ParserType.NULL),
            new ParserItem(DBC.DELETED, ParserType.BOOLEAN, ParserType.INT),
            new ParserItem(DBC.ID, ParserType.INT, ParserType.NULL),
            new ParserItem(DBC.OBJECT_ID, ParserType.STRING, ParserType.STRING),
            new ParserItem(DBC.SYNC_STATUS, ParserType.INT, ParserType.NULL),
            new ParserItem(DBC.UPDATED_AT, ParserType.DATE, ParserType.NULL),
            // parse-server refuses a field named "length", so it is "duration" remotely.
            new ParserItem("length", "length", "duration", ParserType.INT, ParserType.INT)};
        }
        return parserItems;
    }

    @Override
    public EAVO create() {
        return new CommonLength(0);
    }

    @Override
    public EAVO parseFromParseObject(ParseObject po) {
        return ParserHelper.setEAVOFromParseItems(new CommonLength(0), po, getItems());
    }

    @Override
    public ParseObject toParseObject(ParseVO pvo) {
        CommonLength eavo = (CommonLength)pvo;
        // Sets pvo's objectId on the new object so both refer to the same remote record; the
        // helper's return value is not used.
        ParseObject po = new ParseObject(Table.T_COMMON_LENGTH.id);
        po.setObjectId(pvo.getObjectId());
        ParserHelper.setParseObjectFromEAVOItems(eavo, po, getItems());
        return po;
    }

    @Override
    public EAVO parseFromParseObject(ParseVO pvo, ParseObject po) {
        CommonLength eavo = (CommonLength)pvo;
        // Copies into the passed-in instance rather than a new one, and returns whatever the
        // helper returns.
        return ParserHelper.setEAVOFromParseItems(eavo, po, getItems());
    }

    @Override
    public Boolean toParseObject(ParseVO pvo, ParseObject po) {
        CommonLength eavo = (CommonLength)pvo;
        return ParserHelper.setParseObjectFromEAVOItems(eavo, po, getItems());
    }

    @Override public ArrayList<EAVO> parse(Cursor c) {
        ArrayList<EAVO> lengths = new ArrayList<EAVO>();
        // Each row yields a new CommonLength. Rows are read from the cursor's current position
        // onwards, and an empty cursor gives an empty list.
        while (c.moveToNext()) {
            CommonLength length = new CommonLength(0);
            ParserHelper.setFromCursor(length, getItems(), c);
            lengths.add(length);
        }
        return lengths;
    }
}
