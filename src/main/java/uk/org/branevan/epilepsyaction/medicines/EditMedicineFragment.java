/*
 * Edits the medicine held in the shared model as editingMedicine, through a form of name,
 * instructions, a for-epilepsy check and a list of doses. Text watchers and one click listener
 * write each change straight into that medicine object, so nothing is copied back on save. Save
 * checks the name, then runs an async update task with the medicine and
 * model.editingMedicineDoses. When that task's event arrives, the dose lists are cleared from the
 * model and the screen goes back. Adding or tapping a dose puts it in model.editingMedicineDose
 * and dispatches display of "EditMedicineDose"; delete goes through the base class's requestDelete
 * and deleteConfirmed.
 */
package uk.org.branevan.epilepsyaction.medicines;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.MenuItem;
import com.telrolor.dispatcher.events.Event;
import com.telrolor.dispatcher.events.EventListener;

import java.util.ArrayList;
import java.util.Calendar;

import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.components.RightCheckBox;
import uk.org.branevan.epilepsyaction.events.FragmentDisplayEvent;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.constants.MC;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.tasks.UpdateMedicineTask;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.EAVOFormValue;
import uk.org.branevan.epilepsyaction.model.vo.EAVOFormValueType;
import uk.org.branevan.epilepsyaction.model.vo.Medicine;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDose;
import uk.org.branevan.epilepsyaction.shared.EAVOFormFragment;

public class EditMedicineFragment extends EAVOFormFragment {
	
	private NameUpdateWatcher nameUpdateWatcher;
	private InstructionsUpdateWatcher instructionsUpdateWatcher;
	/**
	 * The same object as model.editingMedicine when the view was created, so the watchers' edits
	 * are visible through the model before any save.
	 */
	private Medicine editingMedicine;
	/**
	 * Held together with saveListener so onDestroy can destroy a save still in progress; both are
	 * cleared when the update event arrives.
	 */
	private UpdateMedicineTask saveMedicinesTask;
	private EventListener saveListener;
	private OptionsClickedListener optionsClickedListener;

	public static EditMedicineFragment newInstance() {		
		EditMedicineFragment frag = new EditMedicineFragment();
		
		return frag;
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutId = R.layout.medicine_details;
		menuId = R.menu.save_delete;
		
		View result = super.onCreateView(inflater, container, savedInstanceState);
		
		ModelFragment model = getMainActivity().getModel();

		editingMedicine = model.editingMedicine;
		// The list of doses added during editing lives in the model, so a list already there is
		// reused and only a missing one is created.
		if (model.editingMedicineDoses == null) {
			model.editingMedicineDoses = new ArrayList<EAVO>();
		}
		// With no medicine to edit, the fragment backs out and returns the view without building
		// the form, so the watchers and values stay unset.
		if (editingMedicine == null) {
			getMainActivity().onBackPressed();
		} else {
			// Order matters: onListClick reads the dose list as values.get(3), so the dosages
			// entry must stay fourth.
			values = new ArrayList<EAVOFormValue>();
			
			values.add(new EAVOFormValue(R.id.medicines_details_name, editingMedicine.name, R.string.medicines_details_name_hint, true));
			values.add(new EAVOFormValue(R.id.medicines_details_instructions, editingMedicine.instructions, R.string.medicines_details_instructions_hint, true));
			values.add(new EAVOFormValue(R.id.medicines_details_for_epilepsy_check, editingMedicine.forEpilepsy, -1, true));
			// No initial value here; the list is filled by a task built from the medicine and the
			// in-progress dose list, which signals GOT_MEDICINE_DOSES.
			values.add(new EAVOFormValue(R.id.medicines_details_dosages_layout,	null, -1, true, 
					TaskFactory.getEditingMedicineDoses(editingMedicine, model.editingMedicineDoses,
							MC.GOT_MEDICINE_DOSES),
					EAVOFormValueType.EAVO_LIST));
			
			nameUpdateWatcher = new NameUpdateWatcher();
			instructionsUpdateWatcher = new InstructionsUpdateWatcher();
			
			initWatchedEditTextField(result, R.id.medicines_details_name, nameUpdateWatcher);
			initWatchedEditTextField(result, R.id.medicines_details_instructions, instructionsUpdateWatcher);
			
			optionsClickedListener = new OptionsClickedListener();
			initObservedCheckBox(result, R.id.medicines_details_for_epilepsy_check, optionsClickedListener);
			initButton(result, R.id.medicines_details_add_dosages_button, optionsClickedListener);
						
			parseFormValues();
			
			// Turned on only once the form is built; the save callback turns it off so its own
			// back press does not prompt.
			warnBeforeBack = true;
		}
		
		return result;
	}
	@Override
	public void onDestroy () {
		super.onDestroy();
		
		nameUpdateWatcher = null;
		instructionsUpdateWatcher = null;
		if (saveMedicinesTask != null) {
			saveMedicinesTask.destroy();
			saveMedicinesTask = null;
			saveListener = null;
		}
	}
	
	@Override
	public void onBack() {
		ModelFragment model = getMainActivity().getModel();
		model.editingMedicineDose = null;
		model.currentMedicineDoses = null;
		model.editingMedicineDoses = null;
		
		// Back up a level
		super.onBack();
	}
	
	/**
	 * A new dose takes the user's day reminder time as its default time. It is cloned so that
	 * changing the dose's time cannot alter the shared reminder time. It is tied to
	 * model.editingMedicine before the dose screen opens.
	 */
	public void addDosage() {
		ModelFragment model = getMainActivity().getModel();
		
		MedicineDose dose = new MedicineDose();
		dose.atTime = (Calendar) model.myEpilepsy.dayReminderTime.clone();
		dose.medicine = model.editingMedicine;
		model.editingMedicineDose = dose;
		
		dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY,
				"EditMedicineDose", R.string.medicine_reminder, true));
	}
	@Override
	protected void onListClick(View v, int position) {	
		super.onListClick(v, position);
		
		ModelFragment model = getMainActivity().getModel();
		
		// the doses shown: the stored ones, then those added while editing
		ArrayList<EAVO> doses = values.get(3).eavoList;
		
		// A click with no loaded doses, or an empty dose list, is ignored. Otherwise position must
		// index that list, and every entry is expected to be a MedicineDose.
		if (doses == null || doses.size() == 0) {
			return;
		}
		
		// The position is used directly as an index into the list held in values.
		MedicineDose dose = (MedicineDose) doses.get(position);
		model.editingMedicineDose = dose;
	
		dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY,
				"EditMedicineDose", R.string.medicine_reminder, true));
	}
	
	/**
	 * Only afterTextChanged acts: after each edit the whole field text replaces the medicine's
	 * name.
	 */
	class NameUpdateWatcher implements TextWatcher {
		public void afterTextChanged(Editable s) {
			editingMedicine.name = s.toString();			
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {	
		}
		
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
	
	class InstructionsUpdateWatcher implements TextWatcher {

		public void afterTextChanged(Editable s) {
			editingMedicine.instructions = s.toString();			
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
	}
	
	/**
	 * Shared by the for-epilepsy check and the add-dosage button; clicks from any other id do
	 * nothing.
	 */
	class OptionsClickedListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			switch (id) {
				case R.id.medicines_details_for_epilepsy_check:
					RightCheckBox cb = (RightCheckBox) v;					
					// The flag is read from the box after the click, so it matches the state the
					// user sees.
					editingMedicine.forEpilepsy = cb.isChecked();					
					break;
			
				case R.id.medicines_details_add_dosages_button:

					addDosage();
					break;
			
			}
			
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		
		// Save and delete are handled here, and the item is still passed to the base, whose result
		// is returned.
		switch (item.getItemId()) {

			case R.id.menu_save:
				checkAndSave();
			break;
			case R.id.menu_delete:
				deleteMedicine();
			break;
		}
		
		return super.onOptionsItemSelected(item);			
	}
	
	@Override
	public void checkAndSave () {
		ArrayList<Integer> errors = new ArrayList<Integer>();
		
		if (editingMedicine.name == null || editingMedicine.name.equals("")) {
			errors.add(R.string.medicines_details_name_hint);
		}
		
		if (errors.size() == 0) {
			// On completion the callback drops the task references and turns off the back warning.
			// It clears both dose lists from the model, then leaves the screen.
			saveListener = new EventListener() {
				public void onEvent(Event e) {
					saveMedicinesTask = null;
					saveListener = null;
					
					warnBeforeBack = false;
					
					ModelFragment model = getMainActivity().getModel();
					model.editingMedicineDoses = null;
					model.currentMedicineDoses = null;
					
					getMainActivity().onBackPressed();
				}
			};
			
			ModelFragment model = getMainActivity().getModel();
			ArrayList<EAVO> editingDoses = model.editingMedicineDoses;
			
			// The doses added while editing are saved together with the medicine in one task.
			saveMedicinesTask = TaskFactory.updateMedicine(editingMedicine, editingDoses,
					MC.MEDICINE_UPDATED);
			
			saveMedicinesTask.addListener(MC.MEDICINE_UPDATED,
					saveListener);
			ModelFragment.executeAsyncTask(saveMedicinesTask);
		}
		else {
			displayFormError(R.string.medicines_reminder_save_error_title, errors);
		}		
	}
	
	/**
	 * Hands the base a ready delete task that fires the same MEDICINE_DELETED event the base is
	 * told to expect.
	 */
	private void deleteMedicine() {
		requestDelete(R.string.medicines_details_delete_dialog_title, -1, editingMedicine,
				MC.MEDICINE_DELETED, 
				TaskFactory.deleteMedicine(editingMedicine, true,
						MC.MEDICINE_DELETED));
	}
	
	@Override
	protected void deleteConfirmed () {
		// A medicine never saved has nothing to delete: the base just goes back.
		if (itemToDelete.getId() == -1) {
			super.deleteConfirmed();
			return;
		}
		
		// Define event listener
		EventListener listener = new EventListener() {
			public void onEvent(Event e) {
				// Cleared first, so the finished task is not held once onDeleteCompleted runs.
				deleteTask = null;
				
				onDeleteCompleted();

			}
		};		
		
		// Reuses the task prepared by requestDelete if one is held, otherwise builds one. Either
		// way the listener is attached before the task runs.
		if (deleteTask == null) {
			deleteTask = TaskFactory.deleteMedicine(itemToDelete, true, deleteEvent);
			deleteTask.addListener(deleteEvent, listener);
			ModelFragment.executeAsyncTask(deleteTask);
		}
		else {
			deleteTask.addListener(deleteTask.getEventName(), listener);
			ModelFragment.executeAsyncTask(deleteTask);
		}
	}
	
	@Override
	protected void onDeleteCompleted () {
		ModelFragment model = getMainActivity().getModel();
		model.editingMedicine = null;
		model.currentMedicine = null;
		
		editingMedicine = null;
		
		super.onDeleteCompleted();
	}
}
