package uk.org.branevan.epilepsyaction.medicines;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.actionbarsherlock.view.MenuItem;
import com.telrolor.dispatcher.events.Event;
import com.telrolor.dispatcher.events.EventListener;

import java.util.ArrayList;
import java.util.Calendar;

import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.components.RightCheckBox;
import uk.org.branevan.epilepsyaction.components.TitleEditText;
import uk.org.branevan.epilepsyaction.components.TitleSpinner;
import uk.org.branevan.epilepsyaction.dialogs.CheckListDialog;
import uk.org.branevan.epilepsyaction.dialogs.DatePickerFragment;
import uk.org.branevan.epilepsyaction.dialogs.DateTimePickerDialog;
import uk.org.branevan.epilepsyaction.dialogs.DoseStrengthDialog;
import uk.org.branevan.epilepsyaction.dialogs.TimePickerFragment;
import uk.org.branevan.epilepsyaction.events.EAVODataEvent;
import uk.org.branevan.epilepsyaction.events.FragmentDisplayEvent;
import uk.org.branevan.epilepsyaction.factories.FragmentFactory;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.constants.MC;
import uk.org.branevan.epilepsyaction.model.tasks.DeleteMedicineDoseDaysTask;
import uk.org.branevan.epilepsyaction.model.tasks.GetEAVOTask;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.tasks.UpdateMedicineDoseDaysTask;
import uk.org.branevan.epilepsyaction.model.tasks.UpdateMedicineDosesTask;
import uk.org.branevan.epilepsyaction.model.validation.NumericValidator;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.EAVOFormValue;
import uk.org.branevan.epilepsyaction.model.vo.EAVOFormValueType;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDose;
import uk.org.branevan.epilepsyaction.model.vo.MedicineType;
import uk.org.branevan.epilepsyaction.model.vo.Period;
import uk.org.branevan.epilepsyaction.shared.EAVOFormFragment;
import uk.org.branevan.epilepsyaction.utils.DateUtils;

/**
 * Edit Me tab medicines fragment -allows a user to edit an existing or
 * add a new MedicineDose
 *
 */
public class EditMedicineDoseFragment extends EAVOFormFragment
									  implements DoseStrengthDialog.DoseStrengthDialogListener,
									  			 DateTimePickerDialog.DateTimePickerListener,
									  			 DatePickerFragment.DatePickerListener,
									  			 TimePickerFragment.TimePickerListener,
									  			 CheckListDialog.CheckListDialogListener {

	/** The MedicineDose being created or edited. */
	private MedicineDose editingDose;
		
	/** The EditText showing the Dose's notification sound, clicking picks a new sound */
	private EditText notificationInput;
	
	/** The spinner used to select the MedicineDose's type.*/
	private TitleSpinner typeSpinner;
	
	/** An EditText showing the Dose's current strength, clicking opens a
	 *  a dialog where the dose strength can be edited */
	private TitleEditText strengthInput;
	
	/** An EditText showing the Dose reminder's start date, clicking opens a 
	 *  date picker */
	private TitleEditText startingInput;
	
	/** A Spinner showing the current reminder frequency (i.e. daily, weekly etc) */
	private TitleSpinner periodSpinner;
	
	/** An EditText displays at what time a repeated alarm occurs or, for
	 *  daily alarms, when that alarm goes off. Clicking allows an update of the date */
	private TitleEditText atTimeInput;
	
	/** An EditText showing which days of the week a weekly alarm occurs on, clicking brings
	 *  up a dialog showing which days can be selected or deselected */
	private TitleEditText daysOfWeekInput;
	
	/** Checkbox showing if a Dose has a remind me time */
	private RightCheckBox remindMeCheck;
	
	/** A layout that contains the "remind me at" elements */
	private View remindMeLayout;
	
	/** A layout that contains the "repeat" elements */
	private View repeatLayout;
	
	/** A layout that contains the "notification sound" elements */
	private View notificationSoundLayout;
	
	/** The EditText used to update the number of doses */
	private TitleEditText doseInput;
	
	/** Checkbox showing if a Dose reminder repeats */
	private RightCheckBox repeatCheck;
		
	/** A CheckBox that controls if a Dose has an end date or not */
	private RightCheckBox untilFurtherCheck;

	/** An EditText showing the Dose reminder's end date, clicking opens a 
	 *  date picker */
	private TitleEditText endingInput;
		
	/** An EditText showing the Dose reminder's remind me at time, clicking opens a 
	 *  date picker.  */
	private TitleEditText remindMeDateInput;
	
	/** Identifies which picker (often the same) has been used */
	private int pickerId;
	
	/** Dialog display popup that allows MedicineDose type strength and units to be set by the user */
	private DoseStrengthDialog doseStrengthDialog;
	
	/** Listener called when a button is pressed. */
	private ButtonClickedListener buttonClickedListener;
	
	/** Listener called when a compound form item is pressed. */
	private CompoundClickedListener compoundClickedListener;
	
	/** Listener called when a item is selected. */
	private TypeSelectedListener typeSelectedListener;
	
	/** Listener called when a period (i.e. daily, weekly etc) is selected. */
	private PeriodSelectedListener periodSelectedListener;
	
	/** Async task used to update the database when we are editing an existing 
	 *  medicine dose. */
	private UpdateMedicineDosesTask updateMedicineDosesTask;
		
	/** Listener called when a MedicineDose has been successfully updated (i.e. the database
	 *  has been successfully updated. */
	private EventListener saveListener;
	
	/** Listener called to get list of selected reminder days */
	private EventListener getDaysListener;
	
	/** Async task used to load the days for a dose. */
	private GetEAVOTask getDaysTask;
	
	/** Listener called when an update days task completes */
	private EventListener updateDaysListener;
	
	/** Async task used to update days when a user successfully 
	 *  selects the update day dialog. */
	private UpdateMedicineDoseDaysTask updateDaysTask;
	
	/** Async task used to delete days when a user deselects them
	 *  in the update day dialog */
	private DeleteMedicineDoseDaysTask deleteDaysTask;
	
	/** TextWatcher used to detect when a users updates the doses
	 *  text field. */
	private DosesUpdateWatcher dosesUpdateWatcher;
	
	/** TextWatcher used to detect when a users updates the notes
	 *  text field. */
	private NotesUpdateWatcher notesUpdateWatcher;

	/**
	 * Creates a new instance of this fragment
	 * @return instance of this fragment
	 */
	public static EditMedicineDoseFragment newInstance() {
		EditMedicineDoseFragment frag = new EditMedicineDoseFragment();
		return frag;
	}
	
	/**
	 * Called when a fragment is created or recreated.  If the fragment is
	 * being recreated, any open dialog is reattached
	 * 
	 * @param savedInstanceState The saved instance state of the fragment
	 */
	@SuppressLint("InlinedApi") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutId = R.layout.medicine_reminder;	
		menuId = R.menu.save_delete;
		View result = super.onCreateView(inflater, container, savedInstanceState);	
		
		ModelFragment model = getMainActivity().getModel();
		editingDose = model.editingMedicineDose;
		
		// If there is no dose being edited, the screen is left at once, but the inflated view is
		// still returned.
		if (editingDose == null) {
			getMainActivity().onBackPressed();	
		} else {
			NumericValidator validator = new NumericValidator();
			// One validator requiring values above zero is shared by the doses field and the
			// strength field.
			validator.greaterThan = 0;
			
			values = new ArrayList<EAVOFormValue>();
			
			values.add(new EAVOFormValue(R.id.medicines_reminder_type, 
					                     editingDose.medicineType, 
					                     R.string.medicines_reminder_type_hint, 
					                     true, 
					                     TaskFactory.getMedicineTypes(MC.GOT_MEDICINE_TYPES),
					                     EAVOFormValueType.EAVO_LIST_FIXED));
			
			values.add(new EAVOFormValue(R.id.medicines_reminder_doses, 
					                     editingDose.doses,  
					                     R.string.medicines_reminder_doses_hint, 
					                     true,
					                     validator,
					                     null,
					                     EAVOFormValueType.STRING));	
			
			values.add(new EAVOFormValue(R.id.medicines_reminder_dose_strength, 
										 getDoseStrength(), 
					                     -1, 
					                     true,
					                     validator));
			
			values.add(new EAVOFormValue(R.id.medicines_reminder_dose_notes, 
										 editingDose.notes, 
										 R.string.medicines_reminder_notes_hint,
										 true));
			
			values.add(new EAVOFormValue(R.id.medicines_reminder_use_reminders_check, 
					                     editingDose.useReminders, 
					                     -1, 
					                     true));
			
			values.add(new EAVOFormValue(R.id.medicines_reminder_remind_me_at, 
										 DateUtils.getFormattedDate(editingDose.date), 
										 R.string.medicines_reminder_at_time_hint,
										 true));
			
			values.add(new EAVOFormValue(R.id.medicines_reminder_repeat_check, 
										 editingDose.shouldRepeat, 
										 -1, 
										 true));
			
			values.add(new EAVOFormValue(R.id.medicines_reminder_starting, 
					                     DateUtils.getDayMonthAndYear(editingDose.starting, 3), 
					                     R.string.medicines_reminder_starting_hint, 
					                     true));
			
			// "Until further notice" is stored as the inverse of hasEnd; the click handler keeps
			// this inversion too.
			values.add(new EAVOFormValue(R.id.medicines_reminder_until_further_notice_check, 
										 !editingDose.hasEnd, 
										 -1, 
										 true));
			
			values.add(new EAVOFormValue(R.id.medicines_reminder_ending, 
					                     DateUtils.getDayMonthAndYear(editingDose.ending, 3), 
					                     R.string.medicines_reminder_ending_hint, 
					                     true));	
			
			values.add(new EAVOFormValue(R.id.medicines_reminder_every, 
                                         Period.periods,
                                         R.string.medicines_reminder_every_hint, 
                                         true,
                                         null,
                                         EAVOFormValueType.STRING_LIST_FIXED));
			
			values.add(new EAVOFormValue(R.id.medicines_reminder_at_time, 
					                     DateUtils.getTime(editingDose.atTime), 
					                     R.string.at_time, 
					                     true));
			
			// The value is left null because setNotificationSound fills the field text below.
			values.add(new EAVOFormValue(R.id.medicines_reminder_notification_sound, 
                                         null,
                                         R.string.medicines_reminder_notification_sound_hint, 
                                         true));
			
			values.add(new EAVOFormValue(R.id.medicines_reminder_days_of_week, 
                                         null,
                                         R.string.medicines_reminder_days_of_week_hint, 
                                         true,
                                         TaskFactory.getDaysForMedicineDose(editingDose, MC.GOT_DAYS_FOR_DOSE),
                                         EAVOFormValueType.STRING_LIST));
			
			remindMeLayout = result.findViewById(R.id.medicines_reminder_remind_me_layout);
			repeatLayout = result.findViewById(R.id.medicines_reminder_repeat_layout);
			notificationSoundLayout = result.findViewById(R.id.medicines_reminder_notification_sound_layout);
	
			buttonClickedListener = new ButtonClickedListener();
			compoundClickedListener = new CompoundClickedListener();
			typeSelectedListener = new TypeSelectedListener();
			periodSelectedListener = new PeriodSelectedListener();
			
			typeSpinner = initObservedSpinner(result,
					                          R.id.medicines_reminder_type,
					                          typeSelectedListener);
			
			strengthInput = initObservedTitleEditTextField(result,
					                                       R.id.medicines_reminder_dose_strength,
					                                       compoundClickedListener);
			
			remindMeCheck = initObservedCheckBox(result,
                                                 R.id.medicines_reminder_use_reminders_check,
                                                 buttonClickedListener);
			
			remindMeDateInput = initObservedTitleEditTextField(result,
			                                                   R.id.medicines_reminder_remind_me_at,
			                                                   compoundClickedListener);
			
			repeatCheck = initObservedCheckBox(result,
                                               R.id.medicines_reminder_repeat_check,
                                               buttonClickedListener);
			
			startingInput = initObservedTitleEditTextField(result,
                                                           R.id.medicines_reminder_starting,
                                                           compoundClickedListener);
			
			untilFurtherCheck = initObservedCheckBox(result,
                                                     R.id.medicines_reminder_until_further_notice_check,
                                                     buttonClickedListener);
			
			endingInput = initObservedTitleEditTextField(result,
                                                         R.id.medicines_reminder_ending,
                                                         compoundClickedListener);
			
			periodSpinner = initObservedSpinner(result,
					                            R.id.medicines_reminder_every,
					                            periodSelectedListener);
			
			atTimeInput = initObservedTitleEditTextField(result,
		                                                 R.id.medicines_reminder_at_time,
		                                                 compoundClickedListener);
			
			notificationInput = initObservedEditTextField(result,
					                                      R.id.medicines_reminder_notification_sound,
					                                      buttonClickedListener);
			
			daysOfWeekInput = initObservedTitleEditTextField(result,
	                                                         R.id.medicines_reminder_days_of_week,
	                                                         compoundClickedListener);
			
			initButton(result, R.id.medicines_reminder_do_not_disturb, buttonClickedListener);
			
			// The text watchers are attached to each new view. On recreation, an open dialog
			// named by dialogTag also gets its listener reattached.
			notesUpdateWatcher = new NotesUpdateWatcher();
			dosesUpdateWatcher = new DosesUpdateWatcher();
			initWatchedEditTextField(result, R.id.medicines_reminder_dose_notes, notesUpdateWatcher);
			doseInput = initWatchedEditTextField(result, R.id.medicines_reminder_doses, dosesUpdateWatcher, InputType.TYPE_CLASS_NUMBER);
			if (savedInstanceState != null && dialogTag != null) {
				resetDialog();
			}
			
			setNotificationSound();
			parseFormValues();
			
			// The period spinner is set only after the form values are parsed. Selecting it can
			// run PeriodSelectedListener, which resets the at-time and the days.
			periodSpinner.setSelection(editingDose.period.index);		
			updateVisibility();
			
			// From here on, leaving the screen asks the user before discarding edits.
			warnBeforeBack = true;
		}
		
		return result;
	}
	
	/**
	 * Sets the notification sound string
	 */
	private void setNotificationSound() {
		if (editingDose.notificationSound == null) {
			notificationInput.setText(null);
		} else {
			// The sound is stored as "uri|name" by setRingtone, so element 1 is the display name.
			// The bar sits inside a character class because a bare "|" is regex alternation. For
			// example, "soundUri|Chime" splits into ["soundUri", "Chime"] and shows "Chime".
			String[] data = editingDose.notificationSound.split("[|]");
			notificationInput.setText(data[1]);
		}
	}
	
	/** 
	 * Resets a dialog once rotation has occured
	 */
	private void resetDialog() {
		if (dialogTag != null) {
			FragmentManager fragMan = getActivity().getSupportFragmentManager();
			
			DialogFragment dialog = FragmentFactory.getDialogByTag(this, dialogTag, fragMan);		
			 
			// Each reattached dialog gets this fragment back as its listener, since the recreated
			// fragment is a new instance.
			if (dialogTag.equals("CheckListDialog")) {
				CheckListDialog cld = (CheckListDialog)(dialog);
				cld.setListener(this);
				// A recreated dialog has no tasks, so the days field opens it again: the dialog is
				// reused and the days and their checks are fetched anew.
				compoundClickedListener.onClick(daysOfWeekInput.textview);
			} else if (dialogTag.equals("TimePickerDialog")) {
				TimePickerFragment dpd = (TimePickerFragment)(dialog);
				dpd.listener = this;
			} else if (dialogTag.equals("DatePickerDialog")) {
				DatePickerFragment dpd = (DatePickerFragment)(dialog);
				dpd.listener = this;
			} else if (dialogTag.equals("DateTimePickerDialog")) {
				DateTimePickerDialog dpd = (DateTimePickerDialog)(dialog);
				dpd.listener = this;
			} else if (dialogTag.equals("DoseStrengthDialog")) {
				// The dose dialog is rebuilt through displayDoseDialog, which also reseeds its
				// strength and units from editingDose.
				displayDoseDialog();
			} 
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * Returns the current dose strength and units as a formatted string
	 * 
	 * @return the dose strength and units as a String
	 */
	public String getDoseStrength() {
		StringBuilder doseStrength = new StringBuilder();
		
		doseStrength.append(editingDose.quantity)
					.append(" ")
					.append(editingDose.units);
		
		return doseStrength.toString();
	}
	
	@Override
	public void onDestroy() {
		// Running tasks are destroyed and their listeners dropped so no completion reaches a
		// destroyed fragment.
		if (updateDaysTask != null) {
			updateDaysTask.destroy();
			updateDaysTask = null;
			updateDaysListener = null;
		}
		
		if (updateMedicineDosesTask != null) {
			updateMedicineDosesTask.destroy();
			updateMedicineDosesTask = null;
			saveListener = null;
		}
		
		if (getDaysTask != null) {
			getDaysTask.destroy();
			getDaysTask = null;
			getDaysListener = null;
		}
		
		super.onDestroy();
		
		buttonClickedListener = null;
		periodSelectedListener = null;
		typeSelectedListener = null;
		compoundClickedListener = null;
	}
	
	/**
	 * Called when the back button is pressed
	 */
	@Override
	public void onBack() {
		// The editing dose is cleared on back so the next edit starts from a fresh selection.
		getMainActivity().getModel().editingMedicineDose = null;
		super.onBack();
	}
	
	/**
	 * Handles the save and delete menu items
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {			
		    case R.id.menu_save:
				checkAndSave();
				break;
		    case R.id.menu_delete:
		    	deleteDose();
		    	break;
		    default:
		    	break;
	    }
	    
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Initiates the delete process
	 */
	private void deleteDose() {
		// An id of -1 means the dose was never saved, so it only leaves the doses pending for a new
		// medicine and the screen is simply left.
		if (editingDose.id == -1) {
			getMainActivity().getModel().editingMedicineDoses.remove(editingDose);
			warnBeforeBack = false;
			getMainActivity().onBackPressed();
		} else {		
			requestDelete(R.string.medicines_dose_delete_dialog_title, 
					      -1, 
					      editingDose, 
					      MC.MEDICINE_DOSES_DELETED,
					      TaskFactory.deleteMedicineDose(editingDose, true, MC.MEDICINE_DOSES_DELETED));
		}
	}
	
	/**
	 * Called when the delete task has been completed
	 */
	@Override
	protected void onDeleteCompleted() {
		// Both the editing and the current dose are cleared because the deleted dose must not be
		// shown or edited again.
		ModelFragment model = getMainActivity().getModel();
		model.editingMedicineDose = null;
		model.currentMedicineDose = null;
		editingDose = null;
		
		super.onDeleteCompleted();
	}
	
	/*
	 * (non-Javadoc)
	 * @see uk.org.branevan.epilepsyaction.shared.EAVOFormFragment#checkAndSave()
	 */
	@Override
	public void checkAndSave() {
		ArrayList<Integer> errors = new ArrayList<Integer>();
		
		// Every rule is checked before reporting, so all errors appear in one dialog. Any quantity
		// that is not above zero fails here.
		if (editingDose.quantity > 0) {
		} else {
			errors.add(R.string.medicines_reminder_doses_strength_hint);
		}
		
		if (editingDose.doses > 0) {
		} else {
			errors.add(R.string.medicines_reminder_doses_hint);
		}
		
		// An empty day list only matters when the dose repeats on chosen days of the week.
		if (editingDose.period == Period.DAYS_OF_WEEK && editingDose.periodString.equals("")) {
			errors.add(R.string.medicines_reminder_days_of_week_hint);
		}
		
		if (errors.size() == 0) {
			saveListener = new EventListener() {
				@Override
				public void onEvent(Event event) {
					ModelFragment model = getMainActivity().getModel();
					EAVODataEvent aEvent = (EAVODataEvent)(event);
					// The saved data replaces the model's dose list so the previous screen shows
					// the update.
					model.currentMedicineDoses = aEvent.data;
					model.editingMedicineDoses = null;
					updateMedicineDosesTask = null;
					saveListener = null;					
					// This is cleared before leaving so the unsaved-changes warning is not shown
					// after a successful save.
					warnBeforeBack = false;
					getMainActivity().onBackPressed();
				}						
			};
			
			MainActivity activity = getMainActivity();
			ModelFragment model = activity.getModel();
			// A medicine with an id above -1 is already stored, so the dose is written to the
			// database straight away. Otherwise the dose is kept in the in-memory
			// editingMedicineDoses list until the medicine itself is saved.
			if (model.editingMedicine.id > -1) {
				updateMedicineDosesTask = TaskFactory.updateMedicineDose(editingDose, 
						                                                 model.editingMedicine, 
						                                                 MC.MEDICINE_DOSES_UPDATED);
				updateMedicineDosesTask.addListener(MC.MEDICINE_DOSES_UPDATED, saveListener);
				ModelFragment.executeAsyncTask(updateMedicineDosesTask);
			} else {
				// This check stops a dose that is already in the list from being added twice when
				// it is re-edited.
				if (model.editingMedicineDoses.indexOf(model.editingMedicineDose) == -1) {
					model.editingMedicineDoses.add(model.editingMedicineDose);
				}
				model.editingMedicineDose = null;
				
				warnBeforeBack = false;
				getMainActivity().onBackPressed();
			}
		} else {
			displayFormError(R.string.medicines_reminder_save_error_title, errors);
		}					
	}	
	
	/**
	 * Updates a MedicineDose's days of the week
	 * 
	 * @param doseDayIndices Indices of days being added
	 * @param deletedDoseDayIndices Indices of days being deleted
	 */
	public void updateDays(ArrayList<Integer> doseDayIndices, ArrayList<Integer> deletedDoseDayIndices) {
		// The days are reloaded only after the update task reports back, and only while the period
		// is DAYS_OF_WEEK. The delete task runs alongside it and has no listener.
		updateDaysListener = new EventListener() {			
			@Override
			public void onEvent(Event event) {	
				if (editingDose.period == Period.DAYS_OF_WEEK) {
					getDays();
				}
			}
		};
		
		updateDaysTask = TaskFactory.updateMedicineDoseDays(editingDose, doseDayIndices, MC.DOSE_DAYS_UPDATED);
		updateDaysTask.addListener(MC.DOSE_DAYS_UPDATED, updateDaysListener);
		ModelFragment.executeAsyncTask(updateDaysTask);
		
		deleteDaysTask = TaskFactory.deleteMedicineDoseDays(editingDose, deletedDoseDayIndices, MC.DOSE_DAYS_DELETED);
		ModelFragment.executeAsyncTask(deleteDaysTask);	
	}

	/**
	 * Gets the Days Of The Week for a Dose
	 */
	private void getDays() {
		getDaysListener = new EventListener() { 
			@Override
			public void onEvent(Event event) {
				EAVODataEvent aEvent = (EAVODataEvent)(event);
				EAVO eavo;	
				StringBuilder sb = new StringBuilder();
				ArrayList<EAVO> data = aEvent.data;
				int l = data.size();
				
				// The display names are joined with ", " and no trailing separator. For example,
				// [Mon, Wed] gives "Mon, Wed". An empty result leaves periodString as "", which
				// checkAndSave rejects for DAYS_OF_WEEK.
				for (int i = 0; i < l; i++) {					
					eavo = data.get(i);
					sb.append(eavo.getDisplayName());
					
					if (!(i == (l - 1))) {
						sb.append(", ");
					}
				}
				
				editingDose.periodString = sb.toString();
				daysOfWeekInput.setText(editingDose.periodString);
			}
		};
		
		getDaysTask = TaskFactory.getDaysForMedicineDose(editingDose, MC.GOT_DAYS_FOR_DOSE);
		getDaysTask.addListener(MC.GOT_DAYS_FOR_DOSE, getDaysListener);
		ModelFragment.executeAsyncTask(getDaysTask);
	}
	
	/**
	 * Displays a popup to set the dose strength and units
	 */
	public void displayDoseDialog() {
		FragmentManager fragMan = getActivity().getSupportFragmentManager();
		
		doseStrengthDialog = (DoseStrengthDialog)FragmentFactory.getDialogByTag(this,
										                                        "DoseStrengthDialog",
										                                        fragMan,
								        		                                R.string.medicines_reminder_dose_dialog_title,
								        		                                R.string.done, 
								        		                                R.string.cancel, 
								        		                                false);
		
		doseStrengthDialog.setStrength(String.valueOf(editingDose.quantity));
		doseStrengthDialog.setUnits(editingDose.units);
		doseStrengthDialog.setListener(this);
				
		// The tag is recorded so a rotation while the dialog is open can reattach it in
		// resetDialog.
		dialogTag = "DoseStrengthDialog";
		
		// A dialog restored by the FragmentManager is already added, so it is not shown a second
		// time.
		if (!doseStrengthDialog.isAdded()) {
			doseStrengthDialog.show(fragMan, "DoseStrengthDialog");
		}	
	}
	
	/**
	 * Displays a popup to set the time at which a 
	 * user should be reminded to take their meds
	 * 
	 * @param id The view being edited
	 */
	public void displayRemindMeAtDialog(int id) {		
		DateTimePickerDialog dtp;
		// The picker id is stored before the dialog opens because the shared callbacks branch on
		// it to decide which field the result belongs to.
		pickerId = id;
		dtp = (DateTimePickerDialog)displayDateDialog("DateTimePickerDialog", 
				                                      editingDose.date);
		dtp.listener = this;
	}
	
	/**
	 * Displays a popup to set the date at which a  medicine dose should
	 * start (if its a repeating reminder) or end
	 * 
	 * @param id The view being edited
	 * @param date The date being edited
	 */
	public void displayDateDialog(int id, Calendar date) {
		DatePickerFragment dtp;
		pickerId = id;		
		dtp = (DatePickerFragment)displayDateDialog("DatePickerDialog", date);
		dtp.listener = this;
	}
	
	/**
	 * Displays a popup to set the time at which a  medicine dose should
	 * be taken
	 * 
	 * @param id The view being edited
	 * @param date The date being edited
	 */
	public void displayTimeDialog(int id, Calendar date) {
		TimePickerFragment dtp;
		pickerId = id;
		dtp = (TimePickerFragment)displayDateDialog("TimePickerDialog", date);
		
		dtp.listener = this;
	}
	
	/**
	 * Displays an alert explaining that the reminder time is set globally,
	 * with an option to open the settings
	 */
	public void displayGlobalTimeAlert() {
		new AlertDialog.Builder(getActivity())
					   .setTitle(R.string.medicines_global_alarm_dialog_title)
					   .setPositiveButton(R.string.display_settings, new DialogInterface.OnClickListener() {
								            @Override
								            public void onClick(DialogInterface dialog, int which) {
								                dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY,
								                 								  "MeSettings", 
								                 								  R.string.my_settings, 
								                 								  true));
								            }
					   					})
					   .setNegativeButton(R.string.ok, null)
					   .setMessage(R.string.medicines_global_alarm_dialog_message)
					   .create()
					   .show();
	}
	
	/**
	 * Called when the days of the week dialog is done; works out which
	 * days were added and which were removed
	 */
	@Override
	public void onCheckListDone(DialogInterface dialog, ArrayList<EAVO> eavos, ArrayList<EAVO> selected, ArrayList<EAVO> preSelected) {
		// These two loops diff the dialog result against what was checked before it opened.
		// Indices are taken from the full eavos list and matched with indexOf (equals). For
		// example, if preSelected is {Mon, Tue} and selected is {Tue, Wed}, then Wed's index is
		// added and Mon's index is deleted.
		ArrayList<Integer> ints = new ArrayList<Integer>();
		
		for (EAVO sel : selected) {
			if (preSelected.indexOf(sel) == -1) {
				ints.add(eavos.indexOf(sel));
			}
		}
		
		ArrayList<Integer> deletedInts = new ArrayList<Integer>();
		
		for (EAVO preSel : preSelected) {
			if (selected.indexOf(preSel) == -1) {
				deletedInts.add(eavos.indexOf(preSel));
			}
		}
			
		updateDays(ints, deletedInts);
		dialogTag = null;
	}
	
	/**
	 * Displays a popup to explain meanings of dnd
	 */
	public void displayDoNotDisturbAlert() {
		new AlertDialog.Builder(getActivity())
					   .setTitle(R.string.medicines_reminder_dnd_title)
					   .setPositiveButton(R.string.display_settings, new DialogInterface.OnClickListener() {
								            @Override
								            public void onClick(DialogInterface dialog, int which) {
								                dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY,
								                 								  "MeSettings", 
								                 								  R.string.my_settings, 
								                 								  true));
								            }
					   					})
					   .setNegativeButton(R.string.ok, null)
					   .setMessage(R.string.medicines_reminder_dnd_message)
					   .create()
					   .show();
	}
	
	@Override
	public void onDateTimeSet(Calendar date) {
		// Seconds and milliseconds are dropped so the stored times have minute precision only.
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);
		
		if (pickerId == R.id.medicines_reminder_remind_me_at) {
            editingDose.date = date;
            
            // Periods ordered before DAYS_OF_WEEK also take the one-off reminder date as their
            // at-time. This relies on the index ordering of Period.
            if (editingDose.period.index < Period.DAYS_OF_WEEK.index) {
            	editingDose.atTime = date;
            }
            
            remindMeDateInput.setText(DateUtils.getFormattedDate(editingDose.date));
		} 
		
		// Clearing the tag stops a later recreation from reattaching a dialog that has already
		// closed.
		dialogTag = null;
	}
	
	@Override
	public void onDateTimeCancel() {
		dialogTag = null;		
	}

	@Override
	public void onDateTimeDismiss() {
		dialogTag = null;
	}
	
	@Override
	public void onTimeSet(Calendar date) {
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);
		
		if (pickerId == R.id.medicines_reminder_at_time) {
			editingDose.atTime = date;
			atTimeInput.setText(DateUtils.getTime(date));      
		} 
		
		dialogTag = null;		
	}
	
	@Override
	public void onTimeDismiss() {
		dialogTag = null;		
	}

	/*
	 * (non-Javadoc)
	 * @see uk.org.branevan.epilepsyaction.dialogs.DatePickerFragment.DatePickerListener#onDateSet(java.util.Calendar)
	 */
	@Override
	public void onDateSet(Calendar date) {
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);
		
		// The start date is forced to 00:00:00.000 and the end date to 23:59:59.999, so both the
		// first and the last day are fully inside the range. For example, picking the 5th as the
		// end gives the 5th at 23:59:59.999.
		if (pickerId == R.id.medicines_reminder_starting) {
			date.set(Calendar.HOUR_OF_DAY, 0);
			date.set(Calendar.MINUTE, 0);
			date.set(Calendar.SECOND, 0);
			date.set(Calendar.MILLISECOND, 0);
			
			editingDose.starting = date;
			startingInput.setText(DateUtils.getDayMonthAndYear(date, 3));
		} else if (pickerId == R.id.medicines_reminder_ending){
			date.set(Calendar.HOUR_OF_DAY, 23);
			date.set(Calendar.MINUTE, 59);
			date.set(Calendar.SECOND, 59);
			date.set(Calendar.MILLISECOND, 999);
			editingDose.ending = date;
			endingInput.setText(DateUtils.getDayMonthAndYear(date, 3));
		} 
		
		dialogTag = null;		
	}
	
	@Override
	public void onDateDismiss() {
		dialogTag = null;
	}
	
	/**
	 * Called when a dose is set
	 */
	@Override
	public void onDoseStrengthDone(DialogInterface dialog, String strength,	String units) {
		// The listener is detached so the dialog no longer calls back into this fragment once it
		// is finished.
		doseStrengthDialog.setListener(null);
		// The strength must parse as a float; otherwise Float.parseFloat throws
		// NumberFormatException here.
		editingDose.quantity = Float.parseFloat(strength);
		editingDose.units = units;
		strengthInput.setText(getDoseStrength());
		
		dialogTag = null;
	}
	
	/**
	 * Called when a dose is cancelled
	 */
	@Override
	public void onDoseStrengthDismiss(DialogInterface dialog) {
		doseStrengthDialog.setListener(null);
		dialogTag = null;
	}
	
	/**
	 * Called when the visibility of various items should be updated
	 * 
	 * Rules are:
	 * 
	 * 1. If remind me is not checked then don't show anything related to it
	 * 
	 * 2. If the reminder repeats then show the repeat section instead of
	 *    the single remind me date
	 *   
	 * 3. The at time and days of the week fields depend on the period
	 */
	public void updateVisibility() {
		// Sets up whether remind me stuff should be visible or not
		remindMeLayout.setVisibility(editingDose.useReminders ? View.VISIBLE : View.GONE);	
		// The notification sound only matters when reminders are on, so it is hidden along with
		// the remind-me section.
		notificationSoundLayout.setVisibility(editingDose.useReminders ? View.VISIBLE : View.GONE);
		
		// Alters the visibility of the start date, until further notice check and end date
		int vis = editingDose.shouldRepeat ? View.VISIBLE : View.GONE;	
		startingInput.setVisibility(vis);
		untilFurtherCheck.setVisibility(vis);	
		endingInput.setVisibility(vis);
		
		// Sets up the visibility of the repeating reminder section and even those remind me
		// bits
		if (vis == View.VISIBLE) {
			// A repeating reminder uses the repeat section in place of the single remind-me date,
			// so only one of the two is ever visible.
			remindMeDateInput.setVisibility(View.GONE);
			repeatLayout.setVisibility(View.VISIBLE);
			
			// The end date is shown only for a repeating reminder that has an end.
			vis = editingDose.hasEnd ? View.VISIBLE : View.GONE;
			endingInput.setVisibility(vis);
		
		} else {
			remindMeDateInput.setVisibility(View.VISIBLE);
			repeatLayout.setVisibility(View.GONE);		
		}
		
		// Sets up the at time field, hidden for the shorter periods
		vis = editingDose.period.index < Period.DAY.index ? View.GONE : View.VISIBLE;		
		atTimeInput.setVisibility(vis);
		
		// Sets up the days of the week field
		vis = editingDose.period == Period.DAYS_OF_WEEK ? View.VISIBLE : View.GONE;		
		daysOfWeekInput.setVisibility(vis);
		
		updateBackgrounds(getView());
	}
	
	/**
	 * Sets the notification sound
	 * 
	 * @param name The name of the sound
	 * @param uri The URI of the sound
	 */
	public void setRingtone(String name, String uri) {
		// The URI goes first and the name second; setNotificationSound depends on this order when
		// it reads element 1 back for display.
		editingDose.notificationSound = uri + "|" + name;
		setNotificationSound();
	}
	
	/**
	 * Listener for a button click events -Clicking remind me, repeat, until further notice,
	 * notification sound and do not disturb
	 */
	class ButtonClickedListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {		
			int id = v.getId();
			
			// Sets the dose's settings
			switch (id) {
				case R.id.medicines_reminder_use_reminders_check:
					editingDose.useReminders = remindMeCheck.isChecked();
					break;
					
				case R.id.medicines_reminder_notification_sound:
					getMainActivity().pickNotificationSound();
					break;
					
				case R.id.medicines_reminder_repeat_check:
					editingDose.shouldRepeat = repeatCheck.isChecked(); 
					break;
									
				case R.id.medicines_reminder_until_further_notice_check:
					editingDose.hasEnd = !untilFurtherCheck.isChecked();
					break;
					
				case R.id.medicines_reminder_do_not_disturb:
					displayDoNotDisturbAlert();
					break;
					
				default:
					break;			
			}
			
			// Visibility is recomputed after every button, because the checkboxes change which
			// sections show.
			updateVisibility();
		}
	}
	
	/**
	 * Listener for a EAVO form item clicked events -Clicking starting stopping, repeat
	 */
	class CompoundClickedListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {		
			// The clicked view sits two levels inside the compound field, and that field's id
			// identifies the form item.
			View vp = (View)(v.getParent().getParent());
			int id = vp.getId();
			
			switch (id) {							
				case R.id.medicines_reminder_starting:
					displayDateDialog(id, editingDose.starting);	
					break;		
										
				case R.id.medicines_reminder_ending:
					displayDateDialog(id, editingDose.ending);
					break;
					
				case R.id.medicines_reminder_at_time:
					// Only DAY lets the user pick a time for this dose. Other periods use the
					// global reminder time, so the user is sent to settings instead.
					if (editingDose.period == Period.DAY) {
						displayTimeDialog(id, editingDose.atTime);
					} else {
						displayGlobalTimeAlert();
					}
					break;
					
				case R.id.medicines_reminder_dose_strength:
					displayDoseDialog();
					break;
					
				case R.id.medicines_reminder_days_of_week:
					displayCheckListDialog(R.string.medicines_reminder_days_of_week_hint,
                                           TaskFactory.getDays(MC.GOT_DAYS),
                                           TaskFactory.getDaysForMedicineDose(editingDose, MC.GOT_DAYS_FOR_DOSE),
                                           true);
					break;

				case R.id.medicines_reminder_remind_me_at:
					displayRemindMeAtDialog(id);
					break;
									
				default:
					break;			
			}
		}
		
	}
	
	/**
	 * Listener for a doses updated 
	 */
	class DosesUpdateWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text leaves the previous dose count unchanged.
			if (!s.toString().equals("")) {
				editingDose.doses = Integer.parseInt(s.toString());
			}
		}
	
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.toString().equals("")) {
				doseInput.setText("0");
			}
		}
	}	
	
	/**
	 * Listener for a notes updated 
	 */
	class NotesUpdateWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			editingDose.notes = s.toString();		
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
	
	/**
	 * Listener for a items selected in a spinner
	 */
	class TypeSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View vs, int position, long id) {
			MedicineType type = (MedicineType)(adapterView.getSelectedItem());
			// The type object and its id are kept in step on the dose.
			editingDose.medicineType = type;
			editingDose.medicineTypeId = type.id;
		
			typeSpinner.refreshSpinnerPromptAfterSelection();
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {

		}
	}	
	
	class PeriodSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View vs, int position, long id) {
			periodSpinner.refreshSpinnerPromptAfterSelection();
			
			Period period = Period.getPeriod(position);	
			// This is computed before editingDose.period is reassigned below; later branches use
			// it to tell a real change from a re-selection of the same period.
			Boolean periodChanged = editingDose.period != period;
			
			editingDose.period = period;
			// This holds the period's name for now; for DAYS_OF_WEEK, getDays later overwrites it
			// with the chosen day names.
			editingDose.periodString = getString(period.periodId);
			
			// The field title depends on the period: up to DAY it is the dose's own time, and
			// above DAY it is the shared daily reminder time.
			if (period.index <= Period.DAY.index) {
				atTimeInput.setTitle(getString(R.string.at_time));
			} else {
				atTimeInput.setTitle(getString(R.string.daily_reminder));
			}
			
			// Sets up the at time, i.e. when the alarm will first go off
			if (period.index < Period.DAY.index) {			
				editingDose.atTime = Period.getNextPeriod(period, Calendar.getInstance(), null);
			} else if (periodChanged || period != Period.DAY) {	
				// if the period has changed, or is not day, use the global day reminder time.
				ModelFragment model = getMainActivity().getModel();
				// The global time is cloned so the dose and the settings never share one mutable
				// Calendar.
				editingDose.atTime = (Calendar)model.myEpilepsy.dayReminderTime.clone();
			}
			
			atTimeInput.setText(DateUtils.getTime(editingDose.atTime));
			
			// Sets up the default days of a newly chosen period and works out which days need to be
			// removed; the days stored for the period it opened with are only read.
			if (periodChanged) {
				ArrayList<Integer> deleted = new ArrayList<Integer>();

				for (int i = 0; i < 7; i++) {
					if (period.dayIndices.indexOf(i) == -1) {
						deleted.add(i);
					}
				}
				
				updateDays(period.dayIndices, deleted);			
			} else if (period == Period.DAYS_OF_WEEK) {
				getDays();
			}
		
			updateVisibility();
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {

		}
	}		
}
