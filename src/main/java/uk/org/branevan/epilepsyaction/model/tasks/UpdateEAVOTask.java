/*
 * Writes value objects into SQLite and reads a table back, optionally syncing the changes with
 * Parse first. Run as an AsyncTask, it shows a progress dialog, calls updateEAVOs then getEAVOs
 * off the UI thread, then hides the dialog, dispatches an EAVODataEvent with the rows read and
 * disposes itself. ParseSyncTask instead calls updateEAVOs directly, so it runs on the caller's
 * thread. The params object steers it all: data feeds the write; table, additionalParams and
 * parser drive the read; sync and event pick the rest.
 */
package uk.org.branevan.epilepsyaction.model.tasks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.telrolor.dispatcher.events.EventDispatcher;
import com.telrolor.dispatcher.events.EventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import uk.org.branevan.epilepsyaction.EAApplication;
import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.events.EAVODataEvent;
import uk.org.branevan.epilepsyaction.model.DatabaseHelper;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.EAVOTaskParams;
import uk.org.branevan.epilepsyaction.model.vo.ParseVO;
import uk.org.branevan.epilepsyaction.model.vo.UpdateAndGetEAVOTaskParams;

public class UpdateEAVOTask extends AsyncTask<Void, Void, ArrayList<EAVO>> implements EAVOTask {

	public UpdateAndGetEAVOTaskParams params;

	public MainActivity activity;
    public EventDispatcher dispatcher;

	public UpdateEAVOTask(MainActivity activity, UpdateAndGetEAVOTaskParams params){
		super();
		this.params = params;
		this.activity = activity;
        this.dispatcher = new EventDispatcher();
	}
	
	//update task will show a progress dialog until the update is complete
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
        if(activity != null) {
            activity.displayProgressDialog(activity.getString(R.string.saving), activity.getString(R.string.please_wait));
        }
	}

    @Override
	protected ArrayList<EAVO> doInBackground(Void... params) {
		updateEAVOs();
		return getEAVOs();
	}
	
	public void updateEAVOs(){

        SQLiteDatabase db = DatabaseHelper.getInstance(EAApplication.getContext()).getWritableDatabase();
        ArrayList<EAVO> eavos = params.data;
		
		if(this.params != null && params.sync) {
			// Sync runs before the write loop, so rows it appends from
			// ParseSyncTask.eavosToUpdate, and the sync statuses it sets, are saved in this same
			// pass.
			syncOnUpdate(eavos);
		}

		// One Calendar for the batch gives every row the same updatedAt, replacing the stamp set
		// in syncOnUpdate.
		Calendar now = Calendar.getInstance();
        StringBuilder sb = new StringBuilder();

		for(EAVO eavo : eavos){

			//stamp the update time
			eavo.setUpdatedAt(now);
			
			Table table = eavo.getTable();
			
			//SQL statement
			sb.delete(0, sb.length())
                    .append("INSERT OR REPLACE INTO ").append(table.id).append("(")
                    .append(eavo.getNames()).append(") VALUES (").append(eavo.getValues()).append(")");

            // Bound positionally to the ? placeholders in getValues, so count and order must
            // match.
            String[] args = eavo.toStringArgs().toArray(new String[0]);
            String updateQuery = sb.toString();

            if(EAApplication.DEBUG_TASKS) {
                Log.d(getClass().getSimpleName(), "Query: " + updateQuery + " Args: " + Arrays.toString(args));
            }
			
			db.execSQL(updateQuery, args);
		}
	}

    public ArrayList<EAVO> getEAVOs() {
        SQLiteDatabase db = DatabaseHelper.getInstance(EAApplication.getContext()).getReadableDatabase();
        StringBuilder sb = new StringBuilder();
        // additionalParams is appended with no separator, so it must start with a space, as in "
        // WHERE ..."; with no table it must be a whole statement.
        if(params.table != null){
            sb.append("SELECT * FROM " + params.table.id);
        }
        if(params.additionalParams != null) {
            sb.append(params.additionalParams);
        }

        String getQuery = sb.toString();

        if(EAApplication.DEBUG_TASKS) {
            Log.d(getClass().getSimpleName(), "Query: " + getQuery);
        }

        Cursor c = db.rawQuery(getQuery, null);
		// A parser on params wins over the table's; with neither this line fails.
		ArrayList<EAVO> eavos = (params.parser != null ? params.parser : params.table.parser).parse(c);
        c.close();
        return eavos;
    }

    /**
     * Stamping now and turning synced (2) into pending (1) makes ParseSyncTask.handleBoth see the
     * local copy as no older than the remote, so it is uploaded; a row edited now beats a remote
     * one changed an hour ago.
     */
    public void syncOnUpdate(ArrayList<EAVO> eavos){
        Calendar now = Calendar.getInstance();
        ArrayList<Table> tablesTouched = new ArrayList<>();
        for(EAVO eavo : eavos) {
            if(eavo instanceof ParseVO) {
                ParseVO peavo = (ParseVO) eavo;
                peavo.setUpdatedAt(now);
                // synced (2) becomes pending sync (1)
                if(peavo.getSyncStatus() == 2) {
                    peavo.setSyncStatus(1);
                }
            }
            //get a list of tables that have been touched
            Table table = eavo.getTable();
            if(tablesTouched.indexOf(table) == -1) {
                tablesTouched.add(table);
            }
        }

        for(Table table : tablesTouched) {
            // A synchronous sync per table with forceSync false; given the whole batch as local
            // data, it neither loads nor writes the database and reports through eavosToUpdate.
            ParseSyncTask syncTask = new ParseSyncTask(table, null, false);
            syncTask.syncTable(table, eavos);
            ArrayList<EAVO> syncdEAVOs = syncTask.eavosToUpdate;
            // Stays null when syncTable returns early: no logged-in user, sync switched off, or a
            // failed remote find.
            if(syncdEAVOs != null) {
                for(EAVO eavo : syncdEAVOs) {
                    // Appended rows are saved by the write loop; indexOf compares with equals.
                    if(eavos.indexOf(eavo) == -1) eavos.add(eavo);
                }
            }
        }
    }


    @Override
	protected void onPostExecute(ArrayList<EAVO> result) {
		super.onPostExecute(result);
        if(!isCancelled()) {
            if(activity != null) activity.dismissProgressDialog();
            if (dispatcher != null) {
                dispatcher.dispatchEvent(new EAVODataEvent(getEventName(), result, this));
            }
            destroy();
        }
	}

    /**
     * Call before the task finishes, since destroy sets the dispatcher to null.
     */
    public void addListener(String type, EventListener listener) {
        dispatcher.addListener(type, listener);
    }

    public void removeListener(String type, EventListener listener) {
        if(dispatcher != null) {
            dispatcher.removeListener(type, listener);
        }
    }

    public void destroy() {
        if(!isCancelled()) {
            cancel(true);
            if(dispatcher != null) {
                dispatcher.dispose();
            }
            dispatcher = null;
            activity = null;
        }
    }

    @Override
    public String getEventName() {
        // Without params.event a subclass gets its own name, such as
        // "UpdateMedicineDoseDaysTask_complete".
        return params.event != null ? params.event : getClass().getSimpleName() + "_complete";
    }

    @Override
    public EAVOTaskParams getParams() {
        return params;
    }
}
