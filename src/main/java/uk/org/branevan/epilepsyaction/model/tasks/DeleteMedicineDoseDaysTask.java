/*
 * Hard-deletes the links between one medicine dose and a chosen set of days, keeping only the
 * links that are already stored.
 */
package uk.org.branevan.epilepsyaction.model.tasks;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDose;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDoseDay;
import uk.org.branevan.epilepsyaction.model.vo.UpdateEAVOTaskParams;

/**
 * Builds its own delete list from the stored dose-day rows of one dose: each selected day that
 * the dose is linked to.
 */
public class DeleteMedicineDoseDaysTask extends DeleteEAVOTask {

	public MedicineDose dose;
	/**
	 * Positions in the list returned by getDays, not day ids; an index outside that list throws.
	 */
	private ArrayList<Integer> doseDayIndices;
	
	public DeleteMedicineDoseDaysTask(MainActivity activity, UpdateEAVOTaskParams params, MedicineDose dose, ArrayList<Integer> doseDayIndices) {
		super(activity, params, false);
		this.dose = dose;
		this.doseDayIndices = doseDayIndices;
	}
	
	@Override
	public void deleteEAVOs() {
		ArrayList<EAVO> selectedDays = new ArrayList<EAVO>();
		ArrayList<EAVO> days = TaskFactory.getDays(null).getEAVOs();
		for(Integer dayIndex : doseDayIndices) {
			selectedDays.add(days.get(dayIndex));
		}
		// Probe rows built from the dose's days key and each day id are matched against the stored
		// rows with indexOf. indexOf uses MedicineDoseDay equality, and days without a match are
		// dropped.
		ArrayList<EAVO> existingDoseDays = TaskFactory.getMedicineDoseDays(dose, null).getEAVOs();
		ArrayList<EAVO> toDelete = new ArrayList<EAVO>();
		for(EAVO day : selectedDays) {
			MedicineDoseDay mdd = new MedicineDoseDay();
			mdd.medicineDose = dose.getDaysKey();
			mdd.day = day.getId();
			if(existingDoseDays.indexOf(mdd) > -1) {
				// stored, so it goes
				toDelete.add(mdd);
			}
		}
		// Replacing params.data lets the base method build its OR-joined DELETE from these probes;
		// the constructor fixed setFlagOnly to false.
		params.data = toDelete;
		super.deleteEAVOs();
	}
}
