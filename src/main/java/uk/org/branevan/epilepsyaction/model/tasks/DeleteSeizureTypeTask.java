/*
 * Removes seizure types while keeping the data that refers to them consistent. Seizures using a
 * type are moved to the default type and saved. The type's rows in five link tables are then
 * removed, and finally the types themselves are flagged or deleted by the base task. Every step
 * runs on the calling thread, in that order.
 */
package uk.org.branevan.epilepsyaction.model.tasks;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.Seizure;
import uk.org.branevan.epilepsyaction.model.vo.SeizureType;
import uk.org.branevan.epilepsyaction.model.vo.UpdateEAVOTaskParams;

public class DeleteSeizureTypeTask extends DeleteEAVOTask {

	public DeleteSeizureTypeTask(MainActivity activity, UpdateEAVOTaskParams params, boolean setFlagOnly) {
		super(activity, params, setFlagOnly);
	}

	@Override
	public void deleteEAVOs() {
		ArrayList<EAVO> types = params.data;
		// Each item must be a SeizureType or the cast throws.
		for(EAVO eavo : types) {
			SeizureType type = (SeizureType)eavo;

			// seizures of this type are moved to the default seizure type
			ArrayList<EAVO> seizuresWithType = TaskFactory.hasSeizuresWithType(type, null).getEAVOs();
			// Seizures are reassigned one type at a time. With no default type, each seizure gets
			// a null type and typeId -1.
			if(seizuresWithType.size() > 0) {
				// All types are loaded again for every deleted type that still has seizures.
				ArrayList<EAVO> allSeizureTypes = TaskFactory.getSeizureTypes(null).getEAVOs();
				SeizureType defaultType = (SeizureType)ModelFragment.getDefault(allSeizureTypes);
				
				for(EAVO seizureEAVO : seizuresWithType) {
					Seizure seizure = (Seizure)seizureEAVO;
					seizure.type = defaultType;
					seizure.typeId = defaultType != null ? defaultType.id : -1;
				}
				// Saved inline, before any link or type row is touched.
				TaskFactory.updateAndGetEAVO(seizuresWithType, Table.T_SEIZURE_TYPE, null, null).updateEAVOs();
			}
		}
		
		// delete relationships
		TaskFactory.deleteEAVORelationship(types, Table.T_SEIZURE_TYPE_EFFECTS, "seizureType", null).deleteEAVOs();
		TaskFactory.deleteEAVORelationship(types, Table.T_SEIZURE_TYPE_LENGTHS, "seizureType", null).deleteEAVOs();
		TaskFactory.deleteEAVORelationship(types, Table.T_SEIZURE_TYPE_TRIGGERS, "seizureType", null).deleteEAVOs();
		TaskFactory.deleteEAVORelationship(types, Table.T_SEIZURE_TYPE_TYPES, "seizureType", null).deleteEAVOs();
		TaskFactory.deleteEAVORelationship(types, Table.T_SEIZURE_TYPE_WARNINGS, "seizureType", null).deleteEAVOs();

		// Only this step depends on setFlagOnly; the reassignment and link removal above run in
		// both modes.
		super.deleteEAVOs();
	}
}
