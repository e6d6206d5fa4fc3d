/*
 * Maps seizure records between cursor rows, Seizure objects and ParseObjects of the seizure class
 * through a cached ParserItem list given to ParserHelper. Two kinds of entry rename fields: length
 * becomes duration remotely, and the seizureType and seizureTrigger columns land in the typeId and
 * triggerId properties. The single-argument read from a ParseObject and the cursor read both set
 * typeId and triggerId again after the helper has run, so those two properties end with the
 * directly read values.
 */
package uk.org.branevan.epilepsyaction.model.parsers;

import android.database.Cursor;

import com.parse.ParseObject;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.constants.DBC;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.ParseVO;
import uk.org.branevan.epilepsyaction.model.vo.Seizure;

public class SeizuresParser implements Parser {
    private ParserItem[] parserItems;

    @Override
    public ParserItem[] getItems() {
        // Created once and shared by every call and every cursor row; the boolean flags other than
        // CREATED_HERE are BOOLEAN locally but INT remotely.
        if (parserItems == null) {
            parserItems = new ParserItem[]{
                    new ParserItem(DBC.CREATED_HERE, ParserType.BOOLEAN, ParserType.NULL),
                    new ParserItem(DBC.DELETED, ParserType.BOOLEAN, ParserType.INT),
                    new ParserItem(DBC.ID, ParserType.INT, ParserType.NULL),
                    new ParserItem(DBC.OBJECT_ID, ParserType.STRING, ParserType.STRING),
                    new ParserItem(DBC.SYNC_STATUS, ParserType.INT, ParserType.NULL),
                    new ParserItem(DBC.UPDATED_AT, ParserType.DATE, ParserType.NULL),

                    new ParserItem( "date",                 ParserType.DATE,    ParserType.DATE),
                    // parse-server refuses a field named "length", so it is "duration" remotely.
                    new ParserItem( "length",   "length",   "duration", ParserType.FLOAT,   ParserType.FLOAT),
                    new ParserItem( "notes",                ParserType.STRING,  ParserType.STRING),
                    new ParserItem( "ambulanceCalled",      ParserType.BOOLEAN, ParserType.INT),
                    new ParserItem( "ambulanceNeeded",      ParserType.BOOLEAN, ParserType.INT),
                    new ParserItem( "awake",                ParserType.BOOLEAN, ParserType.INT),
                    new ParserItem( "menstrual",            ParserType.BOOLEAN, ParserType.INT),
                    new ParserItem( "warning",              ParserType.BOOLEAN, ParserType.INT),

                    new ParserItem( "sectionIdentifier",    ParserType.STRING,  ParserType.STRING),

                    // (dbname, local, remote, localtype, remotetype)
                    new ParserItem( "seizureType",          "typeId",         "seizureType", ParserType.INT ,      ParserType.INT),
                    new ParserItem( "seizureTrigger",       "triggerId",      "seizureTrigger", ParserType.INT ,      ParserType.INT)
            };
        }
        return parserItems;
    }

    @Override
    public EAVO create() {
        return new Seizure();
    }

    @Override
    public EAVO parseFromParseObject(ParseObject po) {
        Seizure eavo = (Seizure)ParserHelper.setEAVOFromParseItems(new Seizure(), po, getItems());
        // ParseObject.getInt gives 0 when the field is absent, so a seizure with no type on the
        // server ends with typeId 0.
        eavo.typeId = po.getInt("seizureType");
        eavo.triggerId = po.getInt("seizureTrigger");
        return eavo;
    }

    @Override
    public ParseObject toParseObject(ParseVO pvo) {
        Seizure eavo = (Seizure)pvo;
        ParseObject po = new ParseObject(Table.T_SEIZURE.id);
        // The objectId is carried over so the ParseObject refers to the same remote record; the
        // cast throws if pvo is not a Seizure.
        po.setObjectId(pvo.getObjectId());
        ParserHelper.setParseObjectFromEAVOItems(eavo, po, getItems());
        return po;
    }

    @Override
    public EAVO parseFromParseObject(ParseVO pvo, ParseObject po) {
        // Unlike the one-argument form, this relies on the item list alone for typeId and
        // triggerId.
        Seizure eavo = (Seizure)pvo;
        return ParserHelper.setEAVOFromParseItems(eavo, po, getItems());
    }

    @Override
    public Boolean toParseObject(ParseVO pvo, ParseObject po) {
        Seizure eavo = (Seizure)pvo;
        return ParserHelper.setParseObjectFromEAVOItems(eavo, po, getItems());
    }

    @Override
    public ArrayList<EAVO> parse(Cursor c) {

        // The indexes are read once. After setFromCursor, each row's typeId and triggerId are set
        // again from them, so a row with seizureType 3 and seizureTrigger 7 yields typeId 3 and
        // triggerId 7.
        int typeIndex = c.getColumnIndex("seizureType");
        int triggerIndex = c.getColumnIndex("seizureTrigger");

        ArrayList<EAVO> seizures = new ArrayList<>();

        while (c.moveToNext()) {
            Seizure seizure = new Seizure();
            ParserHelper.setFromCursor(seizure, getItems(), c);
            seizure.typeId = c.getInt(typeIndex);
            seizure.triggerId = c.getInt(triggerIndex);
            seizures.add(seizure);
        }

        return seizures;
    }

}
