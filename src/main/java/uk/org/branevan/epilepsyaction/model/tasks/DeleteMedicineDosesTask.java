/*
 * Removes medicine doses together with what depends on them: each dose's alarms and dose-day link
 * rows are cleared first. The doses are then flagged or deleted by the base task.
 */
package uk.org.branevan.epilepsyaction.model.tasks;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.model.alarms.AlarmScheduler;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDose;
import uk.org.branevan.epilepsyaction.model.vo.UpdateEAVOTaskParams;

public class DeleteMedicineDosesTask extends DeleteEAVOTask {

	public DeleteMedicineDosesTask(MainActivity activity, UpdateEAVOTaskParams params, boolean setFlagOnly) {
		super(activity, params, setFlagOnly);
	}
	
	@Override
	public void deleteEAVOs() {
		ArrayList<EAVO> doses = params.data;
		// Every item must be a MedicineDose or the cast throws. Alarms and link rows are cleared
		// in both modes, even when the doses are only flagged.
		AlarmScheduler sched = new AlarmScheduler();
		for(EAVO dose : doses) {
			sched.clearAlarmsForDose((MedicineDose)dose);
		}
		
		DeleteEAVORelationshipTask deleteDays = TaskFactory.deleteEAVORelationship(doses, Table.T_MEDICINE_DOSE_DAYS, "medicineDose", null);
		deleteDays.deleteEAVOs();
		super.deleteEAVOs();
	}
}
