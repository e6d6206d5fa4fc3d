/*
 * Loads seizures and fills in type and trigger objects that are not set. getEAVOs collects the
 * distinct type and trigger ids of seizures that lack those objects. It fetches those rows
 * synchronously in two lookups, then matches them back to the seizures by id.
 */
package uk.org.branevan.epilepsyaction.model.tasks;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.GetEAVOTaskParams;
import uk.org.branevan.epilepsyaction.model.vo.Seizure;
import uk.org.branevan.epilepsyaction.model.vo.SeizureTrigger;
import uk.org.branevan.epilepsyaction.model.vo.SeizureType;

public class GetSeizuresTask extends GetEAVOTask {

	public GetSeizuresTask(GetEAVOTaskParams params) {
		super(params);
	}

	@Override
	public ArrayList<EAVO> getEAVOs() {
		ArrayList<EAVO> eavos = super.getEAVOs();
        ArrayList<String> missingTypes = new ArrayList<String>();
		ArrayList<String> missingTriggers = new ArrayList<String>();
		String id;

        for (EAVO eavo : eavos) {
            Seizure seizure = ((Seizure)eavo);
            // Ids are kept as strings for the id-list lookups, and indexOf skips repeats. For
            // example, type ids 2, 2 and 5 give "2" and "5".
            id = String.valueOf(seizure.typeId);
            if (seizure.type == null && missingTypes.indexOf(id) == -1) missingTypes.add(id);

            id = String.valueOf(seizure.triggerId);
            if (seizure.trigger == null && missingTriggers.indexOf(id) == -1) missingTriggers.add(id);
            
        }

        GetEAVOTask getTypes = TaskFactory.getSeizureTypesForIds(missingTypes.toArray(new String[0]), null);
        // Calls doInBackground directly, so the lookup runs on the current thread and sends no
        // event.
        ArrayList<EAVO> types = getTypes.doInBackground();
		
		GetEAVOTask getTriggers = TaskFactory.getSeizureTriggersForIds(missingTriggers.toArray(new String[0]), null);
		ArrayList<EAVO> triggers = getTriggers.doInBackground();

		// Every seizure is checked, so one that already had an object is given the fetched one
		// when another seizure was missing the same id.
		for (EAVO eavo : eavos) {
			Seizure seizure = ((Seizure)eavo);

			for (EAVO typeEAVO : types) {
				SeizureType type = (SeizureType)typeEAVO;
				if (seizure.typeId == type.id) {
					seizure.type = type;
				}
			}

			for (EAVO eavoTrig : triggers) {
				SeizureTrigger trigger = (SeizureTrigger)eavoTrig;
				if (seizure.triggerId == trigger.id) {
					seizure.trigger = trigger;
				}
			}
		}

		return eavos;
	}

}
