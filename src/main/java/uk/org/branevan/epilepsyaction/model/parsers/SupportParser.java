/*
 * Maps support pages between database cursor rows, Parse cloud objects and SupportPage value
 * objects. One lazily built ParserItem table drives every conversion. Each method hands that table
 * to ParserHelper together with the source and the target, so one list of fields and types governs
 * reading a cursor, reading a ParseObject and writing one.
 */
package uk.org.branevan.epilepsyaction.model.parsers;

import android.database.Cursor;

import com.telrolor.dispatcher.events.EventDispatcher;
import com.parse.ParseObject;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.constants.DBC;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.ParseVO;
import uk.org.branevan.epilepsyaction.model.vo.SupportPage;

public class SupportParser extends EventDispatcher implements Parser
{
	/**
	 * Built on the first getItems call and reused after that; adding an entry here changes every
	 * conversion in this class at once.
	 */
	private ParserItem[] parserItems;
	
	public SupportParser()
	{
		super();
	}
	
	@Override
	public ParserItem[] getItems() 
	{
		if (parserItems == null)
		{
			initParserItems();
		}
		return parserItems;
	}
	
	private void initParserItems()
	{
		// Each row pairs a field name with two ParserType values; the shared DBC fields have NULL
		// as their second type, except OBJECT_ID.
		parserItems =  new ParserItem[]{
				new ParserItem(DBC.DELETED,       ParserType.BOOLEAN, ParserType.NULL  ),
				new ParserItem(DBC.ID,            ParserType.INT,     ParserType.NULL  ),
				new ParserItem(DBC.OBJECT_ID,     ParserType.STRING,  ParserType.STRING),
				new ParserItem(DBC.SYNC_STATUS,   ParserType.INT,     ParserType.NULL  ),
				new ParserItem(DBC.UPDATED_AT,    ParserType.DATE,    ParserType.NULL  ),
				
				new ParserItem("supportOrder",    ParserType.INT,     ParserType.INT),
				new ParserItem("body",            ParserType.STRING,  ParserType.STRING),
				new ParserItem("title",           ParserType.STRING, ParserType.STRING),
				new ParserItem("pageName",        ParserType.STRING, ParserType.STRING),
				new ParserItem("section",         ParserType.STRING, ParserType.STRING)
		
		};
	}

	@Override
	public EAVO create() {
		return new SupportPage();
	}

	@Override
	public EAVO parseFromParseObject(ParseObject po) 
	{
		SupportPage eavo = new SupportPage();
		return ParserHelper.setEAVOFromParseItems(eavo, po, getItems());
	}
	
	@Override
	public ParseObject toParseObject(ParseVO pvo)
	{
		// The cast throws ClassCastException unless the value object is a SupportPage; the
		// objectId is copied before the other fields.
		SupportPage eavo = (SupportPage) pvo;
		ParseObject po = new ParseObject(Table.T_SUPPORT.id);
		po.setObjectId(pvo.getObjectId());
		ParserHelper.setParseObjectFromEAVOItems(eavo, po, getItems());
		return po;
	}

	@Override
	public EAVO parseFromParseObject(ParseVO pvo, ParseObject po) 
	{
		SupportPage eavo = (SupportPage)pvo;
		return ParserHelper.setEAVOFromParseItems(eavo, po, getItems());
	}

	@Override
	public Boolean toParseObject(ParseVO pvo, ParseObject po) 
	{
		SupportPage eavo = (SupportPage)pvo;
		return ParserHelper.setParseObjectFromEAVOItems(eavo, po, getItems());
	}

	@Override
	public ArrayList<EAVO> parse(Cursor c) 
	{
		ArrayList<EAVO> supportPages = new ArrayList<EAVO>();
		// Reads from the cursor's current position to its end; an empty cursor gives an empty
		// list, and the cursor is left open for the caller.
		while (c.moveToNext())
		{
			SupportPage page = new SupportPage();
			ParserHelper.setFromCursor(page, getItems(), c);
			supportPages.add(page);
		}
		return supportPages;
	}
}
