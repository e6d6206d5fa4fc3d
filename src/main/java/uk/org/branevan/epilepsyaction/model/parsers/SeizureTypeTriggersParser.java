/*
 * Reads rows with seizureType and commonTrigger integer columns from a Cursor into
 * SeizureTypeTrigger objects, reading the columns by name directly instead of through a ParserItem
 * list.
 */
package uk.org.branevan.epilepsyaction.model.parsers;

import android.database.Cursor;

import com.parse.ParseObject;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.ParseVO;
import uk.org.branevan.epilepsyaction.model.vo.SeizureTypeTrigger;

public class SeizureTypeTriggersParser implements Parser {
    private ParserItem[] parserItems;

    @Override
    public ParserItem[] getItems() {
        // Cached zero-length array, so any code that iterates the items for this parser does
        // nothing.
        if (parserItems == null) {
            parserItems = new ParserItem[]{
            };
        }
        return parserItems;
    }

    @Override
    public EAVO create() {
        return new SeizureTypeTrigger();
    }

    @Override
    public EAVO parseFromParseObject(ParseObject po) {
        return null;
    }

    @Override
    public ParseObject toParseObject(ParseVO pvo) {
        return null;
    }

    @Override
    public EAVO parseFromParseObject(ParseVO pvo, ParseObject po) {
        return null;
    }

    @Override
    public Boolean toParseObject(ParseVO pvo, ParseObject po) {
        return false;
    }

    @Override
    public ArrayList<EAVO> parse(Cursor c) {

        // Column positions are looked up once before the loop rather than per row; a missing
        // column gives -1 from getColumnIndex.
        int seizureTypeIndex = c.getColumnIndex("seizureType");
        int commonTriggerIndex = c.getColumnIndex("commonTrigger");

        ArrayList<EAVO> typeTriggers = new ArrayList<>();

        // Each row becomes a new object; iteration starts at the cursor's current position, and an
        // empty cursor gives an empty list.
        while (c.moveToNext()) {
            SeizureTypeTrigger typeTrigger = new SeizureTypeTrigger();
            typeTrigger.seizureType = c.getInt(seizureTypeIndex);
            typeTrigger.commonTrigger = c.getInt(commonTriggerIndex);
            typeTriggers.add(typeTrigger);
        }

        return typeTriggers;
    }

}
