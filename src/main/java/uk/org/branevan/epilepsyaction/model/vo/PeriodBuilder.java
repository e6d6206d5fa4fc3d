/*
 * Fluent builder that fills in the fields of one Period and returns that same instance from build.
 */
package uk.org.branevan.epilepsyaction.model.vo;

public class PeriodBuilder {
    public Period period = new Period();

    public PeriodBuilder setNameId(int id) {
        period.nameId = id;

        // Display and period ids take the name id only while they are still unset, so setDisplayId
        // or setPeriodId must come after setNameId to take effect.
        if(period.displayId == -1) period.displayId = id;
        if(period.periodId == -1) period.periodId = id;
        return this;
    }

    public PeriodBuilder setDisplayId(int id) {
        period.displayId = id;
        return this;
    }

    public PeriodBuilder setPeriodId(int id) {
        period.periodId = id;
        return this;
    }

    public PeriodBuilder setPrepositionId(int id) {
        period.prepositionId = id;
        return this;
    }

    public PeriodBuilder setIndex(int id) {
        period.index = id;
        return this;
    }

    public PeriodBuilder setMilliseconds(long ms) {
        period.milliseconds = ms;
        return this;
    }

    /**
     * Appends to the list, so repeated calls accumulate day indices.
     */
    public PeriodBuilder setDayIndices(Integer... indices) {
        for (Integer dayIndex : indices) {
            period.dayIndices.add(dayIndex);
        }
        return this;
    }

    /**
     * Returns the builder's own Period, not a copy, so later setter calls change the built object;
     * each Period needs a new builder.
     */
    public Period build() {
        return period;
    }
}
