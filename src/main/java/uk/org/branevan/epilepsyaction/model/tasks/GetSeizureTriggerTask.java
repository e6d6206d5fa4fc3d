/*
 * Loads seizure triggers and, on the UI thread once loading ends, sets the first one as the target
 * seizure's trigger before the normal event dispatch. With no rows, the target's trigger is left
 * as it was.
 */
package uk.org.branevan.epilepsyaction.model.tasks;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.GetEAVOTaskParams;
import uk.org.branevan.epilepsyaction.model.vo.Seizure;
import uk.org.branevan.epilepsyaction.model.vo.SeizureTrigger;

/**
 * Updates the target seizure with the seizure trigger
 *
 */
public class GetSeizureTriggerTask extends GetEAVOTask {

	private Seizure target;
	
	public GetSeizureTriggerTask(GetEAVOTaskParams params, Seizure target) {
		super(params);
		this.target = target;
	}

	@Override
	public void onPostExecute(ArrayList<EAVO> data) {
		if (data.size() > 0) {
			target.trigger = (SeizureTrigger)data.get(0);
		}
		
		super.onPostExecute(data);
	}
	
}
