/*
 * Keeps only dose-taken records with nothing recorded: not deleted, not recorded, not a full dose,
 * with empty notes and a non-zero dose id. Each kept record gets its MedicineDose attached. Doses
 * are fetched synchronously, deleted ones included, and cached per dose id in a SparseArray, so
 * each found dose is read once.
 */
package uk.org.branevan.epilepsyaction.model.tasks;

import android.util.SparseArray;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.GetEAVOTaskParams;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDose;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDoseTaken;

public class GetUnrecordedMedicineDoseTakens extends GetEAVOTask {

	public GetUnrecordedMedicineDoseTakens(GetEAVOTaskParams params) {
		super(params);
	}
	
	@Override
	public ArrayList<EAVO> getEAVOs() {
		ArrayList<EAVO> eavos = super.getEAVOs();
		
		ArrayList<EAVO> notTaken = new ArrayList<EAVO>();
		SparseArray<MedicineDose> doses = new SparseArray<MedicineDose>();
		
		for (EAVO takenEAVO : eavos) {
			MedicineDoseTaken dt = (MedicineDoseTaken)takenEAVO;
			
			if (!dt.deleted && 
					!dt.recorded && 
					!dt.fullDose && 
					(dt.notes == null || dt.notes.equals("")) &&
					dt.medicineDoseId != 0)	{
				
				notTaken.add(dt);
				
				MedicineDose dose = doses.get(dt.medicineDoseId);
				
				if (dose == null) {
					GetEAVOTask task = TaskFactory.getMedicineDoseForId(dt.medicineDoseId, null);
					// Deleted doses are included, so records of removed doses still get their
					// dose.
					task.params.getDeleted = true;
					
					ArrayList<EAVO> stored = task.getEAVOs();
					
					if (stored.size() > 0) {
						dose = (MedicineDose)stored.get(0);
						doses.put(dt.medicineDoseId, dose);
					}
				}
				
				// Stays null when no row exists for the id; that id is then looked up again for
				// the next record that uses it.
				dt.medicineDose = dose;
			}
		}
		
		return notTaken;
	}

}
