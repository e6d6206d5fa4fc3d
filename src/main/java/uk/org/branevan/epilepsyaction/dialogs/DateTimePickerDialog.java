/*
 * Builds a dialog from its own layout, holding a DatePicker and a TimePicker, and returns the
 * chosen moment to a DateTimePickerListener. mDate is the shared state. setDate stores it and,
 * once the views exist, updateDate copies it into the pickers; with no mDate, updateDate instead
 * reads the pickers' starting values into it. Set reads the pickers into a new Calendar and Cancel
 * calls onDateTimeCancel. Each is followed by onDateTimeDismiss, since the button click runs
 * before the dialog is dismissed.
 */
package uk.org.branevan.epilepsyaction.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

import uk.org.branevan.epilepsyaction.R;

public class DateTimePickerDialog extends DialogFragment implements DateSettableDialog {
	public DatePicker datePicker;
	public TimePicker timePicker;
    public DateTimePickerListener listener;
    private Calendar mDate;

    public static DateTimePickerDialog newInstance() {
    	return new DateTimePickerDialog();
    }
    
    public void onDismiss(DialogInterface dialog) {
    	if(listener != null) {
    		listener.onDateTimeDismiss();
    	}
    	// Cleared after reporting, so the fragment keeps no reference to the caller. A reused
    	// instance needs a new listener before it is shown again.
    	listener = null;
    	super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View result = inflater.inflate(R.layout.diary_record_seizure_date_picker, null);
        
        builder.setView(result)
        	   .setTitle(R.string.custom_date_picker_title)
               .setPositiveButton(R.string.set, new SetDateListener())
               .setNegativeButton(R.string.cancel, new CancelDateListener());
        
        this.datePicker = (DatePicker)result.findViewById(R.id.seizure_date_picker_date);
        this.timePicker = (TimePicker)result.findViewById(R.id.seizure_date_picker_time);
        // The time picker follows the device's 12- or 24-hour setting.
        this.timePicker.setIs24HourView( DateFormat.is24HourFormat(getActivity()) );

        // This runs after the pickers are found, so a date given to setDate before the dialog
        // existed is applied here.
        updateDate();
        
        // Create the AlertDialog object and return it
        return builder.create();
    }
    
    class SetDateListener implements DialogInterface.OnClickListener {
    	 public void onClick(DialogInterface dialog, int id) {
    		    // Only the five picker fields are set, so seconds and milliseconds keep the values
    		    // of the current moment. listener is not checked for null here, so one must be set
    		    // before Set is pressed.
    		    Calendar date = Calendar.getInstance();
    	    	date.set(Calendar.YEAR, datePicker.getYear());
    	    	date.set(Calendar.MONTH, datePicker.getMonth());
    	    	date.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
    	    	date.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
    	    	date.set(Calendar.MINUTE, timePicker.getCurrentMinute());
    	    	
    	    	listener.onDateTimeSet(date); 	    
    	}
    }
    
    class CancelDateListener implements DialogInterface.OnClickListener {
   	 public void onClick(DialogInterface dialog, int id) {
   		listener.onDateTimeCancel(); 	    
   	}
   }
    
    public void setDate(Calendar calendar) {
        mDate = calendar;
        updateDate();
    }
	
	private void updateDate() {
        // The pickers are null until onCreateDialog runs, so setDate called before then only
        // stores the date.
        if( this.datePicker != null ) {
        	//If date null take a default from the view
	        if( mDate == null ) {
	        	mDate = Calendar.getInstance();
				mDate.set(Calendar.YEAR, this.datePicker.getYear());
				mDate.set(Calendar.MONTH, this.datePicker.getMonth());
				mDate.set(Calendar.DAY_OF_MONTH, this.datePicker.getDayOfMonth());
				mDate.set(Calendar.HOUR_OF_DAY, this.timePicker.getCurrentHour());
		    	mDate.set(Calendar.MINUTE, this.timePicker.getCurrentMinute());
		    	mDate.set(Calendar.SECOND, 0);
		    	mDate.set(Calendar.MILLISECOND, 0);
	        } else {	
	        	// init gets a null change listener, so edits in the picker are not written to
	        	// mDate. SetDateListener reads them when Set is pressed.
	        	this.datePicker.init( mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH), null );
	        	this.timePicker.setCurrentHour( mDate.get(Calendar.HOUR_OF_DAY) );
	        	this.timePicker.setCurrentMinute( mDate.get(Calendar.MINUTE) );
	        }
        }
    }
    
    public interface DateTimePickerListener {
    	public int getId();
    	public void onDateTimeSet(Calendar date);
    	public void onDateTimeCancel();
    	public void onDateTimeDismiss();
    }
}
