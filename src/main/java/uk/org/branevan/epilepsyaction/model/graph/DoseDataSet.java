package uk.org.branevan.epilepsyaction.model.graph;

import java.util.ArrayList;
import java.util.Calendar;

import org.achartengine.model.XYValueSeries;

import uk.org.branevan.epilepsyaction.model.tasks.CreateGraphTask;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.Medicine;

/**
 * Holds one DosesByMed per medicine. A medicine's position in meds is the bit it sets in
 * getSeriesForState and its position in getMedNames.
 */
public class DoseDataSet {
    private int mNumberOfDays;
    public ArrayList<DosesByMed> meds = new ArrayList<DosesByMed>();

    public int size() {
        return meds.size();
    }

    /**
     * Each entry must be a Medicine, or the cast throws. Entries are appended without clearing
     * meds, so a second call adds to the first and replaces the day count.
     */
    public void parseMedicines(int numberOfDays, Calendar month, ArrayList<EAVO> medicines ) {
        mNumberOfDays = numberOfDays;

        for(EAVO medEAVO: medicines) {
            Medicine medicine = (Medicine)medEAVO;
            DosesByMed dbm = new DosesByMed(medicine.name);
            dbm.parseMedicine(medicine, numberOfDays, month);
            meds.add(dbm);
        }
    }

    /**
     * Returns an XYValueSeries with one entry per day at yValue. Each day's value
     * is a bit mask in which medicine i sets bit i when it has a dose in the given
     * state on that day. A leading point at the origin carries the gap as its value.
     */
    public XYValueSeries getSeriesForState(float gap, String name, CreateGraphTask.DoseTakenState state, double yValue) {
        int[] allValues = new int[mNumberOfDays];
        XYValueSeries series = new XYValueSeries(name);

        int il = meds.size();
        for(int i = 0; i < il; i++) {
            DosesByMed dbm = meds.get(i);
            int[] values = dbm.getValuesForState(state, mNumberOfDays);
            for(int j = 0; j < mNumberOfDays; j++) {
                if(allValues[j] == -1)
                    allValues[j] = 0;
                allValues[j] += values[j] << i;
            }
        }

        series.add(0.0, 0.0, gap);
        for(int j = 0; j < mNumberOfDays; j++) {
            series.add(j + 1, yValue, allValues[j]);
        }
        return series;
    }

    /**
     * Joins with ", ", e.g. {1, 2, 3} gives "1, 2, 3"; an empty array gives "".
     */
    public String joinArray(int[] a) {
        StringBuilder sb = new StringBuilder();

        int l = a.length;
        for(int i = 0; i < l; i++) {
            sb.append(a[i]);
            if(i < l - 1)
                sb.append(", ");
        }
        return sb.toString();
    }

    /**
     * Names come back in meds order, so name i belongs to bit i in the series values.
     */
    public String[] getMedNames() {
        int l = meds.size();
        String[] medNames = new String[l];
        for(int i = 0; i < l; i++) {
            medNames[i] = meds.get(i).name;
        }
        return medNames;
    }


}
