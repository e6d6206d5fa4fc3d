/*
 * Edits one seizure type taken from the shared model. Its name, rescue medication and notes are
 * written into that object as they are typed. Its official name, effects, length, warnings and
 * triggers are link rows, picked through check-list dialogs and stored as soon as a dialog is
 * done. Each dialog records which field opened it in checkListId, and that id routes the result to
 * the matching update method and then to the refresh of that field. Saving stores the type and,
 * for a new type, moves its links from id -1 to the new id; deleting first asks whether seizures
 * use the type, and both end by going back.
 */
package uk.org.branevan.epilepsyaction.me;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telrolor.dispatcher.events.Event;
import com.telrolor.dispatcher.events.EventListener;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.dialogs.CheckListDialog;
import uk.org.branevan.epilepsyaction.events.EAVODataEvent;
import uk.org.branevan.epilepsyaction.factories.FragmentFactory;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.constants.MC;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.parsers.SeizureTypeEffectsParser;
import uk.org.branevan.epilepsyaction.model.parsers.SeizureTypeLengthsParser;
import uk.org.branevan.epilepsyaction.model.parsers.SeizureTypeTriggersParser;
import uk.org.branevan.epilepsyaction.model.parsers.SeizureTypeTypesParser;
import uk.org.branevan.epilepsyaction.model.parsers.SeizureTypeWarningsParser;
import uk.org.branevan.epilepsyaction.model.tasks.DeleteEAVOTask;
import uk.org.branevan.epilepsyaction.model.tasks.GetEAVOTask;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.tasks.UpdateEAVOTask;
import uk.org.branevan.epilepsyaction.model.tasks.UpdateSeizureTypeCommonTask;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.EAVOFormValue;
import uk.org.branevan.epilepsyaction.model.vo.EAVOFormValueType;
import uk.org.branevan.epilepsyaction.model.vo.SeizureType;
import uk.org.branevan.epilepsyaction.model.vo.SeizureTypeEffect;
import uk.org.branevan.epilepsyaction.model.vo.SeizureTypeLength;
import uk.org.branevan.epilepsyaction.model.vo.SeizureTypeTrigger;
import uk.org.branevan.epilepsyaction.model.vo.SeizureTypeType;
import uk.org.branevan.epilepsyaction.model.vo.SeizureTypeWarning;
import uk.org.branevan.epilepsyaction.shared.EAVOFormFragment;

/**
 * Acts as the CheckListDialog listener, so the five link fields get their results through
 * onCheckListDone.
 */
public class EditSeizureTypeFragment extends EAVOFormFragment implements CheckListDialog.CheckListDialogListener {

	/**
	 * Same object as the model's editingSeizureType, assigned by reference in onCreateView: the
	 * watchers and the save write straight into it, so the model's object changes as the user
	 * types, before anything is saved.
	 */
	public SeizureType editingSeizureType;
	private EventListener hasSeizuresWithTypeListener;
	/**
	 * Kept in fields so onDestroy can destroy a check that is still running when the screen
	 * closes.
	 */
	private GetEAVOTask hasSeizuresWithTypeTask;
	private OnFieldClickListener fieldListener;	
	private NameUpdateWatcher nameUpdateWatcher;
	private NotesUpdateWatcher notesUpdateWatcher;
	private MedsUpdateWatcher medsUpdateWatcher;
	private DataUpdateListener dataUpdateListener;
	private DataDeleteListener dataDeleteListener;
	/**
	 * Holds the save of the type itself; cleared by its own listener once the save has returned.
	 */
	private UpdateEAVOTask updateTypesTask;
	/**
	 * These hold only the latest link write tasks: each new dialog result replaces them.
	 */
	private UpdateSeizureTypeCommonTask updateTypeCommonsTask;
	private DeleteEAVOTask deleteTypeCommonsTask;
	private EventListener saveListener;

	/**
	 * Takes no arguments: the type to edit is read from the model in onCreateView, so
	 * model.editingSeizureType has to be set before this fragment is shown.
	 */
	public static EditSeizureTypeFragment newInstance() {
		EditSeizureTypeFragment frag = new EditSeizureTypeFragment();
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// These ids are set before the super call, which is where the returned view is made.
		this.layoutId = R.layout.me_view_seizure_type;
		this.menuId = R.menu.save_delete;

		View result = super.onCreateView(inflater, container, savedInstanceState);
		ModelFragment model = getMainActivity().getModel();
		editingSeizureType = model.editingSeizureType;

		// With no type to edit the screen leaves at once and returns the view unbound. The model
		// is left in this state by onBack and onDeleteCompleted.
		if (editingSeizureType == null) {
			getMainActivity().onBackPressed();

		} else {

			//Create form values
			values = new ArrayList<EAVOFormValue>();
			values.add(new EAVOFormValue(R.id.me_view_seizure_type_name, editingSeizureType.name, R.string.me_view_seizure_type_name_hint, true));
			values.add(new EAVOFormValue(R.id.me_view_seizure_type_official_name, null, R.string.me_view_seizure_type_type_hint, true, TaskFactory.getSeizureTypeTypes(editingSeizureType, MC.GOT_SEIZURE_TYPE_TYPES), EAVOFormValueType.STRING));
			values.add(new EAVOFormValue(R.id.me_view_seizure_type_what_happens, null, R.string.me_view_seizure_type_effect_hint, true, TaskFactory.getSeizureTypeEffects(editingSeizureType, MC.GOT_SEIZURE_TYPE_EFFECTS), EAVOFormValueType.STRING_LIST));
			values.add(new EAVOFormValue(R.id.me_view_seizure_type_length, null, R.string.me_view_seizure_type_length_hint, true, TaskFactory.getSeizureTypeLengths(editingSeizureType, MC.GOT_SEIZURE_TYPE_LENGTHS), EAVOFormValueType.STRING));
			values.add(new EAVOFormValue(R.id.me_view_seizure_type_warning, null, R.string.me_view_seizure_type_warnings_hint, true, TaskFactory.getSeizureTypeWarnings(editingSeizureType, MC.GOT_SEIZURE_TYPE_WARNINGS), EAVOFormValueType.STRING_LIST));
			values.add(new EAVOFormValue(R.id.me_view_seizure_type_triggers, null, R.string.me_view_seizure_type_triggers_hint, true, TaskFactory.getSeizureTypeTriggers(editingSeizureType, MC.GOT_SEIZURE_TYPE_TRIGGERS), EAVOFormValueType.STRING_LIST));
			values.add(new EAVOFormValue(R.id.me_view_seizure_type_rescue_medication, editingSeizureType.rescueMedication, R.string.me_view_seizure_type_medication_hint, true));
			values.add(new EAVOFormValue(R.id.me_view_seizure_type_notes, editingSeizureType.notes, R.string.me_view_seizure_type_notes_hint, true));

			//bind to view
			fieldListener = new OnFieldClickListener();
			initObservedTitleEditTextField(result, R.id.me_view_seizure_type_official_name, fieldListener);
			initObservedTitleEditTextField(result, R.id.me_view_seizure_type_what_happens, fieldListener);
			initObservedTitleEditTextField(result, R.id.me_view_seizure_type_length, fieldListener);
			initObservedTitleEditTextField(result, R.id.me_view_seizure_type_warning, fieldListener);
			initObservedTitleEditTextField(result, R.id.me_view_seizure_type_triggers, fieldListener);
			// The text watchers are attached on every creation, a restored one included.
			nameUpdateWatcher = new NameUpdateWatcher();
			notesUpdateWatcher = new NotesUpdateWatcher();
			medsUpdateWatcher = new MedsUpdateWatcher();
			initWatchedEditTextField(result, R.id.me_view_seizure_type_name, nameUpdateWatcher);
			initWatchedEditTextField(result, R.id.me_view_seizure_type_notes, notesUpdateWatcher);
			initWatchedEditTextField(result, R.id.me_view_seizure_type_rescue_medication, medsUpdateWatcher);
			if (savedInstanceState != null) {
				// After a restore, a CheckListDialog that was showing comes back without its
				// listener, so this fragment is attached to it again, with the field it was
				// opened for. Otherwise onCheckListDone would not reach this screen.
				checkListId = savedInstanceState.getInt("checkListId");
				resetDialog();
			}

			// Every link write task started from a dialog result reports to this listener, which
			// reloads the changed field.
			dataUpdateListener = new DataUpdateListener();

			parseFormValues();
			// Stays true until a save or a delete succeeds, so leaving before then warns about
			// unsaved changes.
			warnBeforeBack = true;
		}

		return result;
	}

	/**
	 * Runs only on restore. dialogTag is null when no dialog was showing, and then nothing
	 * happens; only a CheckListDialog, found by its tag in the activity's fragment manager, is
	 * rebound.
	 */
	private void resetDialog() {
		if (dialogTag != null) {
			FragmentManager fragMan = getActivity().getSupportFragmentManager();
			DialogFragment dialog = FragmentFactory.getDialogByTag(this, dialogTag, fragMan);
			if (dialogTag.equals("CheckListDialog")) {
				CheckListDialog cld = (CheckListDialog)dialog;
				cld.setListener(this);
				// A recreated dialog has no tasks, so the field it was opened for opens it again:
				// the dialog is reused and its items and checks are fetched anew.
				fieldListener.onClick(observedTitleEditTexts.get(String.valueOf(checkListId)).textview);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved so that a restored CheckListDialog can be routed back to the field that opened it.
		outState.putInt("checkListId", checkListId);
		super.onSaveInstanceState(outState);
	}

	public void onPrepareOptionsMenu(Menu menu) {
		ModelFragment model = getMainActivity().getModel();
		// Hides the delete item for the default seizure type. With no type the screen is already
		// leaving.
		if (model.editingSeizureType != null && model.editingSeizureType.equals(ModelFragment.getDefault(model.currentSeizureTypes))) {
			// The default type can therefore be edited but never deleted from this screen.
			menu.findItem(R.id.menu_delete).setVisible(false);
		}
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Each pending task is destroyed and dropped before the base class is torn down; the listeners
	 * and text watchers are released afterwards.
	 */
	public void onDestroy() {

		if (updateTypeCommonsTask != null) {
			updateTypeCommonsTask.removeListener(MC.SEIZURE_TYPE_TYPES_UPDATED, dataUpdateListener);
			updateTypeCommonsTask.destroy();
			updateTypeCommonsTask = null;
		}
		if (deleteTypeCommonsTask != null) {
			deleteTypeCommonsTask.removeListener(MC.SEIZURE_TYPE_TYPES_DELETED, dataDeleteListener);
			deleteTypeCommonsTask.destroy();
			deleteTypeCommonsTask = null;
		}
		if (updateTypesTask != null) {
			updateTypesTask.destroy();
			updateTypesTask = null;
			// saveListener goes with its task; a save that has finished has already cleared both.
			saveListener = null;
		}
		if (hasSeizuresWithTypeTask != null) {
			hasSeizuresWithTypeTask.destroy();
			hasSeizuresWithTypeTask = null;
			hasSeizuresWithTypeListener = null;
		}
		
		super.onDestroy();
		fieldListener = null;
		dataUpdateListener = null;
		dataDeleteListener = null;
		nameUpdateWatcher = null;
		notesUpdateWatcher = null;
		medsUpdateWatcher = null;
	}

	@Override
	public void onBack() {
		// Clearing the type makes a later onCreateView of this screen back out at once, unless a
		// caller sets a new type first.
		getMainActivity().getModel().editingSeizureType = null;
		super.onBack();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both actions only start asynchronous work. The base class still handles the item, and
		// its result is returned.
		switch (item.getItemId()) {
			case R.id.menu_save:
				checkAndSave();
				break;
			case R.id.menu_delete:
				deleteSeizureType();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}	

	@Override
	public void checkAndSave() {
		ArrayList<Integer> errors = new ArrayList<Integer>();

		// The name comes from NameUpdateWatcher. Null and empty fail, but a name of only spaces
		// passes: "  " is saved as it is.
		if (editingSeizureType.name == null || editingSeizureType.name.equals("")) {
			errors.add(R.string.me_view_seizure_type_name_hint);
		}

		if (errors.size() == 0) {
			// Runs when the save's follow-up read returns. An id of -1 marks a type that has never
			// been stored.
			saveListener = new EventListener() {
				@Override
				public void onEvent(Event event) {
					if (editingSeizureType.id == -1) {
						// The one row asked for is the newest: the type just stored.
						editingSeizureType.id = ((EAVODataEvent)event).data.get(0).getId();
						// Links picked while the type was new were stored under seizureType -1;
						// here they move to the new id, for example 12.
						moveNewLinks(getMainActivity().getModel(), editingSeizureType.id);
					}
					updateTypesTask = null;
					saveListener = null;
					// Turned off so that leaving after a successful save does not warn.
					warnBeforeBack = false;
					getMainActivity().onBackPressed();
				}
			};
			// The suffix makes the follow-up read return only the row with the highest id, which
			// the listener takes as the new type's id.
			updateTypesTask = TaskFactory.updateAndGetEAVO(editingSeizureType, Table.T_SEIZURE_TYPE, MC.SEIZURE_TYPES_UPDATED, " ORDER BY id DESC LIMIT 1");
			updateTypesTask.addListener(MC.SEIZURE_TYPES_UPDATED, saveListener);
			ModelFragment.executeAsyncTask(updateTypesTask);
		} else {
			// Nothing is saved while any error is listed; the errors are shown as the hint strings
			// of the fields at fault.
			displayFormError(R.string.diary_record_seizure_save_error_title, errors);
		}
	}

	/**
	 * Works in two steps: a query for seizures that use this type, then a confirmation through
	 * requestDelete. Both branches build the same delete task and differ only in the message: when
	 * at least one seizure uses the type the dialog gets a message string, otherwise -1 is passed
	 * in its place.
	 */
	private void deleteSeizureType() {
		hasSeizuresWithTypeListener = new EventListener() {
			@Override
			public void onEvent(Event event) {
				EAVODataEvent aEvent = (EAVODataEvent)event;
				if (aEvent.data.size() > 0) {
					requestDelete(R.string.edit_seizure_type_delete_dialog_title, R.string.edit_seizure_type_delete_dialog_message, 
							editingSeizureType, MC.SEIZURE_TYPES_DELETED, TaskFactory.deleteSeizureType(editingSeizureType, true, MC.SEIZURE_TYPES_DELETED));
				} else {
					requestDelete(R.string.edit_seizure_type_delete_dialog_title, -1, 
							editingSeizureType, MC.SEIZURE_TYPES_DELETED, TaskFactory.deleteSeizureType(editingSeizureType, true, MC.SEIZURE_TYPES_DELETED));
				}
			}
		};

		// Reads the type from the model rather than the field; onCreateView made them the same
		// object.
		hasSeizuresWithTypeTask = TaskFactory.hasSeizuresWithType(getMainActivity().getModel().editingSeizureType, MC.HAS_SEIZURES_FOR_TYPE);
		hasSeizuresWithTypeTask.addListener(MC.HAS_SEIZURES_FOR_TYPE, hasSeizuresWithTypeListener);
		ModelFragment.executeAsyncTask(hasSeizuresWithTypeTask);
	}

	@Override
	protected void onDeleteCompleted() {
		ModelFragment model = getMainActivity().getModel();
		if (model.editingSeizure != null) {
			model.editingSeizure.type = null;
			model.editingSeizure.typeId = -1;
		}
		model.editingSeizureType = null;
		model.currentSeizureType = null;
		warnBeforeBack = false;
		getMainActivity().onBackPressed();
	}

	/**
	 * The clicked view sits two levels inside the field's container, whose id is the field's id.
	 * That id is kept in checkListId so that the dialog's result and the later refresh reach the
	 * same field.
	 */
	class OnFieldClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ViewParent vp = v.getParent().getParent();
			checkListId = ((View) vp).getId();

			switch (checkListId) {
				case R.id.me_view_seizure_type_official_name:
					// Each dialog gets a task for all the choices and a task for this type's
					// current links. The last argument is true for the three STRING_LIST fields
					// and false for official name and length.
					displayCheckListDialog(R.string.me_view_seizure_type_type_hint, TaskFactory.getCommonTypes(MC.GOT_COMMON_TYPES, null), TaskFactory.getSeizureTypeTypes(editingSeizureType, MC.GOT_SEIZURE_TYPE_TYPES), false);
					break;
				case R.id.me_view_seizure_type_what_happens:
					displayCheckListDialog(R.string.me_view_seizure_type_effect_hint, TaskFactory.getCommonEffects(MC.GOT_COMMON_EFFECTS, null), TaskFactory.getSeizureTypeEffects(editingSeizureType, MC.GOT_SEIZURE_TYPE_EFFECTS), true);
					break;
				case R.id.me_view_seizure_type_length:
					displayCheckListDialog(R.string.me_view_seizure_type_length_hint, TaskFactory.getCommonLengths(MC.GOT_COMMON_LENGTHS, null), TaskFactory.getSeizureTypeLengths(editingSeizureType, MC.GOT_SEIZURE_TYPE_LENGTHS), false);
					break;
				case R.id.me_view_seizure_type_warning:
					displayCheckListDialog(R.string.me_view_seizure_type_warnings_hint, TaskFactory.getCommonWarnings(MC.GOT_COMMON_WARNINGS, null), TaskFactory.getSeizureTypeWarnings(editingSeizureType, MC.GOT_SEIZURE_TYPE_WARNINGS), true);
					break;
				case R.id.me_view_seizure_type_triggers:
					displayCheckListDialog(R.string.me_view_seizure_type_triggers_hint, TaskFactory.getCommonTriggers(MC.GOT_COMMON_TRIGGERS, null), TaskFactory.getSeizureTypeTriggers(editingSeizureType, MC.GOT_SEIZURE_TYPE_TRIGGERS), true);
					break;
				// Any other id opens no dialog, though checkListId has still been changed.
				default:
					break;
			}
		}
	}

	/**
	 * Id of the field whose check list was opened last. It is 0 until then, which matches no case,
	 * and it survives a restore through onSaveInstanceState.
	 */
	private int checkListId;

	@Override
	public void onCheckListDone(DialogInterface dialog, ArrayList<EAVO> eavos, ArrayList<EAVO> selected, ArrayList<EAVO> preSelected) {
		// eavos is passed on, but the update methods read only selected and preSelected.
		switch (checkListId) {
			case R.id.me_view_seizure_type_official_name:
				updateOfficialName(eavos, selected, preSelected);
				break;
			case R.id.me_view_seizure_type_what_happens:
				updateWhatHappens(eavos, selected, preSelected);
				break;
			case R.id.me_view_seizure_type_length:
				updateLengths(eavos, selected, preSelected);
				break;
			case R.id.me_view_seizure_type_warning:
				updateWarnings(eavos, selected, preSelected);
				break;
			case R.id.me_view_seizure_type_triggers:
				updateTriggers(eavos, selected, preSelected);
				break;
			default:
				break;
		}  
	}

	@Override
	public void onCheckListDismiss(DialogInterface dialog) {  }

	/**
	 * Copies the whole text after each change, so the type holds what the field shows. The other
	 * two callbacks do nothing.
	 */
	class NameUpdateWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			editingSeizureType.name = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * Same pattern as NameUpdateWatcher, for the notes.
	 */
	class NotesUpdateWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			editingSeizureType.notes = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * Same pattern as NameUpdateWatcher, for the rescue medication.
	 */
	class MedsUpdateWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			editingSeizureType.rescueMedication = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * Compares the dialog's result with the links it started with. Every selected item gets a link
	 * row, already linked ones included, and pre-selected items that are no longer selected are
	 * deleted. Example: preSelected {A, B} and selected {B, C} write links for B and C and delete
	 * A.
	 */
	public void updateOfficialName(ArrayList<EAVO> eavos, ArrayList<EAVO> selected, ArrayList<EAVO> preSelected) {
		ArrayList<EAVO> typeTypes =  new ArrayList<EAVO>();
		for (EAVO selectedEAVO : selected) {
			SeizureTypeType typeType = new SeizureTypeType();
			typeType.commonType = selectedEAVO.getId();
			// For a type not yet saved this id is -1, so its links are stored under -1 until
			// moveNewLinks moves them.
			typeType.seizureType = editingSeizureType.getId();
			typeTypes.add(typeType);
		}
		
		ArrayList<EAVO> deleteTypes = new ArrayList<EAVO>();
		for (EAVO preSelectedEAVO : preSelected) {
			// indexOf compares with equals, so a kept item is recognised only when the dialog
			// hands back objects that are equal to the pre-selected ones.
			if (selected.indexOf(preSelectedEAVO) == -1) {
				deleteTypes.add(preSelectedEAVO);
			}
		}
		// With nothing selected no write task is started.
		if (typeTypes.size() > 0) {
			updateTypeCommonsTask = TaskFactory.updateSeizureTypeCommons(typeTypes, MC.SEIZURE_TYPE_TYPES_UPDATED,
					Table.T_SEIZURE_TYPE_TYPES, new SeizureTypeTypesParser(), false);
			updateTypeCommonsTask.params.sync = false;
			// When the write finishes, dataUpdateListener reloads this field through refreshData.
			updateTypeCommonsTask.addListener(MC.SEIZURE_TYPE_TYPES_UPDATED, dataUpdateListener);
			ModelFragment.executeAsyncTask(updateTypeCommonsTask);
		}
		deleteTypeCommonsTask = TaskFactory.deleteSeizureTypeTypes(deleteTypes, MC.SEIZURE_TYPE_TYPES_DELETED, editingSeizureType.getId());
		deleteTypeCommonsTask.params.sync = false;
		deleteTypeCommonsTask.addListener(MC.SEIZURE_TYPE_TYPES_DELETED, dataUpdateListener);
		ModelFragment.executeAsyncTask(deleteTypeCommonsTask);
	}

	/**
	 * Same comparison as updateOfficialName, for effect links.
	 */
	public void updateWhatHappens(ArrayList<EAVO> eavos, ArrayList<EAVO> selected, ArrayList<EAVO> preSelected) {
		ArrayList<EAVO> typeTypes =  new ArrayList<EAVO>();
		for (EAVO selectedEAVO : selected) {
			SeizureTypeEffect typeEffect = new SeizureTypeEffect();
			typeEffect.commonEffect = selectedEAVO.getId();
			typeEffect.seizureType = editingSeizureType.getId();
			typeTypes.add(typeEffect);
		}
		
		ArrayList<EAVO> deleteTypes = new ArrayList<EAVO>();
		for (EAVO preSelectedEAVO : preSelected) {
			if (selected.indexOf(preSelectedEAVO) == -1) {
				deleteTypes.add(preSelectedEAVO);
			}
		}
		if (typeTypes.size() > 0) {
			updateTypeCommonsTask = TaskFactory.updateSeizureTypeCommons(typeTypes, MC.SEIZURE_TYPE_EFFECTS_UPDATED,
					Table.T_SEIZURE_TYPE_EFFECTS, new SeizureTypeEffectsParser(), false);
			updateTypeCommonsTask.params.sync = false;
			updateTypeCommonsTask.addListener(MC.SEIZURE_TYPE_EFFECTS_UPDATED, dataUpdateListener);
			ModelFragment.executeAsyncTask(updateTypeCommonsTask);
		}
		// When nothing was unselected, no delete task is started.
		if (deleteTypes.size() > 0) {
			deleteTypeCommonsTask = TaskFactory.deleteSeizureTypeEffects(deleteTypes, MC.SEIZURE_TYPE_EFFECTS_DELETED, editingSeizureType.getId());
			deleteTypeCommonsTask.params.sync = false;
			deleteTypeCommonsTask.addListener(MC.SEIZURE_TYPE_EFFECTS_DELETED, dataUpdateListener);
			ModelFragment.executeAsyncTask(deleteTypeCommonsTask);
		}
	}

	/**
	 * Same comparison as updateOfficialName, for warning links.
	 */
	public void updateWarnings(ArrayList<EAVO> eavos, ArrayList<EAVO> selected, ArrayList<EAVO> preSelected) {
		ArrayList<EAVO> typeTypes =  new ArrayList<EAVO>();
		for (EAVO selectedEAVO : selected) {
			SeizureTypeWarning typeWarning = new SeizureTypeWarning();
			typeWarning.commonWarning = selectedEAVO.getId();
			typeWarning.seizureType = editingSeizureType.getId();
			typeTypes.add(typeWarning);
		}
		
		ArrayList<EAVO> deleteTypes = new ArrayList<EAVO>();
		for (EAVO preSelectedEAVO : preSelected) {
			if (selected.indexOf(preSelectedEAVO) == -1) {
				deleteTypes.add(preSelectedEAVO);
			}
		}
		if (typeTypes.size() > 0) {
			updateTypeCommonsTask = TaskFactory.updateSeizureTypeCommons(typeTypes, MC.SEIZURE_TYPE_WARNINGS_UPDATED,
					Table.T_SEIZURE_TYPE_WARNINGS, new SeizureTypeWarningsParser(), false);
			updateTypeCommonsTask.params.sync = false;
			updateTypeCommonsTask.addListener(MC.SEIZURE_TYPE_WARNINGS_UPDATED, dataUpdateListener);
			ModelFragment.executeAsyncTask(updateTypeCommonsTask);
		}
		if (deleteTypes.size() > 0) {
			deleteTypeCommonsTask = TaskFactory.deleteSeizureTypeWarnings(deleteTypes, MC.SEIZURE_TYPE_WARNINGS_DELETED, editingSeizureType.getId());
			deleteTypeCommonsTask.params.sync = false;
			deleteTypeCommonsTask.addListener(MC.SEIZURE_TYPE_WARNINGS_DELETED, dataUpdateListener);
			ModelFragment.executeAsyncTask(deleteTypeCommonsTask);
		}
	}

	/**
	 * Same comparison as updateOfficialName, for trigger links.
	 */
	public void updateTriggers(ArrayList<EAVO> eavos, ArrayList<EAVO> selected, ArrayList<EAVO> preSelected) {
		ArrayList<EAVO> typeTypes =  new ArrayList<EAVO>();
		for (EAVO selectedEAVO : selected) {
			SeizureTypeTrigger typeTrigger = new SeizureTypeTrigger();
			typeTrigger.commonTrigger = selectedEAVO.getId();
			typeTrigger.seizureType = editingSeizureType.getId();
			typeTypes.add(typeTrigger);
		}
		
		ArrayList<EAVO> deleteTypes = new ArrayList<EAVO>();
		for (EAVO preSelectedEAVO : preSelected) {
			if (selected.indexOf(preSelectedEAVO) == -1) {
				deleteTypes.add(preSelectedEAVO);
			}
		}
		if (typeTypes.size() > 0) {
			updateTypeCommonsTask = TaskFactory.updateSeizureTypeCommons(typeTypes, MC.SEIZURE_TYPE_TRIGGERS_UPDATED,
					Table.T_SEIZURE_TYPE_TRIGGERS, new SeizureTypeTriggersParser(), false);
			updateTypeCommonsTask.params.sync = false;
			updateTypeCommonsTask.addListener(MC.SEIZURE_TYPE_TRIGGERS_UPDATED, dataUpdateListener);
			ModelFragment.executeAsyncTask(updateTypeCommonsTask);
		}
		if (deleteTypes.size() > 0) {
			deleteTypeCommonsTask = TaskFactory.deleteSeizureTypeTriggers(deleteTypes, MC.SEIZURE_TYPE_TRIGGERS_DELETED, editingSeizureType.getId());
			deleteTypeCommonsTask.params.sync = false;
			deleteTypeCommonsTask.addListener(MC.SEIZURE_TYPE_TRIGGERS_DELETED, dataUpdateListener);
			ModelFragment.executeAsyncTask(deleteTypeCommonsTask);
		}
	}

	/**
	 * Same comparison as updateOfficialName, for length links.
	 */
	public void updateLengths(ArrayList<EAVO> eavos, ArrayList<EAVO> selected, ArrayList<EAVO> preSelected) {
		ArrayList<EAVO> typeTypes =  new ArrayList<EAVO>();
		for (EAVO selectedEAVO : selected) {
			SeizureTypeLength typeLength = new SeizureTypeLength();
			typeLength.commonLength = selectedEAVO.getId();
			typeLength.seizureType = editingSeizureType.getId();
			typeTypes.add(typeLength);
		}
		
		ArrayList<EAVO> deleteTypes = new ArrayList<EAVO>();
		for (EAVO preSelectedEAVO : preSelected) {
			if (selected.indexOf(preSelectedEAVO) == -1) {
				deleteTypes.add(preSelectedEAVO);
			}
		}
		if (typeTypes.size() > 0) {
			updateTypeCommonsTask = TaskFactory.updateSeizureTypeCommons(typeTypes, MC.SEIZURE_TYPE_LENGTHS_UPDATED,
					Table.T_SEIZURE_TYPE_LENGTHS, new SeizureTypeLengthsParser(), false);
			updateTypeCommonsTask.params.sync = false;
			updateTypeCommonsTask.addListener(MC.SEIZURE_TYPE_LENGTHS_UPDATED, dataUpdateListener);
			ModelFragment.executeAsyncTask(updateTypeCommonsTask);
		}
		if (deleteTypes.size() > 0) {
			deleteTypeCommonsTask = TaskFactory.deleteSeizureTypeLengths(deleteTypes, MC.SEIZURE_TYPE_LENGTHS_DELETED, editingSeizureType.getId());
			deleteTypeCommonsTask.params.sync = false;
			deleteTypeCommonsTask.addListener(MC.SEIZURE_TYPE_LENGTHS_DELETED, dataUpdateListener);
			ModelFragment.executeAsyncTask(deleteTypeCommonsTask);
		}
	}

	/**
	 * The links of a type not yet saved are stored under seizureType -1: they are moved to the
	 * type's new id once it is saved, or removed (id -1) before another new type is started.
	 */
	static void moveNewLinks(ModelFragment model, int id) {
		// The table name is joined into the SQL from link.id, while the new id is bound as an
		// argument.
		SQLiteDatabase db = model.eaDatabase.getWritableDatabase();
		for (Table link : new Table[]{Table.T_SEIZURE_TYPE_TYPES, Table.T_SEIZURE_TYPE_EFFECTS, Table.T_SEIZURE_TYPE_LENGTHS,
				Table.T_SEIZURE_TYPE_WARNINGS, Table.T_SEIZURE_TYPE_TRIGGERS}) {
			// Example: after a save returns id 12, the rows with seizureType -1 in all five link
			// tables are changed to 12; called with -1, those rows are deleted instead.
			if (id == -1) db.execSQL("DELETE FROM " + link.id + " WHERE seizureType = -1");
			else db.execSQL("UPDATE " + link.id + " SET seizureType = ? WHERE seizureType = -1", new Object[]{id});
		}
	}

	/**
	 * Rebuilds the form value of the field in checkListId with a fresh get task, using the same
	 * hint and value type as onCreateView, so that the field shows its links as they are now
	 * stored.
	 */
	private void refreshData() {
		GetEAVOTask task = null;
		EAVOFormValueType valueType = null;
		int hintId = -1;
		switch (checkListId) {
			case R.id.me_view_seizure_type_official_name:
				task = TaskFactory.getSeizureTypeTypes(editingSeizureType, MC.GOT_SEIZURE_TYPE_TYPES);
				valueType = EAVOFormValueType.STRING;
				hintId = R.string.me_view_seizure_type_type_hint;
				break;
			case R.id.me_view_seizure_type_what_happens:
				task = TaskFactory.getSeizureTypeEffects(editingSeizureType, MC.GOT_SEIZURE_TYPE_EFFECTS);
				valueType = EAVOFormValueType.STRING_LIST;
				hintId = R.string.me_view_seizure_type_effect_hint;
				break;
			case R.id.me_view_seizure_type_length:
				task = TaskFactory.getSeizureTypeLengths(editingSeizureType, MC.GOT_SEIZURE_TYPE_LENGTHS);
				valueType = EAVOFormValueType.STRING;
				hintId = R.string.me_view_seizure_type_length_hint;
				break;
			case R.id.me_view_seizure_type_warning:
				task = TaskFactory.getSeizureTypeWarnings(editingSeizureType, MC.GOT_SEIZURE_TYPE_WARNINGS);
				valueType = EAVOFormValueType.STRING_LIST;
				hintId = R.string.me_view_seizure_type_warnings_hint;
				break;
			case R.id.me_view_seizure_type_triggers:
				task = TaskFactory.getSeizureTypeTriggers(editingSeizureType, MC.GOT_SEIZURE_TYPE_TRIGGERS);
				valueType = EAVOFormValueType.STRING_LIST;
				hintId = R.string.me_view_seizure_type_triggers_hint;
				break;
			// Any other id leaves the form as it is.
			default:
				break;
		}
		if (task != null) {
			parseFormValue(new EAVOFormValue(checkListId, null, hintId, true, task, valueType));
		}
	}

	/**
	 * Both the update and the delete tasks of the link methods report here.
	 */
	class DataUpdateListener implements EventListener {
		@Override
		public void onEvent(Event event) {
			refreshData();
		}
	}

	class DataDeleteListener implements EventListener {
		@Override
		public void onEvent(Event event) {
			refreshData();
		}
	}
}
