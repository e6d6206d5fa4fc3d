/*
 * Shows one seizure read-only in the record-seizure form layout. It takes the seizure that list or
 * calendar taps leave in the model's currentSeizure, and goes straight back if none is set. It
 * builds form values for each field, with type and trigger filled from background tasks, then
 * fills the form through parseFormValues. The edit menu item puts the seizure in editingSeizure
 * and opens the record form. onBack clears currentSeizure.
 */
package uk.org.branevan.epilepsyaction.diary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.components.RightCheckBox;
import uk.org.branevan.epilepsyaction.components.TitleTextView;
import uk.org.branevan.epilepsyaction.dialogs.SeizureDefaultsDialog;
import uk.org.branevan.epilepsyaction.events.FragmentDisplayEvent;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.constants.MC;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.vo.EAVOFormValue;
import uk.org.branevan.epilepsyaction.model.vo.EAVOFormValueType;
import uk.org.branevan.epilepsyaction.model.vo.MyEpilepsy;
import uk.org.branevan.epilepsyaction.model.vo.Seizure;
import uk.org.branevan.epilepsyaction.shared.EAVOFormFragment;
import uk.org.branevan.epilepsyaction.utils.DateUtils;

public class ViewSeizureFragment extends EAVOFormFragment {
	public static String TAG = "RecordSeizureFragment";
	
	public RightCheckBox menstrualCheck;
	public TitleTextView typeText;
	public TitleTextView triggerText;
	
	private Seizure currentSeizure;
	private SeizureDefaultsDialog defaults;
	
	public static ViewSeizureFragment newInstance() {
		ViewSeizureFragment frag = new ViewSeizureFragment();
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both are assigned before the super call, which builds the view from the inherited
		// fields.
		layoutId = R.layout.diary_record_seizure;
		menuId = R.menu.edit;
		
		View result = super.onCreateView(inflater, container, savedInstanceState);
		
		ModelFragment model = getMainActivity().getModel();
		currentSeizure = model.currentSeizure;

		if (currentSeizure == null) {
			// currentSeizure is cleared in onBack(), so returning to this
			// fragment via the back button finds no seizure to show and
			// goes back again.
			getMainActivity().onBackPressed();
		}
		else {
			// Type and trigger pass a task in place of a value, so those fields fill in when each
			// lookup finishes. The rest take their values straight from the seizure.
			values = new ArrayList<EAVOFormValue>();
			values.add(new EAVOFormValue(R.id.diary_record_seizure_type_input, null, 
					TaskFactory.getSeizureTypeForSeizure(MC.GOT_SEIZURE_TYPE_FOR_SEIZURE, currentSeizure), 
					EAVOFormValueType.STRING));
			values.add(new EAVOFormValue(R.id.diary_record_seizure_trigger_input, null, 
					TaskFactory.getSeizureTriggerForSeizure(MC.GOT_SEIZURE_TRIGGER_FOR_SEIZURE, currentSeizure), 
					EAVOFormValueType.STRING));
			values.add(new EAVOFormValue(R.id.diary_record_seizure_date_input, 
					DateUtils.getFormattedDate(currentSeizure.date)));
			// Length is stored with whole minutes before the point and seconds after it. A length
			// of zero or less leaves both fields empty.
			values.add(new EAVOFormValue(R.id.diary_record_seizure_length_input, 
					currentSeizure.length > 0 ? getMins(currentSeizure.length) : ""));
			values.add(new EAVOFormValue(R.id.diary_record_seizure_length_secs_input, 
					currentSeizure.length > 0 ? getSecs(currentSeizure.length) : ""));
			values.add(new EAVOFormValue(R.id.diary_record_seizure_notes_input, 
					currentSeizure.notes));
			values.add(new EAVOFormValue(R.id.diary_record_seizure_ambulance_check, 
					currentSeizure.ambulanceCalled));
			values.add(new EAVOFormValue(R.id.diary_record_seizure_ambulance_needed_check, 
					currentSeizure.ambulanceNeeded));
			values.add(new EAVOFormValue(R.id.diary_record_seizure_awake_check, 
					currentSeizure.awake));
			values.add(new EAVOFormValue(R.id.diary_record_seizure_menstrual_check, 
					currentSeizure.menstrual));
			values.add(new EAVOFormValue(R.id.diary_record_seizure_warning_check, 
					currentSeizure.warning));
			
			
			ImageButton editTypeButton = (ImageButton)
					result.findViewById(R.id.diary_record_seizure_edit_type_button);
			ImageButton editTriggersButton = (ImageButton)
					result.findViewById(R.id.diary_record_seizure_edit_triggers_button); 
			
			// Both edit buttons are hidden because this screen only displays; editing goes through
			// the menu instead.
			editTypeButton.setVisibility(View.GONE);
			editTriggersButton.setVisibility(View.GONE);
			
			// Runs after values is complete, so every field gets its entry.
			parseFormValues();
			
			menstrualCheck = (RightCheckBox)result.findViewById(
					R.id.diary_record_seizure_menstrual_check);
			// menstrualCheck must be looked up before this call, because the call may hide it.
			updateMenstrualCheck();
		}
		
		return result;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.menu_edit:
				editSeizure();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private String getMins(float value) {
		// Truncates toward zero, so 2.3 gives "2".
		return String.valueOf((int)(value));
	}
	
	private String getSecs(float value) {
		// Two decimal digits hold the seconds, so 2.3 gives 30. With 1.05 the float product is
		// just under 5, and rounding makes it 5. A single-digit result has no leading zero.
		int secs = Math.round((value - (int)value) * 100);
		return String.valueOf(secs);
	}
	
	private void editSeizure() {
		// The record form is expected to read editingSeizure and fill itself from it.
		getMainActivity().getModel().editingSeizure = currentSeizure;
		
		// Open the record form with this seizure for editing
		dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, 
				"RecordSeizure", R.string.edit_seizure, true));
	}
	
	private void updateMenstrualCheck() {
		MyEpilepsy myEpilepsy = getMainActivity().getModel().myEpilepsy;
		// The box is hidden only when gender equals the app's male string. A null or other gender
		// leaves it visible.
		if (myEpilepsy.gender != null && myEpilepsy.gender.equals(getString(R.string.male))) {
			menstrualCheck.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onBack() {
		MainActivity activity = getMainActivity();
		// The check covers a fragment that is no longer attached to an activity.
		if (activity != null) activity.getModel().currentSeizure = null;
	}

}
