/*
 * Deletes a batch of stored items from the local SQLite database in one of two ways: it marks each
 * item deleted and saves it through an update task, or it removes all their rows with one DELETE
 * statement. Run as an AsyncTask, it shows a progress dialog and does the work in doInBackground.
 * It then hides the dialog, dispatches a completion event and tears itself down. Other tasks also
 * call deleteEAVOs directly on their own thread, which skips the dialog and the event. Subclasses
 * override deleteEAVOs to clear dependent data and then call this version.
 */
package uk.org.branevan.epilepsyaction.model.tasks;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.telrolor.dispatcher.events.EventDispatcher;
import com.telrolor.dispatcher.events.EventListener;

import java.util.ArrayList;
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
import uk.org.branevan.epilepsyaction.model.vo.UpdateEAVOTaskParams;

public class DeleteEAVOTask extends AsyncTask<Void, Void, Void> implements EAVOTask {

	/**
	 * Shared with subclasses, several of which replace params.data before calling the base
	 * deleteEAVOs.
	 */
	public UpdateEAVOTaskParams params;
	/**
	 * May be null, in which case no progress dialog is shown or dismissed.
	 */
	public MainActivity activity;
	/**
	 * True marks items deleted and saves them; false removes their rows outright.
	 */
	public boolean setFlagOnly;
	public EventDispatcher dispatcher;
	
	public DeleteEAVOTask(MainActivity activity, UpdateEAVOTaskParams params, boolean setFlagOnly) {
		this.params = params;
		this.activity = activity;
		this.setFlagOnly = setFlagOnly;
		dispatcher = new EventDispatcher();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		deleteEAVOs();
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if(activity != null) {
			activity.displayProgressDialog(activity.getString(R.string.saving), activity.getString(R.string.please_wait));
		}
	}
	
	public void deleteEAVOs() {
		if(EAApplication.DEBUG_TASKS) {
			Log.d(getClass().getSimpleName(), "DELETE ON THREAD: " + Process.getThreadPriority(Process.myTid()));
		}
		Calendar now = Calendar.getInstance();
		SQLiteDatabase db = DatabaseHelper.getInstance(EAApplication.getContext()).getWritableDatabase();
		ArrayList<EAVO> eavos = params.data;
		Table table = null;
		String[] ids = new String[eavos.size()];
		int i = 0;
		for(EAVO eavo : eavos) {
			if(setFlagOnly) {
				// Only ParseVO items are changed; any other item goes to the update task as it is.
				if(eavo instanceof ParseVO) {
					ParseVO peavo = (ParseVO)eavo;
					peavo.setDeleted(true);
					peavo.setUpdatedAt(now);
					// A sync status of 2 becomes 1; any other value is left alone.
					if(peavo.getSyncStatus() == 2) {
						peavo.setSyncStatus(1);
					}
				}
				continue;
			}
			// The table comes from the first item only, so all items in a hard delete must belong
			// to one table.
			if(table == null) {
				table = eavo.getTable();
			}
			ids[i++] = eavo.getDeleteQuery();
		}
		
		if(setFlagOnly) {
			// table is still null here, since flag mode never reads it; the update runs inline and
			// finishes before this method returns.
			UpdateEAVOTask update = TaskFactory.updateAndGetEAVO(eavos, table, null, null);
			update.params.sync = params.sync;
			update.updateEAVOs();
		} else {
			// An empty list leaves table null, so no statement runs. Example: two items whose
			// delete queries are q1 and q2 give "DELETE FROM <table> WHERE (q1) OR (q2)".
			if(table != null) {
				// Each row is named by its own delete query, as link rows have no id column.
				String query = "DELETE FROM " + table.id + " WHERE (" + TextUtils.join(") OR (", ids) + ")";
				if(EAApplication.DEBUG_TASKS) {
					Log.d(getClass().getSimpleName(), "Query: "+query);
				}
				db.execSQL(query);
			}
		}
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// A cancelled task, including one already destroyed, neither hides the dialog nor sends
		// the event.
		if(!isCancelled()) {
			super.onPostExecute(result);
			if(activity != null) activity.dismissProgressDialog();
			if(dispatcher != null) {
				dispatcher.dispatchEvent(new EAVODataEvent(getEventName(), null, this));
			}
			destroy();
		}
	}
	
	@Override
	public void addListener(String event, EventListener listener) {
		dispatcher.addListener(event, listener);
	}
	
	@Override
	public void removeListener(String event, EventListener listener) {
		if(dispatcher != null) {
			dispatcher.removeListener(event, listener);
		}
	}
	
	@Override
	public void destroy() {
		// Because cancel sets the cancelled state, a second call does nothing.
		if(!isCancelled()) {
			cancel(true);
			if(dispatcher != null) {
				dispatcher.dispose();
			}
			dispatcher = null;
		}
	}

	@Override
	public EAVOTaskParams getParams() {
		return params;
	}
	
	@Override
	public String getEventName() {
		// With no event name set, the default uses the runtime class, e.g.
		// "DeleteMedicineTask_complete".
		return params.event != null ? params.event : getClass().getSimpleName() + "_complete";
	}
}
