/*
 * Before triggers are deleted, every seizure that uses one of them is moved to the default
 * trigger. For each trigger in params.data it finds that trigger's seizures and picks the default
 * from all triggers through ModelFragment.getDefault. It then writes those seizures back through
 * an update task. All of this runs synchronously, before super.deleteEAVOs removes the triggers.
 */
package uk.org.branevan.epilepsyaction.model.tasks;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.Seizure;
import uk.org.branevan.epilepsyaction.model.vo.SeizureTrigger;
import uk.org.branevan.epilepsyaction.model.vo.UpdateEAVOTaskParams;

/**
 * On delete try to reassign the referencing trigger
 *
 */
public class DeleteTriggersTask extends DeleteEAVOTask {

	public DeleteTriggersTask(MainActivity owner,
			UpdateEAVOTaskParams params, boolean setFlagOnly) {
		super(owner, params, setFlagOnly);

	}

	@Override
	public void deleteEAVOs() {
		for(EAVO eavo : this.params.data) {
			SeizureTrigger trigger = (SeizureTrigger)eavo;
			
			GetEAVOTask getSeizuresWithTrigger = TaskFactory.hasSeizuresWithTrigger(trigger, null);
			ArrayList<EAVO> seizures = getSeizuresWithTrigger.getEAVOs();
			
			// The full trigger list is loaded only when the trigger is in use, and it is loaded
			// again for each such trigger.
			if (seizures.size() > 0) {

				GetEAVOTask getAll = TaskFactory.getSeizureTriggers(null);
				ArrayList<EAVO> all = getAll.getEAVOs();
				SeizureTrigger nTrigger = (SeizureTrigger)ModelFragment.getDefault(all);
				
				for (EAVO seizureEAVO : seizures) {
					Seizure seizure = ((Seizure)seizureEAVO);
					seizure.trigger = nTrigger;
					// If there is no default trigger, triggerId is cleared to -1.
					seizure.triggerId = nTrigger != null ? nTrigger.id : -1;
				}
				
				TaskFactory.updateAndGetEAVO(
						seizures, 
						Table.T_SEIZURE_TRIGGER, 
						null, 
						null).updateEAVOs();
				
			}
		}
		
		// Runs only after every reassignment update for every trigger has been written.
		super.deleteEAVOs();
	}

}
