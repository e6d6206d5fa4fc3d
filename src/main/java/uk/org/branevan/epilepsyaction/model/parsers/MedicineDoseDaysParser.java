/*
 * Reads medicine-dose/day link rows from a Cursor into MedicineDoseDay objects, using a two-item
 * table of INT fields. Only the cursor path copies any fields; the Parse methods return fixed
 * results without reading their arguments.
 */
package uk.org.branevan.epilepsyaction.model.parsers;

import android.database.Cursor;

import com.telrolor.dispatcher.events.EventDispatcher;
import com.parse.ParseObject;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDoseDay;
import uk.org.branevan.epilepsyaction.model.vo.ParseVO;

public class MedicineDoseDaysParser extends EventDispatcher implements Parser {

    private ParserItem[] parserItems;

    @Override
    public ParserItem[] getItems() {
        if (this.parserItems == null) {
            // Holds only medicineDose and day, both INT on each side; there are no id, objectId or
            // sync-status entries here.
            this.parserItems = new ParserItem[]{
            new ParserItem("medicineDose", ParserType.INT, ParserType.INT),
            new ParserItem("day", ParserType.INT, ParserType.INT)};
        }
        return parserItems;
    }

    @Override
    public EAVO create() {
        return new MedicineDoseDay();
    }

    @Override public ArrayList<EAVO> parse(Cursor c) {
        ArrayList<EAVO> days = new ArrayList<EAVO>();
        while (c.moveToNext()) {
            MedicineDoseDay mdd = new MedicineDoseDay();
            ParserHelper.setFromCursor(mdd, getItems(), c);
            days.add(mdd);
        }
        return days;
    }

    @Override
    public EAVO parseFromParseObject(ParseObject po) {
        // Ignores po and returns a blank MedicineDoseDay.
        return new MedicineDoseDay();
    }

    @Override
    public ParseObject toParseObject(ParseVO pvo) {
        // Always returns null, so callers get no ParseObject.
        return null;
    }

    @Override
    public EAVO parseFromParseObject(ParseVO pvo, ParseObject po) {
        return null;
    }

    @Override
    public Boolean toParseObject(ParseVO pvo, ParseObject po) {
        // Always reports false, whatever is passed in.
        return false;
    }
}
