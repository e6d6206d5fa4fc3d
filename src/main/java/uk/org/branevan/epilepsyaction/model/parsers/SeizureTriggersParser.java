/*
 * Maps seizure triggers between cursor rows, SeizureTrigger objects and ParseObjects of the
 * seizure-trigger class. Every conversion hands one shared item list to ParserHelper, so adding a
 * field means adding a ParserItem here rather than code in each method.
 */
package uk.org.branevan.epilepsyaction.model.parsers;

import android.database.Cursor;

import com.parse.ParseObject;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.constants.DBC;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.ParseVO;
import uk.org.branevan.epilepsyaction.model.vo.SeizureTrigger;

public class SeizureTriggersParser implements Parser {
    private ParserItem[] parserItems;

    @Override
    public ParserItem[] getItems() {
        // Built on the first call and cached, so all later calls and every row read by parse share
        // the same ParserItem objects, including their mutable columnIndex.
        if (parserItems == null) {
            parserItems = new ParserItem[]{
                    new ParserItem( DBC.CREATED_HERE,       ParserType.BOOLEAN ,    ParserType.NULL),
                    new ParserItem( DBC.DELETED,            ParserType.BOOLEAN ,    ParserType.INT),
                    new ParserItem( DBC.ID,                 ParserType.INT ,        ParserType.NULL),
                    new ParserItem( DBC.OBJECT_ID,          ParserType.STRING ,     ParserType.STRING),
                    new ParserItem( DBC.SYNC_STATUS,        ParserType.INT ,        ParserType.NULL),
                    new ParserItem( DBC.UPDATED_AT,         ParserType.DATE ,       ParserType.NULL),
                    new ParserItem( "name",                 ParserType.STRING ,     ParserType.STRING)
            };
        }
        return parserItems;
    }

    @Override
    public EAVO create() {
        return new SeizureTrigger("");
    }

    @Override
    public EAVO parseFromParseObject(ParseObject po) {
        return ParserHelper.setEAVOFromParseItems(new SeizureTrigger(""), po, getItems());
    }

    @Override
    public ParseObject toParseObject(ParseVO pvo) {
        // The cast throws ClassCastException before anything is built if pvo is not a
        // SeizureTrigger.
        SeizureTrigger eavo = (SeizureTrigger)pvo;
        ParseObject po = new ParseObject(Table.T_SEIZURE_TRIGGER.id);
        // Copying the objectId ties the new ParseObject to the same remote record as pvo.
        po.setObjectId(pvo.getObjectId());
        ParserHelper.setParseObjectFromEAVOItems(eavo, po, getItems());
        return po;
    }

    @Override
    public EAVO parseFromParseObject(ParseVO pvo, ParseObject po) {
        SeizureTrigger eavo = (SeizureTrigger)pvo;
        return ParserHelper.setEAVOFromParseItems(eavo, po, getItems());
    }

    @Override
    public Boolean toParseObject(ParseVO pvo, ParseObject po) {
        SeizureTrigger eavo = (SeizureTrigger)pvo;
        return ParserHelper.setParseObjectFromEAVOItems(eavo, po, getItems());
    }

    @Override
    public ArrayList<EAVO> parse(Cursor c) {
        ArrayList<EAVO> triggers = new ArrayList<>();

        // Starts from the cursor's current position, so rows already passed are skipped; an empty
        // cursor yields an empty list, and every row gets its own new object.
        while (c.moveToNext()) {
            SeizureTrigger trigger = new SeizureTrigger("");
            ParserHelper.setFromCursor(trigger, getItems(), c);
            triggers.add(trigger);
        }

        return triggers;
    }

}
