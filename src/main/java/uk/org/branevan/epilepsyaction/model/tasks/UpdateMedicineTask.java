/*
 * Saves medicines and then brings their doses along. After the inherited update, the medicine with
 * the latest update time is taken as the one just edited. Its stored doses, plus any editing doses
 * not yet among them, are linked to it. They are saved through UpdateMedicineDosesTask, which also
 * rebuilds their alarms.
 */
package uk.org.branevan.epilepsyaction.model.tasks;

import java.util.ArrayList;
import java.util.Calendar;

import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.Medicine;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDose;
import uk.org.branevan.epilepsyaction.model.vo.UpdateAndGetEAVOTaskParams;

public class UpdateMedicineTask extends UpdateEAVOTask {

	public UpdateMedicineTask(MainActivity activity, UpdateAndGetEAVOTaskParams p, ArrayList<EAVO> editingDoses) {
		super(activity, p);

		this.editingDoses = editingDoses;
	}
	
	public ArrayList<EAVO> editingDoses;
	
	@Override
	public void updateEAVOs() {
		super.updateEAVOs();
		
		//find the most recently updated medicine
		ArrayList<EAVO> eavos = super.getEAVOs();
		
		Medicine medicine = null;
		Calendar maxDate = null;
		for(EAVO e : eavos) {
			Calendar cal = e.getUpdatedAt();
			// before is strict, so on a tie the first medicine in the list is kept.
			if(maxDate == null || maxDate.before(cal)) {
				medicine = (Medicine) e;
				maxDate = cal;
			}
		}
		
		if(medicine != null) {
			ArrayList<EAVO> doses = new ArrayList<EAVO>();
			UpdateMedicineDosesTask updateDoses;
			GetEAVOTask getDoses;
			
			getDoses = TaskFactory.getMedicineDoses(medicine, null);
			ArrayList<EAVO> medDoses = getDoses.getEAVOs();
			
			if(editingDoses != null)
			for(EAVO e : editingDoses) {
				// Membership uses the doses' equals, so an editing dose equal to a stored one is
				// not added twice.
				if(medDoses.indexOf(e) == -1) medDoses.add(e);
			}

			
			//now create the link
			for(EAVO dose : medDoses) {
				MedicineDose md = (MedicineDose) dose;
				doses.add(md);

				//make sure linked fields are populated
				//necessary to get to the medicine when creating
				//alarms
				md.medicineId = medicine.id;
				md.medicine = medicine;
			}
			
			updateDoses = TaskFactory.updateMedicineDoses(doses, medicine, null);
			// With sync off, reloading the doses inside that task does not call syncOnUpdate.
			updateDoses.params.sync = false;
			
			updateDoses.updateEAVOs();
		}

	}

}
