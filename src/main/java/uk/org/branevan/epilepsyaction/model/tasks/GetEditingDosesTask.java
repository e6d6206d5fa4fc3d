/*
 * Returns a medicine's stored doses followed by the doses being edited in memory, in one list.
 * Stored doses are read only when medicine.id is above -1. The editing doses are appended after
 * them.
 */
package uk.org.branevan.epilepsyaction.model.tasks;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.GetEAVOTaskParams;
import uk.org.branevan.epilepsyaction.model.vo.Medicine;

public class GetEditingDosesTask extends GetMedicineDosesTask {

	private ArrayList<EAVO>  editingDoses;
	
	public GetEditingDosesTask(GetEAVOTaskParams params, Medicine medicine, ArrayList<EAVO> editingDoses) {
		super(params, medicine);
		this.editingDoses = editingDoses;
	}
	
	@Override
	public ArrayList<EAVO> getEAVOs() {
		ArrayList<EAVO> eavos;
		// With an id of -1 no rows are read, and the result holds only the editing doses.
		if (medicine.id > -1) {
			eavos = super.getEAVOs();
		} else {
			eavos = new ArrayList<EAVO>();	
		}

		if (editingDoses != null) {
			for (EAVO eavo : editingDoses) {
				eavos.add(eavo);
			}
			
			return eavos;
		} else {
			return eavos;
		}
	}
	
	public void destroy() {
		super.destroy();
		editingDoses = null;
	}
}
