package uk.org.branevan.epilepsyaction.model.parsers;

import android.database.Cursor;

import com.telrolor.dispatcher.events.EventDispatcher;
import com.parse.ParseObject;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.constants.DBC;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.News;
import uk.org.branevan.epilepsyaction.model.vo.ParseVO;

/**
 * News is read only from the local cursor. Its items carry the id but none of the sync or deleted
 * columns the other parsers list.
 */
public class NewsParser extends EventDispatcher implements Parser
{
    private ParserItem[] parserItems;
    public ParserItem[] getItems()
    {
        if(parserItems == null)
        {
            parserItems = new ParserItem[]{
                    new ParserItem(DBC.ID, ParserType.INT, ParserType.NULL),
                    new ParserItem("title", ParserType.STRING, ParserType.STRING),
                    new ParserItem("guid", ParserType.STRING, ParserType.STRING),
                    new ParserItem("content", ParserType.STRING, ParserType.STRING),
                    new ParserItem("date", ParserType.DATE, ParserType.DATE),
                    new ParserItem("url", ParserType.STRING, ParserType.STRING)
            };
        }
        return parserItems;
    }
    public EAVO create()
    {
        return new News();
    }

    /**
     * No Parse mapping exists for news: the four Parse methods return null or false and touch
     * neither argument.
     */
    public EAVO parseFromParseObject(ParseObject po)
    {
        return null;
    }
    public ParseObject toParseObject(ParseVO pvo)
    {
        return null;
    }
    public EAVO parseFromParseObject(ParseVO pvo, ParseObject po)
    {
        return null;
    }
    public Boolean toParseObject(ParseVO pvo, ParseObject po)
    {
        return false;
    }

    public ArrayList<EAVO> parse(Cursor c)
    {
        ArrayList<EAVO> news = new ArrayList<EAVO>();
        while(c.moveToNext())
        {
            News newsItem = new News();
            // Rows are filled only from the six listed items. Columns outside the list are
            // ignored.
            ParserHelper.setFromCursor(newsItem, getItems(), c);
            news.add(newsItem);
        }
        return news;
    }
}
