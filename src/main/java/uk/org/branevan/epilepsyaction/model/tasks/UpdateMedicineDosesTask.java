/*
 * Saves a set of medicine doses and then rebuilds their alarms. Unsaved doses first get a bare
 * row, so their day links can move to a real id. The inherited update then writes the doses.
 * getEAVOs reloads the doses of the given medicine, or of every medicine when it is null, and
 * syncs them if asked. Each reloaded dose then gets its alarms.
 */
package uk.org.branevan.epilepsyaction.model.tasks;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.EAApplication;
import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.model.DatabaseHelper;
import uk.org.branevan.epilepsyaction.model.alarms.AlarmScheduler;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.Medicine;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDose;
import uk.org.branevan.epilepsyaction.model.vo.UpdateAndGetEAVOTaskParams;

public class UpdateMedicineDosesTask extends UpdateEAVOTask {

	public Medicine medicine;

	public UpdateMedicineDosesTask(MainActivity activity, UpdateAndGetEAVOTaskParams p, Medicine medicine) {
		super(activity, p);
		
		this.medicine = medicine;
	}
	
	@Override
	public void updateEAVOs() {
		// A dose not stored yet gets its row first, so the days linked under its own key move to its id.
		SQLiteDatabase db = DatabaseHelper.getInstance(EAApplication.getContext()).getWritableDatabase();
		for(EAVO e : params.data) {
			MedicineDose dose = (MedicineDose) e;
			// An id of -1 marks a dose with no stored row yet.
			if(dose.id == -1) {
				int key = dose.getDaysKey();
				// With no values to insert, SQLite needs the "notes" column hack to add an empty
				// row; the returned row id becomes the dose id.
				dose.id = (int) db.insert(Table.T_MEDICINE_DOSE.id, "notes", null);
				db.execSQL("UPDATE " + Table.T_MEDICINE_DOSE_DAYS.id + " SET medicineDose = ? WHERE medicineDose = ?", new Object[] {dose.id, key});
			}
		}
		super.updateEAVOs();
		
		// Reloading from the database means alarms are built for every stored dose of the
		// medicine, not only for those passed in.
		ArrayList<EAVO> doses = getEAVOs();
		AlarmScheduler as = new AlarmScheduler();
		for(EAVO e : doses) {
			MedicineDose dose = (MedicineDose) e;
			as.createAlarmsForDose(dose);
		}
	}

	@Override
	public ArrayList<EAVO> getEAVOs() {
		GetMedicineDosesTask getDoses = null;
		if(medicine == null) {
			getDoses = TaskFactory.getAllMedicineDoses(null);
		} else {
			getDoses = TaskFactory.getMedicineDoses(medicine, null);
		}
		
		ArrayList<EAVO> eavos = getDoses.getEAVOs();
		
		if(params.sync) {
			syncOnUpdate(eavos);
		}
				
		return eavos;
	}

}
