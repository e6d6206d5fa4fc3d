package uk.org.branevan.epilepsyaction.model.tasks;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.UpdateAndGetEAVOTaskParams;

public class UpdateSeizureTypeCommonTask extends UpdateEAVOTask {

	private Boolean allowMultiple;
	private Table table;

	public UpdateSeizureTypeCommonTask(MainActivity activity, UpdateAndGetEAVOTaskParams p, Table key, Boolean allowMultiple) {
		super(activity, p);

		this.allowMultiple = allowMultiple;
		this.table = key;
	}

	@Override
	public void updateEAVOs() {
		//get existing
		GetEAVOTask getCommons = TaskFactory.getSeizureTypeCommons(table, null);
		ArrayList<EAVO> commons = getCommons.getEAVOs();

		//get what we wish to update with, and compare to that
		ArrayList<EAVO> updates = params.data;

		ArrayList<EAVO> toAdd = new ArrayList<EAVO>();

		// Unboxes allowMultiple, so a null value throws here.
		if(allowMultiple) {
			for(EAVO tt : updates) {
				// Updates that equal an existing record are skipped.
				if(commons.indexOf(tt) == -1) {
					//add it to be updated
					toAdd.add(tt);
				}
			}
		} else {
			for(EAVO tt : updates) {
				// Duplicates within updates are dropped. Existing records are filtered out only
				// for link tables. For other tables each distinct update goes through.
				if(toAdd.indexOf(tt) == -1 //not going to be added yet
				&& (!table.isLink || commons.indexOf(tt) == -1)) { //not already exists
					toAdd.add(tt);						
				}
			}
		}
		

		//now update with new records
		params.data = toAdd;
		
		// The parent sees only the filtered list.
		super.updateEAVOs();
	}

	@Override
	public void destroy() {
		super.destroy();
	}

}
