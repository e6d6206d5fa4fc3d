/*
 * Calls a ParseSyncTask's syncTable for each table in turn, on this task's background thread. On
 * the UI thread afterwards it sends a SimpleEvent named eventName, then destroy disposes the
 * dispatcher. Cancellation is checked only between tables, so a table already syncing finishes
 * first.
 */
package uk.org.branevan.epilepsyaction.model.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.telrolor.dispatcher.events.EventDispatcher;
import com.telrolor.dispatcher.events.EventListener;
import com.telrolor.dispatcher.events.SimpleEvent;

import uk.org.branevan.epilepsyaction.model.ParseProxy;
import uk.org.branevan.epilepsyaction.model.constants.Table;

/**
 * Syncs every table in ParseProxy.tables in order on one background thread, until cancelled, then
 * dispatches eventName if it is set.
 */
public class ParseSyncAllTask extends AsyncTask<Void, Void, Void> {
	public String eventName;
	public EventDispatcher dispatcher;
    /**
     * Passed unchanged to every ParseSyncTask.
     */
    public Boolean forceSync;
	
	public ParseSyncAllTask(String eventName, Boolean forceSync) {
		this.eventName = eventName;
        this.forceSync = forceSync;
		dispatcher = new EventDispatcher();
	}

	@Override
	protected Void doInBackground(Void... params) {
		Log.i(this.getClass().getSimpleName(), "START SYNC");
		
		for (Table table : ParseProxy.tables) {
			if (isCancelled()) break;
			ParseSyncTask syncTask = new ParseSyncTask(table, null, forceSync);
			// Called directly rather than executed, so the tables sync strictly one after another.
			syncTask.syncTable(table, null);
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		if (!isCancelled()) {
			// Listeners must be added before completion; after destroy the dispatcher is null, and
			// addListener would fail.
			if (eventName != null && dispatcher != null) dispatcher.dispatchEvent(new SimpleEvent(eventName));
			destroy();
			Log.i(this.getClass().getSimpleName(), "END SYNC");
		}
	}
	
	public void destroy() {
		if (!isCancelled()) {
			cancel(true);
			if (dispatcher != null) dispatcher.dispose();
			dispatcher = null;
		}
	}
	
	public void addListener(String type, EventListener listener) {
		dispatcher.addListener(type, listener);
	}

	public void removeListener(String type, EventListener listener) {
		if (dispatcher != null) dispatcher.removeListener(type, listener);
	}

}
