/*
 * Removes medicine types, first running dose removal on every dose that uses each type, then
 * handing the types to the base task.
 */
package uk.org.branevan.epilepsyaction.model.tasks;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.MedicineType;
import uk.org.branevan.epilepsyaction.model.vo.UpdateEAVOTaskParams;

public class DeleteMedicineTypesTask extends DeleteEAVOTask {

	public DeleteMedicineTypesTask(MainActivity activity, UpdateEAVOTaskParams params, boolean setFlagOnly) {
		super(activity, params, setFlagOnly);
	}

	@Override
	public void deleteEAVOs() {
		for(EAVO eavo : params.data) {
			MedicineType type = (MedicineType)eavo;
			ArrayList<EAVO> doses = TaskFactory.hasDosesWithType(type, null).getEAVOs();
			// Runs inline, so those doses are handled before the base task flags or deletes the
			// types.
			TaskFactory.deleteMedicineDoses(doses, true, null).deleteEAVOs();
		}
		super.deleteEAVOs();
	}
}
