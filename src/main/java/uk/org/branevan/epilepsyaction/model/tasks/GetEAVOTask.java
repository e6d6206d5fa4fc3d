/*
 * Loads rows from one SQLite table as value objects. It can run in the background through execute,
 * or synchronously when getEAVOs is called directly, as other tasks do. The query is built from
 * params: the table, an optional extra clause, and a deleted=0 filter unless getDeleted is set.
 * Rows are parsed by params.parser, or by the table's parser when none is given. On the UI thread
 * the result is sent as an EAVODataEvent named params.event, and then destroy disposes the
 * dispatcher, so listeners must be added before the task finishes.
 */
package uk.org.branevan.epilepsyaction.model.tasks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.telrolor.dispatcher.events.EventDispatcher;
import com.telrolor.dispatcher.events.EventListener;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.EAApplication;
import uk.org.branevan.epilepsyaction.events.EAVODataEvent;
import uk.org.branevan.epilepsyaction.model.DatabaseHelper;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.EAVOTaskParams;
import uk.org.branevan.epilepsyaction.model.vo.GetEAVOTaskParams;

public class GetEAVOTask extends AsyncTask<Void, Void, ArrayList<EAVO>> implements EAVOTask {

	public EventDispatcher dispatcher;
	public GetEAVOTaskParams params;
	
	public GetEAVOTask(GetEAVOTaskParams params){
		this.params = params;
		dispatcher = new EventDispatcher();
	}
	
	@Override
	protected ArrayList<EAVO> doInBackground(Void... params) {		
		return getEAVOs();
	}
	
	public ArrayList<EAVO> getEAVOs() {
		SQLiteDatabase db = DatabaseHelper.getInstance(EAApplication.getContext()).getReadableDatabase();
		
		StringBuilder query = new StringBuilder();
		
		if (params.table != null) {
    		query.append("SELECT * FROM " + params.table.id);
		}
		
		// The deleted filter is appended with AND, so additionalParams must carry its own WHERE
		// clause. Example: " WHERE id IN (1,2)" becomes "... WHERE id IN (1,2) AND deleted=0".
		// When table is null the query is additionalParams alone, and a parser must then be given.
		if (params.additionalParams != null) {
			query.append(params.additionalParams);
			if (!params.getDeleted) query.append(" AND deleted=0");
		} else {
			if (!params.getDeleted) query.append(" WHERE deleted=0");
		}
		
		if (EAApplication.DEBUG_TASKS) Log.d(getClass().getSimpleName(), "Query: " + query);

		Cursor c = db.rawQuery(query.toString(), null);

		ArrayList<EAVO> eavos = 
				(params.parser != null ? 
						params.parser : 
						params.table.parser).parse(c);
		
		// The cursor is closed right after parsing, so the parser must copy out everything it
		// needs.
		c.close();
		
		return eavos;
	}

	/**
	 * After the background task has completed and while on the UI thread we pass 
	 * the retrieved data to the interested party unless its event name is null.
	 */
	@Override
	public void onPostExecute(ArrayList<EAVO> data) {
		// the task may have been cancelled for some reason
		if (!isCancelled()) {
			if (params.event != null && dispatcher != null) dispatcher.dispatchEvent(new EAVODataEvent(params.event, data, this));
			destroy();
		}
	}
	
	@Override
	public void addListener(String type, EventListener listener) {
		// Must be called before destroy, because destroy sets dispatcher to null.
		dispatcher.addListener(type, listener);
	}

	@Override
	public void removeListener(String type, EventListener listener) {
		if (dispatcher != null) dispatcher.removeListener(type, listener);
	}

	/**
	 * Clean-up.
	 */
	public void destroy() {
		// The isCancelled guard makes a second call do nothing; onPostExecute calls this itself
		// after dispatching.
		if (!isCancelled()) {
			cancel(true);
			if (dispatcher != null) dispatcher.dispose();
			dispatcher = null;
		}
	}

	@Override
	public EAVOTaskParams getParams() {
		return this.params;
	}
	
	@Override
	public String getEventName() {
		// Falls back to the simple class name plus "_complete", for example
		// "GetSeizuresTask_complete".
		return (params.event != null ? params.event : this.getClass().getSimpleName() + "_complete");
	}

}
