package uk.org.branevan.epilepsyaction.model.tasks;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDose;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDoseDay;
import uk.org.branevan.epilepsyaction.model.vo.UpdateEAVOTaskParams;

/**
 * Builds its own delete list from the stored dose-day rows of one dose. For each selected day, it
 * removes an entry equal to a new MedicineDoseDay for that dose and day.
 */
public class DeleteMedicineDoseDaysTask extends DeleteEAVOTask {

	public MedicineDose dose;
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
		// Each index is a position in the list of all days; an index outside that list throws.
		for(Integer dayIndex : doseDayIndices) {
			selectedDays.add(days.get(dayIndex));
		}
		ArrayList<EAVO> existingDoseDays = TaskFactory.getMedicineDoseDays(dose, null).getEAVOs();
		// toDelete is the same list object as existingDoseDays, so removals also change the list
		// that indexOf searches.
		ArrayList<EAVO> toDelete = existingDoseDays;
		for(EAVO day : selectedDays) {
			MedicineDoseDay mdd = new MedicineDoseDay();
			mdd.medicineDose = dose.id;
			mdd.day = day.getId();
			if(existingDoseDays.indexOf(day) > -1) {
				// already exists
				toDelete.remove(mdd);
			}
		}
		// This replaces the caller's data, so the base delete works on the computed list.
		params.data = toDelete;
		super.deleteEAVOs();
	}
}
