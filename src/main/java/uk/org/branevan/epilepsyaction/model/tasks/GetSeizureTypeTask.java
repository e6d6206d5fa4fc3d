/*
 * Loads seizure types and, on the UI thread once loading ends, sets the first one as the target
 * seizure's type. It then drops its reference to the target before the normal dispatch and
 * clean-up.
 */
package uk.org.branevan.epilepsyaction.model.tasks;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.GetEAVOTaskParams;
import uk.org.branevan.epilepsyaction.model.vo.Seizure;
import uk.org.branevan.epilepsyaction.model.vo.SeizureType;

/**
 * Updates the target seizure with the seizure type
 *
 */
public class GetSeizureTypeTask extends GetEAVOTask {

	private Seizure target;
	
	public GetSeizureTypeTask(GetEAVOTaskParams params, Seizure target) {
		super(params);
		this.target = target;
	}

	@Override
	public void onPostExecute(ArrayList<EAVO> data) {
		// An empty result leaves the target's type unchanged.
		if (data.size() > 0) {
			target.type = (SeizureType)data.get(0);
		}
		
		// clean up
		target = null; 
		
		super.onPostExecute(data);
	}
	
}
