/*
 * Deletes relationship rows that point at given value objects on a background thread, then reports
 * completion through an event. For each EAVO in params.data it looks up rows of table whose
 * idField holds that EAVO's id, including rows already marked deleted, and collects the ids that
 * match. A single DELETE then removes those rows. onPostExecute dispatches an EAVODataEvent named
 * by getEventName and calls destroy, after which the task sends no more events.
 */
package uk.org.branevan.epilepsyaction.model.tasks;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.telrolor.dispatcher.events.EventDispatcher;
import com.telrolor.dispatcher.events.EventListener;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.EAApplication;
import uk.org.branevan.epilepsyaction.events.EAVODataEvent;
import uk.org.branevan.epilepsyaction.model.DatabaseHelper;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.EAVOTaskParams;
import uk.org.branevan.epilepsyaction.model.vo.UpdateEAVOTaskParams;

public class DeleteEAVORelationshipTask extends AsyncTask<Void, Void, Void> implements EAVOTask
{
	public EventDispatcher dispatcher;
	public UpdateEAVOTaskParams params;
	public String idField;
	public Table table;
	
	public DeleteEAVORelationshipTask(UpdateEAVOTaskParams params, Table table, String idField)
	{
		this.params = params;
		this.idField = idField;
		this.table = table;
		dispatcher = new EventDispatcher();
	}
	
	@Override
	protected Void doInBackground(Void... params) 
	{
		deleteEAVOs();
		return null;
	}
	
	public void deleteEAVOs()
	{
		if (EAApplication.DEBUG_TASKS)
		{
			Log.d(getClass().getSimpleName(), "DELETE ON: "+android.os.Process.getThreadPriority(android.os.Process.myTid())); 
		}
		SQLiteDatabase db = DatabaseHelper.getInstance(EAApplication.getContext()).getWritableDatabase();
		
		ArrayList<EAVO> eavos = params.data;
		ArrayList<String> ids = new ArrayList<String>();
		for (EAVO eavo : eavos)
		{
			String where = TaskFactory.getWhere(eavo.getId(), idField);
			GetEAVOTask getLinks = TaskFactory.getEAVO(table, null, where);
			// Including deleted rows means rows already flagged as deleted are also found and
			// removed by the DELETE below.
			getLinks.params.getDeleted = true;
			ArrayList<EAVO> links = getLinks.getEAVOs();
			for (EAVO link : links)
			{
				ids.add(String.valueOf(eavo.getId()));
			}
		}
		
		// The DELETE runs only when at least one matching row was found; an empty params.data
		// executes nothing.
		if (ids.size() != 0)
		{
			String query = "DELETE FROM "+table.id+TaskFactory.getWhere(ids.toArray(new String[0]), idField);
			if (EAApplication.DEBUG_TASKS)
			{
				Log.d(getClass().getSimpleName(), "Query: "+query);
			}
			db.execSQL(query);
		}
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// Once destroy has cancelled the task, isCancelled returns true, so a destroyed task
		// dispatches nothing here.
		if (!isCancelled())
		{
			super.onPostExecute(result);
			if (dispatcher != null)
			{
				dispatcher.dispatchEvent(new EAVODataEvent(getEventName(), null, this));
			}
			destroy();
		}
	}
	
	@Override
	public void addListener(String type, EventListener listener) {
		dispatcher.addListener(type, listener);
	}

	@Override
	public void removeListener(String type, EventListener listener) {
		if (dispatcher != null)
		{
			dispatcher.removeListener(type, listener);
		}
	}
	
	/**
	 * Call from the <code>onDestroy()</code> or equivalent of the last view that uses this task.
	 * Ensures that we won't get EAVODataEvents in the future and that the Task is properly garbage collected.
	 */
	@Override
	public void destroy()
	{
		if (!isCancelled())
		{
			//both cancels if it was running and ensure that after the task completed isCancelled will return true
			cancel(true);
			if (dispatcher != null)
			{
				dispatcher.dispose();
			}
			// With dispatcher cleared after dispose, the null checks in onPostExecute and
			// removeListener skip any further use.
			dispatcher = null;
		}
	}

	@Override
	public EAVOTaskParams getParams() {
		return params;
	}

	@Override
	public String getEventName() 
	{
		// Falls back to the class name plus "_complete", here DeleteEAVORelationshipTask_complete,
		// when params.event is null.
		return params.event != null ? params.event : this.getClass().getSimpleName()+"_complete";
	}
}
