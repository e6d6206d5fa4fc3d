package uk.org.branevan.epilepsyaction.model.graph;

import java.util.ArrayList;
import java.util.Collections;

import uk.org.branevan.epilepsyaction.model.vo.Seizure;

public class SeizuresByDay {

    public int day;
    public ArrayList<Float> seizureLengths = new ArrayList<Float>();

    public void add(Seizure seizure) {
        // length is stored as minutes.seconds; convert the seconds part to a fraction of a minute
        int mins = (int)seizure.length;
        // E.g. 1.50 gives 1 minute 50 seconds, which is 1 + 50/60, about 1.83.
        int secs = Math.round((seizure.length - mins) * 100);
        float secsDecimal = secs / 60.0F;

        seizureLengths.add(mins + secsDecimal);
        // Kept ascending, so the last entry is the longest. generateSeriesForIndex reads entries
        // by this rank.
        Collections.sort(seizureLengths);
    }

    public Float getHighestValue() {
        // Throws on an empty list. Entries are only created together with their first add.
        return seizureLengths.get(seizureLengths.size() - 1);
    }
}
