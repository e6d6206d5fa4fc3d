/*
 * Reads rows with seizureType and commonLength integer columns from a Cursor into
 * SeizureTypeLength objects, reading the columns by name directly instead of through a ParserItem
 * list.
 */
package uk.org.branevan.epilepsyaction.model.parsers;

import android.database.Cursor;

import com.parse.ParseObject;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.ParseVO;
import uk.org.branevan.epilepsyaction.model.vo.SeizureTypeLength;

public class SeizureTypeLengthsParser implements Parser {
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
        return new SeizureTypeLength();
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
        int commonLengthIndex = c.getColumnIndex("commonLength");

        ArrayList<EAVO> typeLengths = new ArrayList<>();

        // Each row becomes a new object; iteration starts at the cursor's current position, and an
        // empty cursor gives an empty list.
        while (c.moveToNext()) {
            SeizureTypeLength typeLength = new SeizureTypeLength();
            typeLength.seizureType = c.getInt(seizureTypeIndex);
            typeLength.commonLength = c.getInt(commonLengthIndex);
            typeLengths.add(typeLength);
        }

        return typeLengths;
    }

}
