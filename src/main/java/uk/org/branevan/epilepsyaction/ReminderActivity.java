/*
 * Reminder dialog shown for a medicine dose alarm, displaying the ticker message from its launch
 * intent. "Taken in full" marks the dose-taken record from the extras as a full dose, then saves
 * it with an asynchronous update task, and a toast and finish follow when the update event
 * arrives. The other two buttons open TakenDifferentlyActivity or RemindMeLaterActivity for a
 * result, passing on the alarm extras, and this dialog finishes when either of them returns
 * RESULT_OK.
 */
package uk.org.branevan.epilepsyaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.telrolor.dispatcher.events.Event;
import com.telrolor.dispatcher.events.EventListener;

import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.alarms.AlarmScheduler;
import uk.org.branevan.epilepsyaction.model.constants.MC;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.tasks.UpdateEAVOTask;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDoseTaken;

public class ReminderActivity extends SherlockActivity {
	/**
	 * Request codes for the two sub-dialogs; onActivityResult does not tell them apart.
	 */
	public static int TAKEN_DIFFERENTLY = 0;
	public static int REMIND_ME_LATER = 1;
	private Button takenFullButton;
	private Button takenDifferentlyButton;
	private Button remindMeLaterButton;
	/**
	 * Held in a field until the update event arrives, then released along with the task.
	 */
	private EventListener doseUpdatedListener;

	private UpdateEAVOTask updateDoseTaken;
	private Intent launchIntent;

	@Override 
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_reminder_dialog);
		
		// Set the message for the notification.
		launchIntent = getIntent();
		String message = launchIntent.getStringExtra(AlarmScheduler.TICKER_MESSAGE);
		
		TextView text = (TextView) findViewById(R.id.messageText);
		text.setText(message);
		
		// Add listeners to the buttons.
		takenFullButton = (Button) findViewById(R.id.takenFullButton);
		takenDifferentlyButton = (Button) findViewById(R.id.takenDifferentlyButton);
		remindMeLaterButton = (Button) findViewById(R.id.remindMeLaterButton);
		takenFullButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordDoseTaken();
			}
		});
		
		takenDifferentlyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
				displayTakenDifferentlyDialog();
			}
		});
		
		remindMeLaterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
				displayRemindMeLaterDialog();
			}
		});
	}
	
	public void recordDoseTaken() {
		MedicineDoseTaken doseTaken = (MedicineDoseTaken)launchIntent.getExtras().getParcelable(AlarmScheduler.DOSE_TAKEN);
		doseTaken.fullDose = true;
		
		// The listener reads the updateDoseTaken field when the event fires, by which time the
		// task has been assigned below. It destroys the task and drops both references before
		// finishing the activity.
		doseUpdatedListener = new EventListener(){
			@Override
			public void onEvent(Event event) {
				updateDoseTaken.destroy();
				updateDoseTaken = null;
				doseUpdatedListener = null;
				
				completeUpdate();
			}
		};
		updateDoseTaken = TaskFactory.updateAndGetEAVO(doseTaken, Table.T_MEDICINE_DOSE_TAKEN,MC.DOSE_TAKEN_UPDATED,null);
		// The listener is added before the task is started, so the update event cannot arrive
		// unheard.
		updateDoseTaken.addListener(MC.DOSE_TAKEN_UPDATED, doseUpdatedListener);
		
		ModelFragment.executeAsyncTask(updateDoseTaken);
	}
	
	/**
	 * RESULT_OK is reported to whatever started this dialog, and the activity closes.
	 */
	public void completeUpdate(){
		Context context = getApplicationContext();
		CharSequence text = getString(R.string.dose_taken_saved);
		int duration = Toast.LENGTH_SHORT;
	
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
		
		setResult(RESULT_OK);
		finish();
	}
	
	public void displayTakenDifferentlyDialog(){		
		startActivityForResult(prepIntent(TakenDifferentlyActivity.class),TAKEN_DIFFERENTLY);
	}
	
	public void displayRemindMeLaterDialog(){		
		startActivityForResult(prepIntent(RemindMeLaterActivity.class),REMIND_ME_LATER);
	}
	
	private Intent prepIntent(Class<?> cls){
		Intent in = new Intent(EAApplication.getContext(),cls);
		// The launch extras are copied one by one, so the sub-dialog gets the same dose, record
		// and notification data that this dialog received.
		Bundle bundle = launchIntent.getExtras();
		
		in.putExtra(AlarmScheduler.DOSE_ID, bundle.getInt(AlarmScheduler.DOSE_ID));
        // The cast picks the Parcelable overload of putExtra for the generic getParcelable result.
        in.putExtra(AlarmScheduler.DOSE_TAKEN, (Parcelable)bundle.getParcelable(AlarmScheduler.DOSE_TAKEN));
        in.putExtra(AlarmScheduler.NOTIFICATION_MESSAGE, bundle.getString(AlarmScheduler.NOTIFICATION_MESSAGE));
        in.putExtra(AlarmScheduler.TICKER_MESSAGE, bundle.getString(AlarmScheduler.TICKER_MESSAGE));
        in.putExtra(AlarmScheduler.NOTIFICATION_ID, bundle.getInt(AlarmScheduler.NOTIFICATION_ID));
        in.putExtra(AlarmScheduler.NOTIFICATION_SOUND,bundle.getString(AlarmScheduler.NOTIFICATION_SOUND));
        
        // If the target activity is already running in this task, the activities above it are
        // cleared, and a target already on top receives the intent rather than being created
        // again.
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        return in;
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, 
                                        Intent data) { 
       super.onActivityResult(requestCode, resultCode, data);
       // Any RESULT_OK from either sub-dialog closes the reminder; a cancel, including Back from
       // either dialog, leaves it open so another choice can be made.
       if(resultCode == RESULT_OK){
    	   finish();
       }
    }
}
