/*
 * Groups seizures into one SeizuresByType per type name and reports the largest values across all
 * groups. parseData or addSeizure fills types, which stays sorted by name ignoring case; the two
 * max queries read it afterwards and give 0 when it is empty.
 */
package uk.org.branevan.epilepsyaction.model.graph;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.Seizure;

public class SeizureDataSet {

    public Calendar date;
    public ArrayList<SeizuresByType> types = new ArrayList<SeizuresByType>();

    public SeizureDataSet(Calendar date) {
        this.date = date;
    }

    /**
     * A null seizure, or one whose type is no longer found, is ignored.
     */
    public void addSeizure(Seizure seizure){
        if (seizure == null || seizure.type == null)
            return;

        String typeName = seizure.type.name;
        SeizuresByType sByType = getSByType(typeName);
        if (sByType == null) {
            sByType = new SeizuresByType(typeName);
            sByType.name = typeName;
            types.add(sByType);

            // The list is re-sorted only when a new type is added; getSByType matches names with
            // exact equals, so names that differ only in case get separate, adjacent entries.
            Collections.sort(types, new Comparator<SeizuresByType>() {
                public int compare(SeizuresByType s1, SeizuresByType s2) {
                    return s1.name.compareToIgnoreCase(s2.name);
                }
            });
        }

        sByType.add(seizure);
    }

    private SeizuresByType getSByType(String typeName){
        SeizuresByType sByType;
        for(Iterator<SeizuresByType> iterator = types.iterator(); iterator.hasNext(); ) {
            sByType = iterator.next();
            if(sByType.name.equals(typeName)){
                return sByType;
            }
        }
        return null;
    }

    public void parseData(ArrayList<EAVO> eavos) {
        for(EAVO eavo : eavos){
            Seizure seizure = (Seizure)eavo;
            addSeizure(seizure);
        }
    }

    public int getNumberOfTypes() {
        return types.size();
    }

    /**
     * Returns the longest single seizure in minutes over all types and days, or 0 with no
     * seizures.
     */
    public float getHighestValue() {
        float highest = 0;

        for (SeizuresByType type: types){
            float h = type.getHighestValue();
            if(h > highest)
                highest = h;
        }

        return highest;
    }

    /**
     * Returns the most seizures of one type on one day; seizures of different types on the same
     * day are not added together.
     */
    public int getMaxSeizuresPerDay(){
        int highest = 0;

        for (SeizuresByType type: types){
            int h = type.getMaxSeizuresPerDay();
            if(h > highest)
                highest = h;
        }

        return highest;
    }
}
