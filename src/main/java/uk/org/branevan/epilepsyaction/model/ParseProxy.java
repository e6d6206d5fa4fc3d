/*
 * Wraps the Parse login state and a full data sync, and reports both through its own events.
 * refreshCurrentUser reads the cached Parse user and dispatches USER_LOGGED_IN when there is one.
 * syncAll runs a ParseSyncAllTask and re-dispatches its completion as DATA_SYNC to this proxy's
 * listeners. dataNeedsSync treats a missing user as needing a sync, and otherwise asks
 * ParserHelper about each entry in tables.
 */
package uk.org.branevan.epilepsyaction.model;

import com.telrolor.dispatcher.events.Event;
import com.telrolor.dispatcher.events.EventDispatcher;
import com.telrolor.dispatcher.events.EventListener;
import com.telrolor.dispatcher.events.SimpleEvent;
import com.parse.ParseUser;

import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.parsers.ParserHelper;
import uk.org.branevan.epilepsyaction.model.tasks.ParseSyncAllTask;

public class ParseProxy extends EventDispatcher {
	public static Table[] tables = new Table[] {Table.T_COMMON_EFFECT, Table.T_COMMON_LENGTH, Table.T_COMMON_TRIGGER, Table.T_COMMON_TYPE,
												Table.T_COMMON_WARNING, Table.T_DAY, Table.T_MY_EPILEPSY, Table.T_SUPPORT,
												Table.T_MEDICINE_TYPE, Table.T_MEDICINE, Table.T_MEDICINE_DOSE,
												Table.T_SEIZURE_TRIGGER, Table.T_SEIZURE_TYPE, Table.T_SEIZURE};
	public static final String USER_LOGGED_IN = "userLoggedIn";
	public static final String DATA_SYNC = "dataSync";
	public static final String NO_USER = "noUser";
	
	public ParseUser currentUser;
	private ParseSyncAllTask syncAll;	
	private EventListener syncAllListener;
	
	public void refreshCurrentUser(){
		currentUser = ParseUser.getCurrentUser();
		if (currentUser != null){
			dispatchEvent(new SimpleEvent(USER_LOGGED_IN));
		}
	}
	
	public void syncAll(Boolean forceSync){
		// The listener is created once and reused for every sync task. Each call replaces syncAll,
		// so destroy reaches only the latest task.
		if (syncAllListener == null){
			syncAllListener = new EventListener() {
				@Override
				public void onEvent(Event event) {
					onDataSync();
				}
			};
		}
		syncAll = new ParseSyncAllTask(DATA_SYNC, forceSync);
		syncAll.addListener(DATA_SYNC, syncAllListener);
		ModelFragment.executeAsyncTask(syncAll);
	}
	
	public void onDataSync(){
		dispatchEvent(new SimpleEvent(DATA_SYNC));
	}
	
	public void destroy(){
		dispose();
		if (syncAll != null){
			syncAll.destroy();
			syncAll = null;
			syncAllListener = null;
		}
	}
	
	/**
	 * With a user present, the result is false unless some table can sync; the first table that
	 * can sync stops the loop and returns true.
	 */
	public boolean dataNeedsSync(){
		boolean needsSync = true;
		if (currentUser != null){
			needsSync = false;
			for (Table table: tables){
				if (ParserHelper.canSync(table.id)){
					needsSync = true;
					break;
				}
			}
		}
		return needsSync;
	}
}
