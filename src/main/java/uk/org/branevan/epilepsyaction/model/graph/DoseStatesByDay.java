/*
 * Works out, for one medicine dose, a state for each day of a month: taken fully, taken
 * differently, missed, not yet due or not required. parse walks days 1 to numberOfDays. A day with
 * recorded dose-taken entries takes its state from them; any other day is judged by the dose's
 * start and end dates and by whether it is today or later. A dose on a day-of-week schedule is
 * judged only on its listed weekdays, while createEmpty marks every day not required. The result
 * is left in statesByDay.
 */
package uk.org.branevan.epilepsyaction.model.graph;

import java.util.ArrayList;
import java.util.Calendar;

import uk.org.branevan.epilepsyaction.model.tasks.CreateGraphTask.DoseTakenState;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.vo.Day;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDose;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDoseTaken;
import uk.org.branevan.epilepsyaction.model.vo.Period;

public class DoseStatesByDay {
    /**
     * Holds one entry per day of the month, with index i for day i + 1; for a weekday schedule,
     * days not listed stay null and so match no state.
     */
    public DoseTakenState[] statesByDay;

    public void createEmpty(int numberOfDays) {
        statesByDay = new DoseTakenState[numberOfDays];
        for (int i = 0; i < numberOfDays; i++)
            statesByDay[i] = DoseTakenState.NOT_REQUIRED;
    }

    /**
     * Periods whose index is below DAYS_OF_WEEK are treated as due every day; the rest are due
     * only on the Day records stored for the dose.
     */
    public void parse(MedicineDose dose, ArrayList<EAVO> dosesTaken, int numberOfDays, Calendar month) {
        statesByDay = new DoseTakenState[numberOfDays];

        if (dose.period.index < Period.DAYS_OF_WEEK.index) {
            for (int i = 1; i <= numberOfDays; i++) {
                DoseTakenState dts = getDoseTakenStateForDay(month, i, dose, dosesTaken);

                if (dts != null) {
                    statesByDay[i - 1] = dts;
                } else {
                    if (!isWithinDates(month, i, dose))
                        statesByDay[i - 1] = DoseTakenState.NOT_REQUIRED;
                    else if (isFuture(month, i))
                        statesByDay[i - 1] = DoseTakenState.NOT_DUE;
                    else
                        statesByDay[i - 1] = DoseTakenState.DOSE_MISSED;
                }
            }
        } else {
            // The clone lets setting the day of month leave the caller's month unchanged.
            Calendar cal = (Calendar) month.clone();

            ArrayList<EAVO> doseDays = TaskFactory.getDaysForMedicineDose(dose, null).getEAVOs();

            for (int i = 1; i <= numberOfDays; i++) {
                cal.set(Calendar.DAY_OF_MONTH, i);

                // Calendar numbers weekdays from SUNDAY = 1 to SATURDAY = 7, so getDayOfWeek must
                // use the same numbering to match.
                int dayIndex = cal.get(Calendar.DAY_OF_WEEK);

                for (int j = 0; j < doseDays.size(); j++) {
                    Day day = (Day)doseDays.get(j);

                    if (day.getDayOfWeek() == dayIndex) {
                        DoseTakenState dts = getDoseTakenStateForDay(month, i, dose, dosesTaken);

                        if (dts != null) {
                            statesByDay[i - 1] = dts;
                        } else {
                            // An unrecorded scheduled day is judged as in the branch above: a
                            // past one within the dose's dates was missed.
                            statesByDay[i - 1] = !isWithinDates(month, i, dose) ? DoseTakenState.NOT_REQUIRED
                                    : isFuture(month, i) ? DoseTakenState.NOT_DUE : DoseTakenState.DOSE_MISSED;
                        }

                    }
                }
            }
        }
    }

    /**
     * Returns null when the dose has no record on that day of the month.
     */
    private DoseTakenState getDoseTakenStateForDay(Calendar month, int day, MedicineDose dose, ArrayList<EAVO> dosesTaken) {
        boolean takenSome = false;
        boolean takenAll = false;

        // dosesTaken may hold records for other doses of the medicine, so each record is checked
        // by medicineDoseId and then by day, month and year.
        for (EAVO doseTakenEAVO : dosesTaken) {
            MedicineDoseTaken doseTaken = (MedicineDoseTaken) doseTakenEAVO;
            // A reminder not yet answered is stored unrecorded and counts as no record.
            if (doseTaken.medicineDoseId == dose.id && doseTaken.recorded) {
                int doseDay = doseTaken.time.get(Calendar.DAY_OF_MONTH);

                if (doseDay == day && doseTaken.time.get(Calendar.MONTH) == month.get(Calendar.MONTH)
                        && doseTaken.time.get(Calendar.YEAR) == month.get(Calendar.YEAR)) {
                    // A part dose or any non-empty note makes the day TAKEN_DIFFERENTLY, and
                    // takenSome never resets, so one such record outweighs any number of full ones
                    // in whatever order they come; FULL_DOSE needs at least one full record with
                    // no note.
                    if (!doseTaken.fullDose || (doseTaken.notes != null && !doseTaken.notes.equals(""))) {
                        takenAll = false;
                        takenSome = true;
                    } else {
                        if (!takenSome)
                            takenAll = true;
                    }
                }
            }
        }

        return takenSome ? DoseTakenState.TAKEN_DIFFERENTLY : (takenAll ? DoseTakenState.FULL_DOSE : null);
    }

    /**
     * Compares year, then month, then day with the current date, and counts a day as future when
     * it is today or later; e.g. with today the 15th of the same month, day 15 gives true and day
     * 14 gives false.
     */
    private boolean isFuture(Calendar month, int day) {
        Calendar now = Calendar.getInstance();

        int mYear = month.get(Calendar.YEAR);
        int mMonth = month.get(Calendar.MONTH);
        int nYear = now.get(Calendar.YEAR);
        int nMonth = now.get(Calendar.MONTH);
        int nDay = now.get(Calendar.DAY_OF_MONTH);

        boolean future = true;

        if (mYear <= nYear) {
            if (mYear < nYear) {
                future = false;
            } else {
                if (mMonth <= nMonth) {
                    if (mMonth < nMonth) {
                        future = false;
                    } else {
                        if (day <= nDay) {
                            if (day < nDay) {
                                future = false;
                            }
                        }
                    }
                }
            }
        }

        return future;
    }

    private boolean isWithinDates(Calendar month, int day, MedicineDose dose) {
        Calendar cal = (Calendar) month.clone();
        cal.set(Calendar.DAY_OF_MONTH, day);

        // Both ends are inclusive, and whole Calendar instants are compared, so the time fields
        // carried over from month take part; with hasEnd false only the start limits the range.
        return !cal.before(dose.starting) && (!dose.hasEnd || !cal.after(dose.ending));
    }
}
