/*
 * Builds the read-only reminder form from the dose. Plain fields are read from the dose, and the
 * medicine type list and the days list are filled by tasks. The view lookups follow, then the
 * do-not-disturb button is hidden and the sound name is shown. The saved period is selected, and
 * updateVisibility hides each section that the dose's flags and period make irrelevant. onBack
 * clears only currentMedicineDose.
 */
package uk.org.branevan.epilepsyaction.medicines;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.components.RightCheckBox;
import uk.org.branevan.epilepsyaction.components.TitleEditText;
import uk.org.branevan.epilepsyaction.components.TitleSpinner;
import uk.org.branevan.epilepsyaction.events.FragmentDisplayEvent;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.constants.MC;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.vo.EAVOFormValue;
import uk.org.branevan.epilepsyaction.model.vo.EAVOFormValueType;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDose;
import uk.org.branevan.epilepsyaction.model.vo.Period;
import uk.org.branevan.epilepsyaction.shared.EAVOFormFragment;
import uk.org.branevan.epilepsyaction.utils.DateUtils;

/**
 * Read-only display of model.currentMedicineDose. The edit menu item passes the same dose on as
 * model.editingMedicineDose, and its medicine as model.editingMedicine.
 */
public class ViewMedicineDoseFragment extends EAVOFormFragment {
	
	private View remindMeLayout;
	private View repeatLayout;
	private TitleEditText startingInput;
	private RightCheckBox untilFurtherCheck;
	private TitleEditText endingInput;
	private TitleSpinner periodSpinner;
	private TitleEditText daysOfWeekInput;
	private TitleEditText atTimeInput;
	private MedicineDose currentDose;
	private EditText notificationInput;
	private TitleEditText remindMeDateInput;
	private View notificationSoundLayout;
	
	public static ViewMedicineDoseFragment newInstance() {		
		ViewMedicineDoseFragment frag = new ViewMedicineDoseFragment();
		
		return frag;
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutId = R.layout.medicine_reminder;
		menuId = R.menu.edit;
		
		View result = super.onCreateView(inflater, container, savedInstanceState);
		
		ModelFragment model = getMainActivity().getModel();
		currentDose = model.currentMedicineDose;
		// With no dose, the fragment backs out before any view is looked up, so updateVisibility
		// is never reached.
		if(currentDose == null) {
			getMainActivity().onBackPressed();
		} else {
			values = new ArrayList<EAVOFormValue>();
			
			values.add(new EAVOFormValue(R.id.medicines_reminder_type, currentDose.medicineType, R.string.medicines_reminder_type_hint, false,
					TaskFactory.getMedicineTypes(MC.GOT_MEDICINE_TYPES), EAVOFormValueType.EAVO_LIST_FIXED));
			values.add(new EAVOFormValue(R.id.medicines_reminder_doses, currentDose.doses, R.string.medicines_reminder_doses_hint, true, null, EAVOFormValueType.STRING));
			// Quantity and units are joined with no separator, e.g. 500 and "mg" give "500mg".
			values.add(new EAVOFormValue(R.id.medicines_reminder_dose_strength, getDoseStrength(), -1, false));
			values.add(new EAVOFormValue(R.id.medicines_reminder_dose_notes, currentDose.notes, R.string.medicines_reminder_notes_hint, false));
			values.add(new EAVOFormValue(R.id.medicines_reminder_use_reminders_check, currentDose.useReminders, -1, false));			
			values.add(new EAVOFormValue(R.id.medicines_reminder_remind_me_at, DateUtils.getFormattedDate(currentDose.date), R.string.medicines_reminder_at_time_hint, false));
			values.add(new EAVOFormValue(R.id.medicines_reminder_repeat_check, currentDose.shouldRepeat, -1, false));
			values.add(new EAVOFormValue(R.id.medicines_reminder_starting, DateUtils.getDayMonthAndYear(currentDose.starting, 3), R.string.medicines_reminder_starting_hint, false));
			// The check shows the inverse of hasEnd: a dose with no end shows as "until further
			// notice".
			values.add(new EAVOFormValue(R.id.medicines_reminder_until_further_notice_check, !currentDose.hasEnd, -1, false));
			values.add(new EAVOFormValue(R.id.medicines_reminder_ending, DateUtils.getDayMonthAndYear(currentDose.ending, 3), R.string.medicines_reminder_ending_hint, false));
			// The spinner gets every period; the dose's own period is selected later by index.
			values.add(new EAVOFormValue(R.id.medicines_reminder_every, Period.periods, R.string.medicines_reminder_every_hint, true, null, EAVOFormValueType.STRING_LIST_FIXED));
			values.add(new EAVOFormValue(R.id.medicines_reminder_at_time, DateUtils.getTime(currentDose.atTime), R.string.at_time, false));
			values.add(new EAVOFormValue(R.id.medicines_reminder_days_of_week, null, R.string.medicines_reminder_days_of_week_hint, false,
					TaskFactory.getDaysForMedicineDose(currentDose, MC.GOT_DAYS_FOR_DOSE), EAVOFormValueType.STRING_LIST));
					
			remindMeLayout = result.findViewById(R.id.medicines_reminder_remind_me_layout);
			repeatLayout = result.findViewById(R.id.medicines_reminder_repeat_layout);
			notificationSoundLayout = result.findViewById(R.id.medicines_reminder_notification_sound_layout);
			
			remindMeDateInput = (TitleEditText) result.findViewById(R.id.medicines_reminder_remind_me_at);
			startingInput = (TitleEditText) result.findViewById(R.id.medicines_reminder_starting);
			untilFurtherCheck = (RightCheckBox) result.findViewById(R.id.medicines_reminder_until_further_notice_check);
			endingInput = (TitleEditText) result.findViewById(R.id.medicines_reminder_ending);
			periodSpinner = (TitleSpinner) result.findViewById(R.id.medicines_reminder_every);
			atTimeInput = (TitleEditText) result.findViewById(R.id.medicines_reminder_at_time);
			daysOfWeekInput = (TitleEditText) result.findViewById(R.id.medicines_reminder_days_of_week);
			notificationInput = (EditText) result.findViewById(R.id.medicines_reminder_notification_sound);
			
			Button doNotDisturb = (Button) result.findViewById(R.id.medicines_reminder_do_not_disturb);
			// Do-not-disturb is hidden on this read-only view.
			doNotDisturb.setVisibility(View.GONE);
			setNotificationSound();
			parseFormValues();
			
			// Relies on each period's index matching its position in Period.periods, since it
			// selects a spinner row.
			periodSpinner.setSelection(currentDose.period.index);
			
			updateVisibility();
		}
		
		return result;
	}
	
	private void setNotificationSound() {
		if (currentDose.notificationSound == null) {
			notificationInput.setText(null);
		}
		else {
			// Stored as "uri|name"; show the name part
			String[] data = currentDose.notificationSound.split("[|]");
			notificationInput.setText(data[1]);
		}
	}
	
	public String getDoseStrength() {
		StringBuilder doseStrength = new StringBuilder();
		// Passing quantity and units to append separately avoids building an intermediate string.
		doseStrength.append(currentDose.quantity).append(currentDose.units);
		return doseStrength.toString();
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		
		switch (item.getItemId()) {
			case R.id.menu_edit:
				editDose();
			break;
		}
		
		return super.onOptionsItemSelected(item);			
	}
	
	private void editDose() {
		ModelFragment model = getMainActivity().getModel();
		// The same dose object is handed on, so edits made there change the dose this view shows.
		model.editingMedicineDose = currentDose;
		// The dose form saves against model.editingMedicine, so the dose's medicine goes with it.
		model.editingMedicine = currentDose.medicine;
		dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, 
				"EditMedicineDose", R.string.medicine_details, true));
	}
	
	@Override
	public void onBack() {
		ModelFragment model = getMainActivity().getModel();
		model.currentMedicineDose = null;
		
		super.onBack();
	}
	
	/**
	 * With reminders off, the reminder time and sound sections are hidden. A repeating dose shows
	 * starting, the until check and the repeat section, hides the one-off date, and shows ending
	 * only if hasEnd. A one-off dose shows the date and hides all repeat fields. E.g. shouldRepeat
	 * true and hasEnd false: starting and until are shown, ending is hidden.
	 */
	public void updateVisibility() {		
		remindMeLayout.setVisibility(currentDose.useReminders ? View.VISIBLE : View.GONE);
		notificationSoundLayout.setVisibility(currentDose.useReminders ? View.VISIBLE : View.GONE);
		int vis = currentDose.shouldRepeat ? View.VISIBLE : View.GONE;
		startingInput.setVisibility(vis);
		untilFurtherCheck.setVisibility(vis);
		endingInput.setVisibility(vis);
		if(vis == View.VISIBLE) {
			remindMeDateInput.setVisibility(View.GONE);
			repeatLayout.setVisibility(View.VISIBLE);
			vis = currentDose.hasEnd ? View.VISIBLE : View.GONE;
			endingInput.setVisibility(vis);
		} else {
			remindMeDateInput.setVisibility(View.VISIBLE);
			repeatLayout.setVisibility(View.GONE);
		}
		
		// The time field shows only for periods whose index is at least DAY's, and the days field
		// only for DAYS_OF_WEEK.
		atTimeInput.setVisibility(currentDose.period.index < Period.DAY.index ? View.GONE : View.VISIBLE);
		daysOfWeekInput.setVisibility(currentDose.period != Period.DAYS_OF_WEEK ? View.GONE : View.VISIBLE);
		
		// Run last, after every visibility change, on the fragment's whole view.
		updateBackgrounds(getView());
	}

}
