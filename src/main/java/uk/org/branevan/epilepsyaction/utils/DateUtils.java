/*
 * Turns Calendar values into display text and builds Calendars from millisecond strings, Dates and
 * clock times. Text comes from device locale formats and string resources read through the
 * application context, which must be available before any formatting call.
 */
package uk.org.branevan.epilepsyaction.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import uk.org.branevan.epilepsyaction.EAApplication;
import uk.org.branevan.epilepsyaction.R;

public class DateUtils {

    public static final int[] MONTHS = new int[] {
            R.string.jan, R.string.feb, R.string.mar, R.string.apr, R.string.may, R.string.jun,
            R.string.jul, R.string.aug, R.string.sep, R.string.oct, R.string.nov, R.string.dec
    };

    /**
     * Joins the locale's default date and the shortened time with the localized "at" resource.
     */
    public static String getFormattedDate(Calendar cal) {
        String nowDate = DateUtils.getDayMonthAndYear(cal, 3);
        String nowTime = DateUtils.getTime(cal);
        Context ctxt = EAApplication.getContext();
        return nowDate + " " + ctxt.getString(R.string.at) + " " + nowTime;
    }

    /**
     * Assumes a colon before two-digit minutes: "9:05 PM" splits into "9" and "05 PM", trimmed to
     * "05", and the space split re-adds "PM"; "21:05" stays unchanged.
     */
    public static String getTime(Calendar cal) {
        Date date = cal.getTime();
        String nowTime = DateFormat.getTimeFormat(EAApplication.getContext()).format(date);
        // grab the hours and minutes and strip extraneous info out for AM/PM
        String[] nowTimes = nowTime.split("[:]");
        String[] ampm = nowTime.split(" ");
        StringBuilder sb = new StringBuilder();
        sb.append(nowTimes[0]).append(":").append(nowTimes[1].substring(0, 2));
        if (ampm.length > 1) {
            sb.append(" ");
            sb.append(ampm[1]);
        }
        return sb.toString();
    }

    public static String getDayMonthAndYear(Calendar cal, int monthLength) {
        Date date = cal.getTime();
        return SimpleDateFormat.getDateInstance().format(date);
    }

    /**
     * MONTHS is indexed by the zero-based Calendar month; a negative monthLength keeps the full
     * name, otherwise it must not exceed the name's length.
     */
    public static String getMonthAndYear(Calendar cal, int monthLength){
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);

        // create the display string
        String monthStr = EAApplication.getContext().getString(MONTHS[month]);
        if (monthLength > -1) {
           monthStr = monthStr.substring(0, monthLength);
        }
        return monthStr + " " + year;
    }

    /**
     * A null timestamp yields the current time; otherwise it must be decimal epoch milliseconds or
     * parseLong throws.
     */
    public static Calendar parseDate(String timestamp) {
        Calendar date = Calendar.getInstance();
        if (timestamp != null) {
            date.setTimeInMillis(Long.parseLong(timestamp));
        }
        return date;
    }

    public static Calendar calendarFromDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Seconds and milliseconds stay as now. At 14:30, asking for 09:00 with shiftToTomorrow gives
     * tomorrow 09:00, without it today's; an equal hour and minute never shifts.
     */
    public static Calendar getCalendarFromTime(int hour, int min, Boolean shiftToTomorrow) {
        Calendar cal = Calendar.getInstance();
        // cache the time now so we know if we need to push forward or backwards a day
        int nowHour = cal.get(Calendar.HOUR_OF_DAY);
        int nowMin = cal.get(Calendar.MINUTE);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        // check if we have to shift this tomorrow or yesterday depending on the time value
        if (shiftToTomorrow) {
            if (nowHour > hour || (nowHour == hour && nowMin > min)) {
                cal.add(Calendar.DAY_OF_YEAR, 1);
            }
        } else {
            if (nowHour < hour || (nowHour == hour && nowMin < min)) {
                cal.add(Calendar.DAY_OF_YEAR, -1);
            }
        }
        return cal;
    }

    /**
     * Year followed by the zero-based month padded to three digits, so March 2024 gives "2024002".
     */
    public static String parseSectionIdentifier(Calendar date) {
        return date == null ? "" : new StringBuilder(String.valueOf(date.get(Calendar.YEAR)))
                .append(String.format("%03d", date.get(Calendar.MONTH))).toString();
    }
}
