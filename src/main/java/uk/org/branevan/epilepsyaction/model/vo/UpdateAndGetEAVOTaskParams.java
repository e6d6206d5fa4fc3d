/*
 * Bundles the inputs for an EAVO task: the records, an event name returned by getEvent, either a
 * table or a parser, and an extra parameter string. The four constructors differ only in taking
 * one record or a list, and a Table or a Parser.
 */
package uk.org.branevan.epilepsyaction.model.vo;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.parsers.Parser;

public class UpdateAndGetEAVOTaskParams implements EAVOTaskParams {
	public ArrayList<EAVO> data;
	public String event;
	public Parser parser;
	public Table table;
	public boolean sync;
	public boolean getDeleted;
	public String additionalParams;

	/**
	 * Wraps the single record in a new one-element list. Constructors that take a Table leave
	 * parser null, and those that take a Parser leave table null.
	 */
	public UpdateAndGetEAVOTaskParams(EAVO object, Table _table, String _event, String params) {
		ArrayList<EAVO> data = new ArrayList<EAVO>();
		data.add(object);
		this.data = data;
		event = _event;
		table = _table;
		additionalParams = params;
		// All four constructors set sync to true; getDeleted stays false unless it is set
		// afterwards.
		sync = true;
	}

	public UpdateAndGetEAVOTaskParams(ArrayList<EAVO> data, Table _table, String _event, String params) {
		// Keeps the caller's list as passed rather than building a new one.
		this.data = data;
		event = _event;
		table = _table;
		additionalParams = params;
		sync = true;
	}

	public UpdateAndGetEAVOTaskParams(EAVO object, Parser _parser, String _event, String params) {
		ArrayList<EAVO> data = new ArrayList<EAVO>();
		data.add(object);
		this.data = data;
		event = _event;
		parser = _parser;
		additionalParams = params;
		sync = true;
	}

	public UpdateAndGetEAVOTaskParams(ArrayList<EAVO> data, Parser _parser, String _event, String params) {
		this.data = data;
		event = _event;
		parser = _parser;
		additionalParams = params;
		sync = true;
	}

	@Override
	public String getEvent() {
		return event;
	}
}
