/*
 * Holds one medicine's per-day dose states, one DoseStatesByDay per stored dose, and folds them
 * into a 0/1 flag per day for a chosen state. parseMedicine must run before getValuesForState,
 * which reads doseStatesByDay.
 */
package uk.org.branevan.epilepsyaction.model.graph;

import java.util.ArrayList;
import java.util.Calendar;

import uk.org.branevan.epilepsyaction.model.tasks.CreateGraphTask.DoseTakenState;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.Medicine;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDose;

public class DosesByMed {
    public String name;
    public ArrayList<DoseStatesByDay> doseStatesByDay;

    public DosesByMed(String name) {
        this.name = name;
    }

    public void parseMedicine(Medicine medicine, int numberOfDays, Calendar month) {
        ArrayList<EAVO> doses = TaskFactory.getMedicineDoses(medicine, null).getEAVOs();
        ArrayList<EAVO> dosesTaken = TaskFactory.getMedicineDosesTakenForDoses(doses, null).getEAVOs();

        doseStatesByDay = new ArrayList<DoseStatesByDay>();

        for (EAVO doseEAVO : doses) {
            MedicineDose dose = (MedicineDose) doseEAVO;

            DoseStatesByDay dsd = new DoseStatesByDay();

            doseStatesByDay.add(dsd);

            // A dose without reminders has no taken records to judge, so every day is marked
            // NOT_REQUIRED.
            if (dose.useReminders == false) {
                dsd.createEmpty(numberOfDays);
                continue;
            }

            dsd.parse(dose, dosesTaken, numberOfDays, month);
        }
    }

    /**
     * Day j gets 1 when any of the medicine's doses is in the given state that day, else 0; e.g.
     * doses showing DOSE_MISSED and FULL_DOSE on day 4 give 1 for both states. Each statesByDay
     * has numberOfDays entries when both come from the same parseMedicine call.
     */
    public int[] getValuesForState(DoseTakenState state, int numberOfDays) {
        int[] values = new int[numberOfDays];

        for (int i = 0, il = doseStatesByDay.size(); i < il; i++) {
            DoseStatesByDay dsd = doseStatesByDay.get(i);

            DoseTakenState[] statesByDay = dsd.statesByDay;

            for (int j = 0, jl = statesByDay.length; j < jl; j++) {
                if (values[j] == -1)
                    values[j] = 0;

                DoseTakenState iterState = statesByDay[j];

                if (iterState == state)
                    values[j] = 1;
            }
        }

        return values;
    }
}
