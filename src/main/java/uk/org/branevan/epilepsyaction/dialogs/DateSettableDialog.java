/*
 * Implemented by the date, time and date-time pickers so callers can preset a Calendar.
 */
package uk.org.branevan.epilepsyaction.dialogs;

import java.util.Calendar;

public interface DateSettableDialog {
    public void setDate(Calendar calendar);
}
