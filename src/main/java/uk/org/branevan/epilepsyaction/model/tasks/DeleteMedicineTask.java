/*
 * Removes medicines, first running dose removal for every dose of each medicine, all on the
 * calling thread.
 */
package uk.org.branevan.epilepsyaction.model.tasks;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.Medicine;
import uk.org.branevan.epilepsyaction.model.vo.UpdateEAVOTaskParams;

public class DeleteMedicineTask extends DeleteEAVOTask {

	public DeleteMedicineTask(MainActivity activity, UpdateEAVOTaskParams params, boolean setFlagOnly) {
		super(activity, params, setFlagOnly);
	}

	@Override
	public void deleteEAVOs() {
		for(EAVO eavo : params.data) {
			Medicine med = (Medicine)eavo;
			ArrayList<EAVO> doses = TaskFactory.getMedicineDoses(med, null).getEAVOs();
			// deleteEAVOs is called directly rather than executing the task, so the doses are
			// handled before super deals with the medicines.
			DeleteMedicineDosesTask deleteDoses = TaskFactory.deleteMedicineDoses(doses, true, null);
			deleteDoses.deleteEAVOs();
		}
		super.deleteEAVOs();
	}
}
