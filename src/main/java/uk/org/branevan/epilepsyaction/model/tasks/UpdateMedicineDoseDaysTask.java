/*
 * Saves the days a medicine dose is taken on: updateEAVOs turns doseDayIndices into day rows,
 * builds a MedicineDoseDay link for each, drops links the dose already has and hands the rest to
 * the parent's write.
 */
package uk.org.branevan.epilepsyaction.model.tasks;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDose;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDoseDay;
import uk.org.branevan.epilepsyaction.model.vo.UpdateAndGetEAVOTaskParams;

public class UpdateMedicineDoseDaysTask extends UpdateEAVOTask {

    public MedicineDose dose;

    /**
     * Positions in the list getDays returns, not day ids; an index past its end throws.
     */
    private ArrayList<Integer> doseDayIndices;

    public UpdateMedicineDoseDaysTask(MainActivity activity, UpdateAndGetEAVOTaskParams params, MedicineDose dose, ArrayList<Integer> doseDayIndices) {
        super(activity, params);

        this.dose = dose;
        this.doseDayIndices = doseDayIndices;
    }

    public void updateEAVOs() {
        ArrayList<EAVO> selectedDays = new ArrayList<>();
        ArrayList<EAVO> days = TaskFactory.getDays(null).getEAVOs();

        for(Integer dayIndex : doseDayIndices){
            selectedDays.add(days.get(dayIndex));
        }

        ArrayList<EAVO> existingDoseDays = TaskFactory.getMedicineDoseDays(dose, null).getEAVOs();

        ArrayList<EAVO> toAdd = new ArrayList<>();

        for(EAVO e : selectedDays){
            MedicineDoseDay mdd = new MedicineDoseDay();
            mdd.medicineDose = dose.getDaysKey();
            mdd.day = e.getId();

            // Relies on MedicineDoseDay.equals matching a stored link on these two fields.
            if(existingDoseDays.indexOf(mdd) == -1){
                toAdd.add(mdd);
            }
        }

        // Replaces whatever data the caller put on params, so only the new links are written.
        params.data = toAdd;

        super.updateEAVOs();
    }
}
