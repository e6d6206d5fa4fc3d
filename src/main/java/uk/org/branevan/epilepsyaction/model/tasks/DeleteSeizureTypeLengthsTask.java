/*
 * Hard-deletes the link rows joining one seizure type to a list of common lengths. Each common
 * length in params.data is looked up among all stored link rows, flagged ones included, and each
 * match is removed with its own statement. The base method is never called here, so setFlagOnly
 * has no effect.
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
import uk.org.branevan.epilepsyaction.model.vo.SeizureTypeLength;
import uk.org.branevan.epilepsyaction.model.vo.UpdateEAVOTaskParams;

public class DeleteSeizureTypeLengthsTask extends DeleteEAVOTask {

	/**
	 * Restricts matches to links of this seizure type.
	 */
	private long seizureTypeId;
	
	public DeleteSeizureTypeLengthsTask(MainActivity activity, UpdateEAVOTaskParams params, long seizureTypeId) {
		super(activity, params, false);
		this.seizureTypeId = seizureTypeId;
	}

	@Override
	public void deleteEAVOs() {
		SQLiteDatabase db = DatabaseHelper.getInstance(EAApplication.getContext()).getWritableDatabase();
		ArrayList<EAVO> commonsToDelete = params.data;
		GetEAVOTask getExisting = TaskFactory.getEAVO(Table.T_SEIZURE_TYPE_LENGTHS, null);
		// Asking for deleted rows too lets links that are only flagged be removed for good.
		getExisting.params.getDeleted = true;
		ArrayList<EAVO> existing = getExisting.getEAVOs();
		
		ArrayList<EAVO> toDelete = new ArrayList<EAVO>();
		
		EAVO deleter;
		for(EAVO common : commonsToDelete) {
			deleter = shouldDelete(common, existing);
			if(deleter != null) {
				toDelete.add(deleter);
			}
		}

		// Example: seizureTypeId 2 and a common length with id 5 match the row (2, 5), giving
		// "DELETE FROM <table> WHERE seizureType=2 AND commonLength=5". Lengths that have no link
		// produce no statement.
		for(EAVO eavo : toDelete) {
			SeizureTypeLength typeLength = (SeizureTypeLength)eavo;
			String query = "DELETE FROM "
					+Table.T_SEIZURE_TYPE_LENGTHS.id+" WHERE seizureType="
					+typeLength.seizureType+" AND commonLength="+typeLength.commonLength;
			if(EAApplication.DEBUG_TASKS) {
				Log.d(getClass().getSimpleName(), "Query: "+query);
			}
			// delete relationship from join table
			db.execSQL(query);
		}		
	}
	
	/**
	 * Gives back the first stored link pairing this seizure type with the length, or null.
	 */
	private EAVO shouldDelete(EAVO common, ArrayList<EAVO> existing) {
		for(EAVO eavo : existing) {
			SeizureTypeLength st = (SeizureTypeLength)eavo;
			if(st.seizureType == seizureTypeId &&
					st.commonLength == common.getId()) {
				return st;
			}
		}
		return null;
	}


}
