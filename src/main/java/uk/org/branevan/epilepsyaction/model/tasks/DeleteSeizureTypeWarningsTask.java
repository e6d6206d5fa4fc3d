/*
 * Removes the links between one seizure type and a set of common warnings. deleteEAVOs reads every
 * row of the seizure-type-warnings table, including rows already flagged deleted. It then looks
 * for a row that pairs each common warning in params.data with seizureTypeId. Each match is
 * removed with a real SQL DELETE. The superclass is built with its flag argument set to false, and
 * this override never calls the superclass delete.
 */
package uk.org.branevan.epilepsyaction.model.tasks;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.EAApplication;
import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.model.DatabaseHelper;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.SeizureTypeWarning;
import uk.org.branevan.epilepsyaction.model.vo.UpdateEAVOTaskParams;

public class DeleteSeizureTypeWarningsTask extends DeleteEAVOTask {
	
	/**
	 * Only rows whose seizureType equals this id are matched.
	 */
	private long seizureTypeId;
	
	public DeleteSeizureTypeWarningsTask(MainActivity owner,
			UpdateEAVOTaskParams params, long seizureTypeId) {
		super(owner, params, false);
		this.seizureTypeId = seizureTypeId;
	}

	@Override
	public void deleteEAVOs() {
		SQLiteDatabase db = DatabaseHelper.getInstance(EAApplication.getContext()).getWritableDatabase();
		
		ArrayList<EAVO> commonsToDelete = params.data;
		
		GetEAVOTask getExisting = TaskFactory.getEAVO(Table.T_SEIZURE_TYPE_WARNINGS, null);
		// Rows already flagged deleted are included, so their links are found and physically
		// removed too.
		getExisting.params.getDeleted = true;
		ArrayList<EAVO> existing = getExisting.getEAVOs();
		ArrayList<EAVO> toDelete = new ArrayList<EAVO>();
		
		for (EAVO common : commonsToDelete) {
			// Matches are collected first and deleted afterwards, so the delete loop works from a
			// fixed list.
			EAVO deleter = shouldDelete(common, existing);
			if (deleter != null) {
				toDelete.add(deleter);
			}
		}

		for (EAVO deleter : toDelete) {
			SeizureTypeWarning typeWarning = (SeizureTypeWarning)deleter;
			// Deletes by the pair of column values rather than by row id, so every row with that
			// pair goes, duplicates included.
			String query = 
					"DELETE FROM " + Table.T_SEIZURE_TYPE_WARNINGS.id + 
					" WHERE seizureType=" + typeWarning.seizureType + 
					" AND commonWarning=" +  typeWarning.commonWarning;
			
			if (EAApplication.DEBUG_TASKS) Log.d(getClass().getSimpleName(), "Query: " + query);
			db.execSQL(query);
		}
		
	}
	
	/**
	 * Returns the first existing row that pairs seizureTypeId with the common warning's id, or
	 * null if there is none. Example: seizureTypeId 3 and common id 7 match a row with seizureType
	 * 3 and commonWarning 7.
	 */
	private EAVO shouldDelete(EAVO common, ArrayList<EAVO> existing) {
		SeizureTypeWarning st;
		
		for (EAVO eavo : existing) {
			st = (SeizureTypeWarning)eavo;
			if (st.seizureType == seizureTypeId &&
					st.commonWarning == common.getId()) return st;
		}
		
		return null;
	}

}
