/*
 * After saving the user's settings, moves the time of each medicine's later-period doses to the
 * new day reminder time. For each medicine it loads the doses and changes those past the DAY
 * period. It saves them through UpdateMedicineDosesTask, which also rebuilds that medicine's
 * alarms.
 */
package uk.org.branevan.epilepsyaction.model.tasks;

import java.util.ArrayList;
import java.util.Calendar;

import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.Medicine;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDose;
import uk.org.branevan.epilepsyaction.model.vo.MyEpilepsy;
import uk.org.branevan.epilepsyaction.model.vo.Period;
import uk.org.branevan.epilepsyaction.model.vo.UpdateAndGetEAVOTaskParams;

public class UpdateMyEpilepsyAfterTimeChangeTask extends UpdateEAVOTask {

	public UpdateMyEpilepsyAfterTimeChangeTask(MainActivity activity, UpdateAndGetEAVOTaskParams p) {
		super(activity, p);
	}
	
	@Override
	public void updateEAVOs() {
		super.updateEAVOs();
		
		// The first data entry must be the MyEpilepsy settings, or this cast fails.
		MyEpilepsy myEpilepsy = (MyEpilepsy) params.data.get(0);
		
		//the time has changed - we need to update the time on all medicines right now!
		GetEAVOTask getMedicines = TaskFactory.getEAVO(Table.T_MEDICINE, null);
		ArrayList<EAVO> medicines = getMedicines.getEAVOs();
		for(EAVO m : medicines) {
			Medicine med = (Medicine) m;

			//get doses
			GetMedicineDosesTask getDoses = TaskFactory.getMedicineDoses(med, null);
			ArrayList<EAVO> doses =  getDoses.getEAVOs();
			
			ArrayList<EAVO> modifiedDoses = new ArrayList<EAVO>();
			
			for(EAVO d : doses) {
				MedicineDose dose = (MedicineDose) d;
				//only doses whose period comes after DAY take the day reminder time
				if(dose.period.index > Period.DAY.index) {
					// The clone gives each dose its own Calendar, so a later change to one cannot
					// alter another dose or the settings.
					dose.atTime = (Calendar) myEpilepsy.dayReminderTime.clone();
					
					modifiedDoses.add(dose);
				}
			}
			
			//now update those doses
			if(modifiedDoses.size() > 0) {
				UpdateMedicineDosesTask updateDoses = TaskFactory.updateMedicineDoses(modifiedDoses, med, null);
				updateDoses.updateEAVOs();
			}
		}
		
	}

}
