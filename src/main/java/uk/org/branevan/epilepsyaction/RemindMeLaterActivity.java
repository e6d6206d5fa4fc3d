/*
 * Lets the user pick a new time for a dose reminder, starting from the current time in the
 * device's 12- or 24-hour format. Saving deletes the locally stored dose-taken record from the
 * launch extras, without sync, and reschedules the alarm for the same dose at the picked time with
 * the same notification extras. The result stays RESULT_CANCELED unless save runs, which sets
 * RESULT_OK and finishes, which is the result ReminderActivity waits for before closing itself.
 */
package uk.org.branevan.epilepsyaction;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;

import uk.org.branevan.epilepsyaction.model.alarms.AlarmReceiver;
import uk.org.branevan.epilepsyaction.model.alarms.AlarmScheduler;
import uk.org.branevan.epilepsyaction.model.tasks.DeleteEAVOTask;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDoseTaken;
import uk.org.branevan.epilepsyaction.utils.DateUtils;

public class RemindMeLaterActivity extends SherlockActivity {
	public TimePicker timePicker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_remind_me_later_dialog);
		
		Calendar now = Calendar.getInstance();
		
		timePicker = (TimePicker)findViewById(R.id.time_picker);
		
		timePicker.setIs24HourView(DateFormat.is24HourFormat(this));
		
		timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
		
		timePicker.setCurrentMinute(now.get(Calendar.MINUTE));
		
		// Set in advance so that leaving by Back reports a cancel to the launching activity.
		setResult(RESULT_CANCELED);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    getSupportMenuInflater().inflate(R.menu.save, menu);
	    return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // After saving, the item is still passed to super.
            case R.id.menu_save: resetAlarm(); break;
            default: break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    private void resetAlarm(){
    	Bundle bundle = getIntent().getExtras();
    	int doseId = bundle.getInt(AlarmScheduler.DOSE_ID);
    	// The dose-taken record arrives as a Parcelable in the launch extras that
    	// ReminderActivity.prepIntent fills in.
    	DeleteEAVOTask deleteTaken = TaskFactory.deleteEAVO((MedicineDoseTaken)bundle.getParcelable(AlarmScheduler.DOSE_TAKEN), true, null);
    	
    	// Switch off syncing
    	deleteTaken.params.sync = false;
    	
    	// Delete the local dose taken only
    	deleteTaken.deleteEAVOs();

        // The alarm intent gets the same dose id and notification extras, so the rescheduled alarm
        // fires the same reminder again.
        Intent intent = new Intent(this.getApplicationContext(), AlarmReceiver.class);
        intent.putExtra(AlarmScheduler.DOSE_ID, doseId);
        intent.putExtra(AlarmScheduler.NOTIFICATION_MESSAGE, bundle.getString(AlarmScheduler.NOTIFICATION_MESSAGE));
        intent.putExtra(AlarmScheduler.TICKER_MESSAGE, bundle.getString(AlarmScheduler.TICKER_MESSAGE));
        intent.putExtra(AlarmScheduler.NOTIFICATION_ID, bundle.getInt(AlarmScheduler.NOTIFICATION_ID));
        intent.putExtra(AlarmScheduler.NOTIFICATION_SOUND, bundle.getString(AlarmScheduler.NOTIFICATION_SOUND));
        
        // Only the hour and minute come from the picker; DateUtils builds the full Calendar from
        // them.
        Calendar cal = DateUtils.getCalendarFromTime(timePicker.getCurrentHour(), timePicker.getCurrentMinute(), true);
        
        AlarmScheduler scheduler = new AlarmScheduler();
        scheduler.rescheduleAlarm(intent, cal);
        
        setResult(RESULT_OK);
        finish();
    }


}
