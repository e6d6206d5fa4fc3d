/*
 * Maps seizure types between cursor rows, SeizureType objects and ParseObjects of the seizure-type
 * class through one cached ParserItem list handed to ParserHelper. Besides plain fields, the list
 * links a type to five related tables. For these the database name is a table id, the property and
 * remote field names differ, and the remote side is a relation or a pointer depending on the
 * field.
 */
package uk.org.branevan.epilepsyaction.model.parsers;

import android.database.Cursor;

import com.parse.ParseObject;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.constants.DBC;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.ParseVO;
import uk.org.branevan.epilepsyaction.model.vo.SeizureType;

public class SeizureTypesParser implements Parser {
    private ParserItem[] parserItems;

    @Override
    public ParserItem[] getItems() {
        if (parserItems == null) {
            // The first six entries are the bookkeeping columns also used by the other item-driven
            // parsers, with DELETED BOOLEAN locally and INT remotely. For example, the lengths
            // entry uses T_SEIZURE_TYPE_LENGTHS.id as its database name, commonLength as its
            // property and normalLength as its remote field, and is RELATION locally but POINTER
            // remotely.
            parserItems = new ParserItem[]{
                    new ParserItem( DBC.CREATED_HERE,       ParserType.BOOLEAN ,    ParserType.NULL),
                    new ParserItem( DBC.DELETED,            ParserType.BOOLEAN ,    ParserType.INT),
                    new ParserItem( DBC.ID,                 ParserType.INT ,        ParserType.NULL),
                    new ParserItem( DBC.OBJECT_ID,          ParserType.STRING ,     ParserType.STRING),
                    new ParserItem( DBC.SYNC_STATUS,        ParserType.INT ,        ParserType.NULL),
                    new ParserItem( DBC.UPDATED_AT,         ParserType.DATE ,       ParserType.NULL),

                    new ParserItem( "name",                             ParserType.STRING ,     ParserType.STRING),
                    new ParserItem( "notes",                            ParserType.STRING ,     ParserType.STRING),
                    new ParserItem( "rescueMedication",                 ParserType.STRING ,     ParserType.STRING),

                    new ParserItem( Table.T_SEIZURE_TYPE_EFFECTS.id,  "commonEffect",         "effects",          ParserType.RELATION ,       ParserType.RELATION),
                    new ParserItem( Table.T_SEIZURE_TYPE_LENGTHS.id,    "commonLength",       "normalLength",  ParserType.RELATION ,       ParserType.POINTER),
                    new ParserItem( Table.T_SEIZURE_TYPE_TRIGGERS.id,  "commonTrigger",       "triggers",         ParserType.RELATION ,       ParserType.RELATION),
                    new ParserItem( Table.T_SEIZURE_TYPE_TYPES.id,    "commonType",           "officialName",           ParserType.RELATION ,       ParserType.POINTER),
                    new ParserItem( Table.T_SEIZURE_TYPE_WARNINGS.id,  "commonWarning",       "warnings",         ParserType.RELATION ,       ParserType.RELATION)

            };
        }
        return parserItems;
    }

    @Override
    public EAVO create() {
        return new SeizureType("");
    }

    @Override
    public EAVO parseFromParseObject(ParseObject po) {
        return ParserHelper.setEAVOFromParseItems(new SeizureType(""), po, getItems());
    }

    @Override
    public ParseObject toParseObject(ParseVO pvo) {
        // The cast throws ClassCastException if pvo is not a SeizureType; the result is a new
        // ParseObject of the seizure-type class.
        SeizureType eavo = (SeizureType)pvo;
        ParseObject po = new ParseObject(Table.T_SEIZURE_TYPE.id);
        ParserHelper.setParseObjectFromEAVOItems(eavo, po, getItems());
        return po;
    }

    @Override
    public EAVO parseFromParseObject(ParseVO pvo, ParseObject po) {
        // Fills the given object rather than a new one and returns whatever ParserHelper returns.
        SeizureType eavo = (SeizureType)pvo;
        return ParserHelper.setEAVOFromParseItems(eavo, po, getItems());
    }

    @Override
    public Boolean toParseObject(ParseVO pvo, ParseObject po) {
        SeizureType eavo = (SeizureType)pvo;
        return ParserHelper.setParseObjectFromEAVOItems(eavo, po, getItems());
    }

    @Override
    public ArrayList<EAVO> parse(Cursor c) {
        ArrayList<EAVO> types = new ArrayList<>();

        // Builds one SeizureType per row from the current cursor position on, reusing the cached
        // items for every row.
        while (c.moveToNext()) {
            SeizureType type = new SeizureType("");
            ParserHelper.setFromCursor(type, getItems(), c);
            types.add(type);
        }

        return types;
    }

}
