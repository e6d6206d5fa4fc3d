/*
 * Shows the settings screen and edits the shared MyEpilepsy object held by the model: it reads the
 * do-not-disturb flag and three times from that object, then writes each change straight back to
 * the same object. Each change is then persisted by an asynchronous update task. Tapping a time
 * field goes through TextListener to displayTimeDialog, which remembers the field in pickerId.
 * onTimeSet then uses pickerId to choose which time to replace. The toggle shows or hides the
 * do-not-disturb times, and the buttons dispatch FragmentDisplayEvents naming other screens.
 */
package uk.org.branevan.epilepsyaction.me;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import java.util.Calendar;

import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.components.TitleEditText;
import uk.org.branevan.epilepsyaction.dialogs.TimePickerFragment;
import uk.org.branevan.epilepsyaction.events.FragmentDisplayEvent;
import uk.org.branevan.epilepsyaction.factories.FragmentFactory;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.tasks.UpdateMyEpilepsyAfterTimeChangeTask;
import uk.org.branevan.epilepsyaction.model.vo.MyEpilepsy;
import uk.org.branevan.epilepsyaction.shared.EAVOFormFragment;
import uk.org.branevan.epilepsyaction.utils.DateUtils;

public class MeSettingsFragment extends EAVOFormFragment implements TimePickerFragment.TimePickerListener {
	public Button typesButton, triggersButton, medicinesButton;
	public Button myAccountButton;

	public ToggleButton dndCheck;
	public View dndLayout;
	public EditText dndInputFrom, dndInputTo;
	public TitleEditText dayReminderInput;
	
	public TextListener textListener;
	
	/**
	 * Same reference as model.myEpilepsy, so every assignment made through it changes the model's
	 * object directly.
	 */
	private MyEpilepsy myEpilepsy;
	/**
	 * View id of the field whose time picker is open; written by displayTimeDialog and read by
	 * onTimeSet to route the picked time.
	 */
	private int pickerId;
	
	public static MeSettingsFragment newInstance() {
		MeSettingsFragment frag = new MeSettingsFragment();
		
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.me_settings, container, false);
		
		ModelFragment model = getMainActivity().getModel();
		this.myEpilepsy = model.myEpilepsy;
		
		final Button_Listener listener = new Button_Listener();
		typesButton = initButton(result, R.id.me_settings_types_button, listener);
		triggersButton = initButton(result, R.id.me_settings_triggers_button, listener);
		medicinesButton = initButton(result, R.id.me_settings_medicines_button, listener);
		// With accounts disabled the button is still looked up, but it gets no listener and is
		// hidden.
		if (ModelFragment.ACCOUNTS_ENABLED) {
			myAccountButton = initButton(result, R.id.me_settings_my_account_button, listener);
		} else {
			myAccountButton = (Button)result.findViewById(R.id.me_settings_my_account_button);
			myAccountButton.setVisibility(View.GONE);
		}
		
		dndLayout = result.findViewById(R.id.me_settings_dnd_layout);
		final CheckListener checkListener = new CheckListener();
		dndCheck = initObservedToggle(result, R.id.me_settings_dnd_check, checkListener);
		dndCheck.setChecked(myEpilepsy.dndOn);
		// The time-range layout is visible only while the toggle is on; CheckListener applies the
		// same rule on every tap.
		dndLayout.setVisibility(dndCheck.isChecked() ? View.VISIBLE : View.GONE);

		this.textListener = new TextListener();
		dndInputFrom = initObservedEditTextField(result, R.id.me_settings_dnd_input_from, textListener);
		dndInputTo = initObservedEditTextField(result, R.id.me_settings_dnd_input_to, textListener);
		this.dayReminderInput = initObservedTitleEditTextField(result, R.id.me_settings_day_reminder_input, this.textListener);
		
		dndInputFrom.setText(DateUtils.getTime(myEpilepsy.dndStart));
		dndInputTo.setText(DateUtils.getTime(myEpilepsy.dndEnd));
		dayReminderInput.setText(DateUtils.getTime(myEpilepsy.dayReminderTime));
		
		// A surviving dialog can only exist when the fragment is being recreated.
		if (savedInstanceState != null) {
			// check for dialogs
			resetDialog();
		}
		
		return result;
	}
	
	/**
	 * Finds the dialog named by dialogTag and, for the time picker, points its listener back at
	 * this fragment so onTimeSet reaches the current instance.
	 */
	private void resetDialog() {
		if (dialogTag != null) {
			FragmentManager fragMan = getActivity().getSupportFragmentManager();
            DialogFragment dialog = FragmentFactory.getDialogByTag(this, dialogTag, fragMan);
            
            if (dialogTag.equals("TimePickerDialog")) {
            	TimePickerFragment dpd = (TimePickerFragment)dialog;
            	dpd.listener = this;
            }
		}
	}
	
	
	@Override
	public void onDestroy() {
		this.myEpilepsy = null;
		super.onDestroy();
	}

	/**
	 * The id is stored before the picker opens, so the callback knows which field to update; date
	 * presets the picker to the current value.
	 */
	public void displayTimeDialog(int id, Calendar date) {
		pickerId = id;
		TimePickerFragment dtp = (TimePickerFragment)displayDateDialog("TimePickerDialog", date);
		
		dtp.listener = this;
	}

	@Override
	public void onTimeSet(Calendar date) {
		// zero sec/ms
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);
		
		// If pickerId matches no case, no field changes, but the update task below still runs.
		switch (pickerId) {
		case R.id.me_settings_dnd_input_from:
			myEpilepsy.dndStart = date;
			dndInputFrom.setText(DateUtils.getTime(date));
			break;
		case R.id.me_settings_dnd_input_to:
			myEpilepsy.dndEnd = date;
			dndInputTo.setText(DateUtils.getTime(date));
			break;
		case R.id.me_settings_day_reminder_input:
			myEpilepsy.dayReminderTime = date;
			dayReminderInput.setText(DateUtils.getTime(date));
			break;
		}
		// persist the changed settings
		UpdateMyEpilepsyAfterTimeChangeTask updateTask = TaskFactory.updateMyEpilepsyAfterTimeChange(myEpilepsy, null);
		ModelFragment.executeAsyncTask(updateTask);
	}

	@Override
	public void onTimeDismiss() { }
	
	private void displayDNDConfirm() {
		new AlertDialog.Builder(getMainActivity())
        .setTitle(R.string.me_settings_do_not_disturb)
        .setMessage(R.string.dnd_confirm_message)
        .setPositiveButton(R.string.ok,null)
        .show();
	}
	
	/**
	 * Maps each button id to the screen name carried by a FragmentDisplayEvent.
	 */
	class Button_Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.me_settings_types_button:
				dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, "SeizureTypesList", R.string.seizure_types, true));
				break;
			case R.id.me_settings_triggers_button:
				dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, "SeizureTriggersList", R.string.me_settings_seizure_triggers, true));
				break;
			case R.id.me_settings_medicines_button:
				dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, "MedicineTypesList", R.string.me_settings_medicine_types, true));
				break;
			case R.id.me_settings_my_account_button:
				// With no signed-in user, the sign-up screen opens; otherwise the account view
				// opens.
				if (getMainActivity().getModel().currentUser == null) {
					dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, "MeAccountSignup", R.string.me_account, false));
				} else {
					dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, "ViewMeAccount", R.string.me_account, true));
				}
				break;
			}
		}
		
	}

	class CheckListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// dnd on ?
			myEpilepsy.dndOn = dndCheck.isChecked();
			dndLayout.setVisibility(dndCheck.isChecked() ? View.VISIBLE : View.GONE);
			if (dndCheck.isChecked()) {
				// The confirmation appears only when switching on, but the setting is persisted
				// either way.
				displayDNDConfirm();
			}
			// persist the changed settings
			UpdateMyEpilepsyAfterTimeChangeTask updateTask = TaskFactory.updateMyEpilepsyAfterTimeChange(myEpilepsy, null);
			ModelFragment.executeAsyncTask(updateTask);
		}
	}
	
	class TextListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// For a TitleEditText the clicked view sits two levels inside it, so the grandparent's
			// id is used; a plain EditText uses its own id.
			View vp = (View)v.getParent().getParent();
			
			final int id = vp instanceof TitleEditText ? vp.getId() : v.getId();
			switch(id) {
			case R.id.me_settings_dnd_input_from:
				displayTimeDialog( R.id.me_settings_dnd_input_from, myEpilepsy.dndStart);
				break;
			case R.id.me_settings_dnd_input_to:
				displayTimeDialog( R.id.me_settings_dnd_input_to, myEpilepsy.dndEnd);
				break;
			case R.id.me_settings_day_reminder_input:
				displayTimeDialog( R.id.me_settings_day_reminder_input, myEpilepsy.dayReminderTime);
			}
		}
	}

}
