/*
 * Converts common-effect records between Android Cursor rows, Parse ParseObjects and CommonEffect
 * value objects. Every conversion is handed to ParserHelper with the ParserItem table from
 * getItems, so a field added or renamed there changes cursor reading and both Parse directions
 * together. The ParseVO overloads cast their argument, so callers must pass a CommonEffect.
 */
package uk.org.branevan.epilepsyaction.model.parsers;

import android.database.Cursor;

import com.parse.ParseObject;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.constants.DBC;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.vo.CommonEffect;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.ParseVO;

public class CommonEffectsParser implements Parser {

    private ParserItem[] parserItems;

    @Override
    public ParserItem[] getItems() {
        if (this.parserItems == null) {
            // The table is built once per instance on the first call and reused afterwards. Each
            // item names a field and gives two ParserTypes, and deleted is the only entry whose
            // two types differ: BOOLEAN, then INT.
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
        return new CommonEffect("");
    }

    @Override
    public EAVO parseFromParseObject(ParseObject po) {
        return ParserHelper.setEAVOFromParseItems(new CommonEffect(""), po, getItems());
    }

    @Override
    public ParseObject toParseObject(ParseVO pvo) {
        CommonEffect eavo = (CommonEffect)pvo;
        // The new object takes pvo's objectId, so it refers to the same remote object; the Boolean
        // the helper returns is ignored here.
        ParseObject po = new ParseObject(Table.T_COMMON_EFFECT.id);
        po.setObjectId(pvo.getObjectId());
        ParserHelper.setParseObjectFromEAVOItems(eavo, po, getItems());
        return po;
    }

    @Override
    public EAVO parseFromParseObject(ParseVO pvo, ParseObject po) {
        CommonEffect eavo = (CommonEffect)pvo;
        return ParserHelper.setEAVOFromParseItems(eavo, po, getItems());
    }

    @Override
    public Boolean toParseObject(ParseVO pvo, ParseObject po) {
        CommonEffect eavo = (CommonEffect)pvo;
        return ParserHelper.setParseObjectFromEAVOItems(eavo, po, getItems());
    }

    @Override public ArrayList<EAVO> parse(Cursor c) {
        ArrayList<EAVO> effects = new ArrayList<EAVO>();
        // moveToNext starts from the cursor's current position, so an empty or already-read cursor
        // gives an empty list; closing the cursor is left to the caller.
        while (c.moveToNext()) {
            CommonEffect effect = new CommonEffect("");
            ParserHelper.setFromCursor(effect, getItems(), c);
            effects.add(effect);
        }
        return effects;
    }
}
