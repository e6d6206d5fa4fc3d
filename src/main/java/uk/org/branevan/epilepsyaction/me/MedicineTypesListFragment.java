/*
 * Lists medicine types and lets the user add, rename and delete them through dialogs. The item
 * being worked on is kept in the model's editingMedicineType from the moment a dialog opens until
 * the matching task reports back. Adding or tapping a row sets that field and opens the edit
 * dialog. Set writes the name and runs an update task, whose event clears the field and calls
 * updateList to refetch and refill the adapter. Delete first asks whether doses use the type,
 * shows a confirm dialog worded accordingly, then runs a delete task and reloads.
 */
package uk.org.branevan.epilepsyaction.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.telrolor.dispatcher.events.Event;
import com.telrolor.dispatcher.events.EventListener;

import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.components.SearchableListFragment;
import uk.org.branevan.epilepsyaction.events.EAVODataEvent;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.constants.MC;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.tasks.DeleteMedicineTypesTask;
import uk.org.branevan.epilepsyaction.model.tasks.GetEAVOTask;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.tasks.UpdateEAVOTask;
import uk.org.branevan.epilepsyaction.model.vo.MedicineType;

public class MedicineTypesListFragment extends SearchableListFragment {
			
	/**
	 * Tasks and listeners are kept in fields so that onDestroy can stop pending work; each
	 * listener nulls its own fields when its event arrives.
	 */
	private GotMedicinesListener gotMedicinesListener;
	private EditText dialogInput;
	private ImageButton deleteButton;
	private UpdatedMedicinesListener updatedMedicinesListener;
	private GetEAVOTask getMedicinesTask;
	private UpdateEAVOTask updateMedicinesTask;
	private AlertDialog editDialog;
	private EventListener hasDosesWithTypeListener;
	private EventListener medicineDeletedListener;
	private GetEAVOTask hasDosesWithTypeTask;
	
	public static MedicineTypesListFragment newInstance() {
		final MedicineTypesListFragment frag = new MedicineTypesListFragment();
		
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = super.onCreateView(inflater, container, savedInstanceState);
		// Medicine types are shown as one flat list without section headers.
		eavosAdapter.setSectionsEnabled(false);
		// The options menu carries the add action.
		setHasOptionsMenu(true);
		return result;
	}

	@Override
	public int getListItemLayoutId() {
		return R.layout.searchable_list_item;
	}

	@Override
	public void onDestroy() {
		// Destroys any still-running update or fetch task so it does not report into a destroyed
		// fragment.
		if (updateMedicinesTask != null) {
			updateMedicinesTask.destroy();
			this.updateMedicinesTask = null;
			this.updatedMedicinesListener = null;
		}
		if (getMedicinesTask != null) {
			this.getMedicinesTask.destroy();
			this.getMedicinesTask = null;
			this.gotMedicinesListener = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.add, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.menu_add:
			addMedicineType();
			break;
		}
		
		// Super is always called, even after handling the add item.
		return super.onOptionsItemSelected(item);
	}

	private void addMedicineType() {
		ModelFragment model = getMainActivity().getModel();
		// A new type starts with an empty name; the same update task later saves both new and
		// existing types.
		model.editingMedicineType = new MedicineType("");
		displayEditDialog(true);
	}

	/**
	 * addNew only selects the title; the input is prefilled from editingMedicineType, which is
	 * empty for a new type.
	 */
	protected void displayEditDialog(Boolean addNew) {
		final int titleResId = addNew ? R.string.me_view_medicine_add_dialog_title : R.string.me_view_medicine_edit_dialog_title;
		
		// alert dialog with editext field
		LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.dialog_edit_text, null);
		
		dialogInput = (EditText)v.findViewById(R.id.editText1);
		dialogInput.setHint(R.string.me_view_medicine_dialog_hint);
		
		ModelFragment model = getMainActivity().getModel();
		dialogInput.setText(model.editingMedicineType.name);
		dialogInput.requestFocus();

		deleteButton = (ImageButton)v.findViewById(R.id.editTextDelete);
		// The delete button sits inside the edit dialog, so it is offered for a new, unsaved type
		// as well.
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteMedicineType();
			}});
		
		DialogSetListener dialogListener = new DialogSetListener();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		editDialog = builder
		.setTitle(titleResId)
		.setView(v)
		.setPositiveButton(R.string.set, dialogListener)
		.setNegativeButton(R.string.cancel, dialogListener)
		.show();
	}
	
	class DialogSetListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			// Only Set saves; Cancel just hides the keyboard and clears the dialog references.
			if (whichButton == DialogInterface.BUTTON_POSITIVE) {
				updatedMedicinesListener = new UpdatedMedicinesListener();
				Editable value = dialogInput.getText();

				// update medicine name
				ModelFragment model = getMainActivity().getModel();
				// over ride original object and update table
				model.editingMedicineType.name = value.toString();

				updateMedicinesTask = TaskFactory.updateAndGetEAVO(model.editingMedicineType,
						Table.T_MEDICINE_TYPE,
						MC.MEDICINE_TYPES_UPDATED,
						null);
				// The listener is registered before the task starts, so the completion event has a
				// receiver.
				updateMedicinesTask.addListener(MC.MEDICINE_TYPES_UPDATED, updatedMedicinesListener);
				ModelFragment.executeAsyncTask(updateMedicinesTask);
			}
			hideKeyboard(dialogInput);
			// AlertDialog buttons close the dialog themselves, so the references are only cleared
			// here and not dismissed.
			clearDialog(false);
		}
	}
	
	class UpdatedMedicinesListener implements EventListener {
		@Override
		public void onEvent(Event event) {
			// editingMedicineType is released only once the update has been reported, then the
			// list is refetched.
			getMainActivity().getModel().editingMedicineType = null;
			updateMedicinesTask = null;
			updatedMedicinesListener = null;
			
			updateList();
		}
	}

	class GotMedicinesListener implements EventListener {
		@Override
		public void onEvent(Event event) {
			getMedicinesTask = null;
			gotMedicinesListener = null;
			EAVODataEvent dataEvent = (EAVODataEvent) event;

			// The fetched rows replace the whole list before the adapter is refreshed.
			eavos = dataEvent.data;
			updateAdapter(false);
		}
	}
	
	@Override
	protected void updateList() {
		// get medicines
		gotMedicinesListener = new GotMedicinesListener();
		getMedicinesTask = TaskFactory.getMedicineTypes(MC.GOT_MEDICINE_TYPES);
		getMedicinesTask.addListener(MC.GOT_MEDICINE_TYPES, gotMedicinesListener);
		ModelFragment.executeAsyncTask(getMedicinesTask);
	}

	/**
	 * Queries doses that use the type being edited; any returned row selects the warning wording.
	 * Two matching doses give size 2, so the dialog warns; zero gives the plain dialog.
	 */
	protected void deleteMedicineType() {
		hasDosesWithTypeListener = new EventListener() {

			@Override
			public void onEvent(Event event) {
				EAVODataEvent aEvent = (EAVODataEvent) event;
				if (aEvent.data.size() > 0) {
					displayDeleteDialog(true);
				} else {
					displayDeleteDialog(false);
				}
			}
		};
		hasDosesWithTypeTask = TaskFactory.hasDosesWithType(getMainActivity().getModel().editingMedicineType, MC.HAS_DOSES_FOR_TYPE);
		hasDosesWithTypeTask.addListener(MC.HAS_DOSES_FOR_TYPE, hasDosesWithTypeListener);
		ModelFragment.executeAsyncTask(hasDosesWithTypeTask);
	}

	protected void displayDeleteDialog(boolean willDeleteDoses) {
		// closes edit dialog
		clearDialog(true);
				
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.delete_medicine_type_title).setPositiveButton(
				R.string.delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						confirmDeleteMedicineType();
					}
				}).setNegativeButton(R.string.cancel,
				null);
		
		// show different message if will delete doses too
		if (willDeleteDoses) {
			builder.setIcon(R.drawable.ic_action_warning_dark);
			builder.setMessage(R.string.delete_medicine_type_with_doses_message);
		}
				
		builder.show();
	}
	
	protected void confirmDeleteMedicineType() {
		medicineDeletedListener = new EventListener() {
			@Override
			public void onEvent(Event event) {
				// The type is cleared after deletion is reported, and the list is then reloaded
				// without it.
				getMainActivity().getModel().editingMedicineType = null;
				updateList();
			}
		};
		ModelFragment model = getMainActivity().getModel();
		DeleteMedicineTypesTask deleteMedicineTask = TaskFactory.deleteMedicineType(model.editingMedicineType, true,
				MC.MEDICINE_TYPES_DELETED);
		deleteMedicineTask.addListener(MC.MEDICINE_TYPES_DELETED, medicineDeletedListener);
		ModelFragment.executeAsyncTask(deleteMedicineTask);
	}	
	/**
	 * dismiss is true only when the dialog is still on screen; the null check makes repeat calls
	 * do nothing.
	 */
	private void clearDialog(boolean dismiss) {
		if (editDialog != null) {
			if (dismiss) {
				editDialog.dismiss();
			}
			this.editDialog = null;
			this.dialogInput = null;
			this.deleteButton = null;
		}
	}


	/**
	 * Resolves the tapped row to its MedicineType through the adapter, makes it the editing type
	 * and opens the dialog in rename mode.
	 */
	class OnTappedListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			MedicineType medicineType = (MedicineType) eavosAdapter.getByPosition(position);
			ModelFragment model = getMainActivity().getModel();
			model.editingMedicineType = medicineType;

			displayEditDialog(false);
		}
	}
	
	

}
