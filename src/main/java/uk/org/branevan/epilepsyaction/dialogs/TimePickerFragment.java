/*
 * Wraps the platform TimePickerDialog. It opens at the time given to setDate, or at the current
 * time, in the device's 12- or 24-hour format. It passes the picked time and the dismissal to a
 * TimePickerListener when one is set.
 */
package uk.org.branevan.epilepsyaction.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener, DateSettableDialog {
    public TimePickerListener listener;
    private Calendar mDate;

    public static TimePickerFragment newInstance() {
    	return new TimePickerFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the date as the default date in the picker
        if(mDate == null) {
	        mDate = Calendar.getInstance();
	        int hour = mDate.get(Calendar.HOUR_OF_DAY);
	        int minute = mDate.get(Calendar.MINUTE);
        	
	        // Create a new instance of TimePickerDialog and return it
	        return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        } else {
	        int hour = mDate.get(Calendar.HOUR_OF_DAY);
	        int minute = mDate.get(Calendar.MINUTE);
        	
	        // Create a new instance of TimePickerDialog and return it
	        return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        }
    }
    
    public void onDismiss(DialogInterface dialog) {
    	if(listener != null) {
    		listener.onTimeDismiss();
    	}
    	super.onDismiss(dialog);
    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Do something with the date chosen by the user
    	Calendar date = Calendar.getInstance();
    	date.set(Calendar.HOUR_OF_DAY, hourOfDay);
    	date.set(Calendar.MINUTE, minute);
    	
    	if(listener != null) {
    		listener.onTimeSet(date);
    	}
    }
    
    public void setDate(Calendar calendar) {
        mDate = calendar;
    }
    
    public interface TimePickerListener {
    	public void onTimeSet(Calendar date);
    	public void onTimeDismiss();
    }
}
