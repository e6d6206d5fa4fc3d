/*
 * Collects one seizure type's lengths by day of month and turns them into chart series. add files
 * each seizure under its DAY_OF_MONTH only, so seizures from different months on the same day
 * number share an entry.
 */
package uk.org.branevan.epilepsyaction.model.graph;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Calendar;

import org.achartengine.model.XYSeries;

import uk.org.branevan.epilepsyaction.model.vo.Seizure;

public class SeizuresByType {

    public String name;
    public SparseArray<SeizuresByDay> days;

    public SeizuresByType(String name){
        this.name = name;
        this.days = new SparseArray<SeizuresByDay>();
    }

    public void add(Seizure seizure){
        final int day = seizure.date.get(Calendar.DAY_OF_MONTH);
        SeizuresByDay sByDay = days.get(day);
        if(sByDay == null){
            sByDay = new SeizuresByDay();
            sByDay.day = day;
            days.put(day, sByDay);
        }
        sByDay.add(seizure);
    }

    public float getHighestValue() {
        float highest = 0;
        int l = days.size();
        for(int i = 0; i < l; i++){
            SeizuresByDay sByDay = days.valueAt(i);
            if(sByDay != null){
                float h = sByDay.getHighestValue();
                if(h > highest)
                    highest = h;
            }
        }

        return highest;
    }

    /**
     * Gives how many series generateSeriesForIndex can usefully build, one for each index from 0
     * up to this count minus one.
     */
    public int getMaxSeizuresPerDay(){
        int highest = 0;
        int l = days.size();
        for(int i = 0; i < l; i++){
            SeizuresByDay sByDay = days.valueAt(i);
            if(sByDay != null){
                int h = sByDay.seizureLengths.size();
                if(h > highest)
                    highest = h;
            }
        }

        return highest;
    }

    /**
     * Builds points for x = 0 to nDays inclusive, with y the j-th length on that day in the
     * ascending order SeizuresByDay keeps, or 0 when the day has fewer than j + 1 seizures.
     * Example: day 3 holding 1.5 and 2.0 gives 2.0 for j = 1 and 0 for j = 2. Day keys start at 1,
     * so the x = 0 point is always 0.
     */
    public XYSeries generateSeriesForIndex(int j, int nDays) {
        XYSeries series = new XYSeries(name);

        for(int i = 0; i <= nDays; i++){
            SeizuresByDay sByDay = days.get(i);
            if(sByDay == null){
                series.add(i, 0);
            }
            else {
                ArrayList<Float> lengths = sByDay.seizureLengths;
                if (lengths.size() > j) {
                    series.add(i, lengths.get(j));
                } else {
                    series.add(i, 0);
                }
            }
        }

        return series;
    }
}
