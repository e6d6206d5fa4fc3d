/*
 * Contract each record parser meets: a field item list, a factory for empty value objects, and
 * conversions between cursor rows, value objects and Parse objects in both directions.
 */
package uk.org.branevan.epilepsyaction.model.parsers;

import android.database.Cursor;

import com.parse.ParseObject;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.ParseVO;

public interface Parser
{
    ParserItem[] getItems();
    EAVO create();
    ArrayList<EAVO> parse(Cursor c);
    EAVO parseFromParseObject(ParseObject po);
    ParseObject toParseObject(ParseVO pvo);
    EAVO parseFromParseObject(ParseVO pvo, ParseObject po);
    Boolean toParseObject(ParseVO pvo, ParseObject po);
}
