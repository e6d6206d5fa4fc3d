package uk.org.branevan.epilepsyaction;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telrolor.dispatcher.events.Event;
import com.telrolor.dispatcher.events.EventListener;

import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.alarms.AlarmScheduler;
import uk.org.branevan.epilepsyaction.model.constants.MC;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.tasks.UpdateEAVOTask;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDose;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDoseTaken;

/**
 * Records a dose taken in another amount than the one set. It reads the extras that
 * ReminderActivity.prepIntent supplies, and answers RESULT_OK once the dose is recorded.
 */
public class TakenDifferentlyActivity extends SherlockActivity {
	private MedicineDoseTaken doseTaken;
	private EditText doseText;
	private EditText notesText;
	private Spinner unitsSpinner;
	private ArrayAdapter<String> unitsAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taken_differently_dialog);
		setTitle(R.string.taken_differently);
		
		doseTaken = (MedicineDoseTaken) getIntent().getExtras().getParcelable(AlarmScheduler.DOSE_TAKEN);
		
		doseText = (EditText) findViewById(R.id.dose_edit_text);
		doseText.setText(String.valueOf(doseTaken.quantity));
		notesText = (EditText) findViewById(R.id.taken_differently_notes);
		unitsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, MedicineDose.unitTypes);
		unitsSpinner = (Spinner) findViewById(R.id.dose_spinner);
		unitsSpinner.setAdapter(unitsAdapter);
		unitsSpinner.setSelection(unitsAdapter.getPosition(doseTaken.units));
		
		// A dismissal leaves ReminderActivity open.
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
			case R.id.menu_save: saveDoseTaken(); break;
			default: break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void saveDoseTaken() {
		try {
			doseTaken.quantity = Float.parseFloat(doseText.getText().toString());
		} catch (NumberFormatException e) {
			// The amount set for the dose stays.
		}
		doseTaken.units = (String) unitsSpinner.getSelectedItem();
		doseTaken.notes = notesText.getText().toString();
		doseTaken.fullDose = false;
		doseTaken.recorded = true;
		
		UpdateEAVOTask update = TaskFactory.updateAndGetEAVO(doseTaken, Table.T_MEDICINE_DOSE_TAKEN, MC.DOSE_TAKEN_UPDATED, null);
		update.addListener(MC.DOSE_TAKEN_UPDATED, new EventListener() {
			@Override
			public void onEvent(Event event) {
				setResult(RESULT_OK);
				finish();
			}
		});
		ModelFragment.executeAsyncTask(update);
	}
}
