/*
 * Defines a fixed set of time intervals as shared Period instances and works out when the next
 * occurrence of an interval falls. Each constant is built by PeriodBuilder with string resource
 * ids, a position index and a length in milliseconds. The periods array lists them in index order
 * so getPeriod can look one up by position. getNextPeriod truncates a start time to the whole
 * minute, then moves it to the next half-hour, hour or multiple of two or four hours, or, for
 * day-based periods, to a supplied target time.
 */
package uk.org.branevan.epilepsyaction.model.vo;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;

import uk.org.branevan.epilepsyaction.EAApplication;
import uk.org.branevan.epilepsyaction.R;

public class Period {

	/**
	 * The largest duration, WEEK_MS, is 604,800,000, which fits below the int maximum of
	 * 2,147,483,647.
	 */
	public static int HALF_HOUR_MS = 30 * 60 * 1000;
	public static int HOUR_MS = 60 * 60 * 1000;
	public static int TWO_HOUR_MS = 2 * HOUR_MS;
	public static int FOUR_HOUR_MS = 4 * HOUR_MS;
	public static int DAY_MS = 24 * HOUR_MS;
	public static int WEEK_MS = 7 * DAY_MS;

	public static final Period HALF_HOUR = new PeriodBuilder().setNameId(R.string.half_hour).setPrepositionId(R.string.every).setIndex(0).setMilliseconds(HALF_HOUR_MS).build();
	public static final Period HOUR = new PeriodBuilder().setNameId(R.string.hour).setPrepositionId(R.string.every).setIndex(1).setMilliseconds(HOUR_MS).build();
	public static final Period TWO_HOURS = new PeriodBuilder().setNameId(R.string.two_hours).setPrepositionId(R.string.every).setIndex(2).setMilliseconds(TWO_HOUR_MS).build();
	public static final Period FOUR_HOURS = new PeriodBuilder().setNameId(R.string.four_hours).setPrepositionId(R.string.every).setIndex(3).setMilliseconds(FOUR_HOUR_MS).build();
	public static final Period DAY = new PeriodBuilder().setNameId(R.string.day).setPrepositionId(R.string.every).setIndex(4).setMilliseconds(DAY_MS).build();
	/**
	 * setPeriodId runs after setNameId here, so it replaces the period id that setNameId had
	 * copied from the name id.
	 */
	public static final Period DAYS_OF_WEEK = new PeriodBuilder().setNameId(R.string.days_of_week).setPeriodId(R.string.empty_string).setPrepositionId(R.string.on).setMilliseconds(WEEK_MS).setIndex(5).build();
	public static final Period WEEKDAYS = new PeriodBuilder().setNameId(R.string.weekdays).setPrepositionId(R.string.on).setIndex(6).setDayIndices(0, 1, 2, 3, 4).setMilliseconds(WEEK_MS).build();
	public static final Period WEEKENDS = new PeriodBuilder().setNameId(R.string.weekends).setPrepositionId(R.string.on).setIndex(7).setMilliseconds(WEEK_MS).setDayIndices(5, 6).build();

	/**
	 * Array position equals each entry's index field (0 to 7), which getPeriod relies on; an index
	 * outside that range throws.
	 */
	public static final Period[] periods = new Period[] {

			HALF_HOUR, HOUR, TWO_HOURS, FOUR_HOURS,
			DAY,  DAYS_OF_WEEK, WEEKDAYS, WEEKENDS
	};

    public int nameId = -1;
    public int periodId = -1;
    public int displayId = -1;
    public int prepositionId = -1;
    public int index = -1;
    public long milliseconds = -1;
    public ArrayList<Integer> dayIndices = new ArrayList<>();

    @Override
    public String toString() {
        Context context = EAApplication.getContext();
        return context.getString(nameId);
    }

    public static Period getPeriod(int index) {
        return periods[index];
    }

    public static Calendar getNextPeriod (Period period, Calendar cal, Calendar atTime) {
	    Calendar nextPeriod;

        // Works on a copy so the caller's Calendar is left unchanged; with no start time the
        // current time is used.
        if(cal != null) nextPeriod = (Calendar) cal.clone();
        else nextPeriod = Calendar.getInstance();

        nextPeriod.set(Calendar.MILLISECOND, 0);
        nextPeriod.set(Calendar.SECOND, 0);
        int hour = nextPeriod.get(Calendar.HOUR_OF_DAY);
        if(period == Period.HALF_HOUR) {
            if(nextPeriod.get(Calendar.MINUTE) < 30){
                nextPeriod.set(Calendar.MINUTE, 30);
            }
            else {
                nextPeriod.set(Calendar.MINUTE, 0);
                // Calendar is lenient by default, so hour 24 rolls over to midnight of the next
                // day.
                nextPeriod.set(Calendar.HOUR_OF_DAY, hour + 1);
            }
	    }
        else if(period == Period.HOUR) {
            nextPeriod.set(Calendar.MINUTE, 0);
            nextPeriod.set(Calendar.HOUR_OF_DAY, hour + 1);
        }
        else if(period.index < Period.DAY.index) {
            nextPeriod.set(Calendar.MINUTE, 0);
            int hours = (int)(period.milliseconds / HOUR_MS);
            int nextHour = (int) (Math.floor(hour / hours) * hours + hours);
            nextPeriod.set(Calendar.HOUR_OF_DAY, nextHour);
        }
        else if(atTime != null)  {
            Calendar now = Calendar.getInstance();
            long offset = atTime.getTimeInMillis() - now.getTimeInMillis();
            // If the target is within a minute of now and in the same clock minute, the start time
            // moves one day ahead; otherwise the target Calendar itself is returned. With no
            // target, day-based periods return the start time truncated to the minute.
            if(atTime.get(Calendar.MINUTE) == now.get(Calendar.MINUTE) && offset < 60 * 1000 && offset > -60 * 1000)
                nextPeriod.add(Calendar.DAY_OF_YEAR, 1);
            else nextPeriod = atTime;
        }

        return nextPeriod;
    }
}
