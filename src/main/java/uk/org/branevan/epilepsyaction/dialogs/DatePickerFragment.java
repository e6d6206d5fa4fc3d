/*
 * Wraps the platform DatePickerDialog. It opens on the date given to setDate, or on today, and
 * sends the picked date and the dismissal to a DatePickerListener, each only when a listener is
 * set.
 */
package uk.org.branevan.epilepsyaction.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

@SuppressWarnings("deprecation")
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener, DateSettableDialog {
    public DatePickerListener listener;
    private Calendar mDate;

    public static DatePickerFragment newInstance() {
    	return new DatePickerFragment();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        if(mDate == null) {
	        mDate = Calendar.getInstance();
	        int year = mDate.get(Calendar.YEAR);
	        int month = mDate.get(Calendar.MONTH);
	        int day = mDate.get(Calendar.DAY_OF_MONTH);
        	
	        // Create a new instance of DatePickerDialog and return it
	        return new DatePickerDialog(getActivity(), this, year, month, day);
        } else {
	        int year = mDate.get(Calendar.YEAR);
	        int month = mDate.get(Calendar.MONTH);
	        int day = mDate.get(Calendar.DAY_OF_MONTH);
        	
	        // Create a new instance of DatePickerDialog and return it
	        return new DatePickerDialog(getActivity(), this, year, month, day);
        }
    }
    
    public void onDismiss(DialogInterface dialog) {
    	if(listener != null) {
    		listener.onDateDismiss();
    	}
    	super.onDismiss(dialog);
    }

    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Do something with the date chosen by the user
    	Calendar date = Calendar.getInstance();
    	date.set(Calendar.YEAR, year);
    	date.set(Calendar.MONTH, monthOfYear);
    	date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    	
    	if(listener != null) {
    		listener.onDateSet(date);
    	}
    }
    
    public void setDate(Calendar calendar) {
        mDate = calendar;
    }
    
    public interface DatePickerListener {
    	public void onDateSet(Calendar date);
    	public void onDateDismiss();
    }
}
