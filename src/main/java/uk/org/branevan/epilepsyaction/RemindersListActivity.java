package uk.org.branevan.epilepsyaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.telrolor.dispatcher.events.Event;
import com.telrolor.dispatcher.events.EventListener;

import uk.org.branevan.epilepsyaction.adapters.EAVOListAdapter;
import uk.org.branevan.epilepsyaction.events.EAVODataEvent;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.alarms.AlarmScheduler;
import uk.org.branevan.epilepsyaction.model.constants.MC;
import uk.org.branevan.epilepsyaction.model.tasks.GetUnrecordedMedicineDoseTakens;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDose;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDoseTaken;

/**
 * Lists the dose reminders not yet recorded. A row opens ReminderActivity for that dose, and the
 * list is read again when it returns.
 */
public class RemindersListActivity extends SherlockActivity {
	private EAVOListAdapter adapter;
	private GetUnrecordedMedicineDoseTakens getTakens;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		setTitle(R.string.reminders);
		
		adapter = new EAVOListAdapter(this, R.layout.searchable_list_item, true);
		ListView list = (ListView) findViewById(R.id.listView);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				openReminder((MedicineDoseTaken) adapter.getItem(position));
			}
		});
		refreshList();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		refreshList();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		refreshList();
	}
	
	@Override
	protected void onDestroy() {
		if (getTakens != null) getTakens.destroy();
		super.onDestroy();
	}
	
	private void refreshList() {
		getTakens = TaskFactory.getUnrecordedMedicineDoseTakens(MC.GOT_MEDICINE_DOSE_TAKEN);
		getTakens.addListener(MC.GOT_MEDICINE_DOSE_TAKEN, new EventListener() {
			@Override
			public void onEvent(Event event) {
				adapter.setItems(((EAVODataEvent) event).data);
				adapter.notifyDataSetChanged();
			}
		});
		ModelFragment.executeAsyncTask(getTakens);
	}
	
	/**
	 * Passes the extras an alarm notification carries, built from the dose of this reminder.
	 */
	private void openReminder(MedicineDoseTaken taken) {
		MedicineDose dose = taken.medicineDose;
		Intent intent = new Intent(this, ReminderActivity.class);
		intent.putExtra(AlarmScheduler.DOSE_ID, taken.medicineDoseId);
		intent.putExtra(AlarmScheduler.DOSE_TAKEN, taken);
		intent.putExtra(AlarmScheduler.NOTIFICATION_MESSAGE, taken.toString());
		intent.putExtra(AlarmScheduler.TICKER_MESSAGE, taken.toString());
		intent.putExtra(AlarmScheduler.NOTIFICATION_ID, dose != null ? AlarmScheduler.createNotificationId(dose, 0) : 0);
		intent.putExtra(AlarmScheduler.NOTIFICATION_SOUND, dose != null ? dose.notificationSound : null);
		startActivityForResult(intent, 0);
	}
}
