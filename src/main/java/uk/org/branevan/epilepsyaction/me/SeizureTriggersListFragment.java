/*
 * Lists seizure triggers, with a dialog for adding, renaming and deleting them. The trigger being
 * edited lives in model.editingSeizureTrigger: addSeizureTrigger sets a new empty one, a tap sets
 * the tapped one, then displayEditDialog opens. Set saves the name with an update task and reloads
 * the list; delete first asks whether any seizures use the trigger, shows a confirmation that
 * warns when they do, then deletes and reloads. Each async task is kept in a field beside its
 * listener, so onDestroy can destroy any still held. Each load also caches the list in
 * model.currentSeizureTriggers, which the dialog uses to find the default trigger.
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
import uk.org.branevan.epilepsyaction.model.tasks.DeleteEAVOTask;
import uk.org.branevan.epilepsyaction.model.tasks.GetEAVOTask;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.tasks.UpdateEAVOTask;
import uk.org.branevan.epilepsyaction.model.vo.SeizureTrigger;

public class SeizureTriggersListFragment extends SearchableListFragment {
	
	/**
	 * Set only while the edit dialog is open; clearDialog nulls this, deleteButton and editDialog
	 * together.
	 */
	private EditText dialogInput;
	private ImageButton deleteButton;
	
	private GotSeizureTriggersListener gotTriggersListener;
	private SeizureTriggersUpdatedListener triggersUpdatedListener;

	private EventListener hasSeizuresWithTriggerListener;
	private EventListener triggersDeletedListener;
	
	private UpdateEAVOTask updateTriggersTask;
	private DeleteEAVOTask deleteTriggerTask;
	private GetEAVOTask getTriggersTask;
	private GetEAVOTask hasSeizuresWithTriggerTask;
	private AlertDialog editDialog;

	public static SeizureTriggersListFragment newInstance() {
		SeizureTriggersListFragment frag = new SeizureTriggersListFragment();
	
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
							 Bundle savedInstanceState) {
		View result = super.onCreateView(inflater, container, savedInstanceState);
		
		// Item taps open the edit dialog for the tapped trigger.
		listView.setOnItemClickListener( new SeizureTriggerTappedListener() );
		
		setHasOptionsMenu(true);

		return result;
	}

	@Override
	public int getListItemLayoutId() {
		return R.layout.searchable_list_item;
	}
	
	/**
	 * Each task field is non-null only while a task is held. The get and update listeners null
	 * their own fields on completion, so only tasks still outstanding are destroyed here, along
	 * with their listeners.
	 */
	@Override
	public void onDestroy() {	
		if (updateTriggersTask != null) {
			updateTriggersTask.destroy();
			updateTriggersTask = null;
			triggersUpdatedListener = null;
		}	
		if (deleteTriggerTask != null) {
			deleteTriggerTask.destroy();
			deleteTriggerTask = null;
			triggersDeletedListener = null;
		}
		if (getTriggersTask != null) {
			getTriggersTask.destroy();
			getTriggersTask = null;
			gotTriggersListener = null;
		}
		if (hasSeizuresWithTriggerTask != null) {
			hasSeizuresWithTriggerTask.destroy();
			hasSeizuresWithTriggerTask = null;
			hasSeizuresWithTriggerListener = null;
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
		switch (item.getItemId()) {
		case R.id.menu_add:
			addSeizureTrigger();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void addSeizureTrigger() {
		ModelFragment model = getMainActivity().getModel();
		// The new trigger only goes to storage when Set is pressed; Cancel leaves it unsaved.
		model.editingSeizureTrigger = new SeizureTrigger("");
		displayEditDialog(true);
	}
	
	/**
	 * addNew only picks the dialog title; the name and delete visibility come from
	 * model.editingSeizureTrigger, which must be set first.
	 */
	protected void displayEditDialog(Boolean addNew) {
		int titleResId;
		if (addNew) {
			titleResId = R.string.me_view_seizure_trigger_add_dialog_title;
		} else {
			titleResId = R.string.me_view_seizure_trigger_edit_dialog_title;
		}
		LayoutInflater inflater = (LayoutInflater)
        	getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		
		
		View v = inflater.inflate(R.layout.dialog_edit_text, null);
		
		ModelFragment model = getMainActivity().getModel();
		dialogInput = (EditText)v.findViewById(R.id.editText1);
		dialogInput.setHint(R.string.me_view_seizure_trigger_dialog_hint);
		dialogInput.setText(model.editingSeizureTrigger.name);
		dialogInput.requestFocus();
			
		deleteButton = (ImageButton)v.findViewById(R.id.editTextDelete);
		
		// The default is looked up in model.currentSeizureTriggers, which is filled by the last
		// completed list load.
		if (model.editingSeizureTrigger.id == -1 || // not saved yet, or ...
	        model.editingSeizureTrigger.equals(ModelFragment.getDefault(model.currentSeizureTriggers))) { // ... the default
			deleteButton.setVisibility(View.GONE);
		}
			
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteSeizureTrigger();
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		editDialog = builder.setTitle(titleResId)
			 			.setView(v)
			 			.setPositiveButton(R.string.set, new DialogSetListener())
			 			.setNegativeButton(R.string.cancel, null)
			 			.show();
	}
	
	/**
	 * First step of deletion: queries for seizures that use the trigger, and the answer chooses
	 * the confirmation dialog's form.
	 */
	protected void deleteSeizureTrigger() {
		hasSeizuresWithTriggerListener = new EventListener() {
			public void onEvent(Event event) {
				EAVODataEvent aEvent = (EAVODataEvent)event;

				// Any matching seizure, even one, means deleting will alter recorded seizures, so
				// the warning form is shown.
				if (aEvent.data.size() > 0) {
					displayDeleteDialog(true);
				} else {
					displayDeleteDialog(false);
				}
			}
		};
			
		hasSeizuresWithTriggerTask = 
				TaskFactory.hasSeizuresWithTrigger(getMainActivity().getModel().editingSeizureTrigger,
						MC.HAS_SEIZURES_FOR_TRIGGER);

		hasSeizuresWithTriggerTask.addListener(MC.HAS_SEIZURES_FOR_TRIGGER,
				hasSeizuresWithTriggerListener);
		ModelFragment.executeAsyncTask(hasSeizuresWithTriggerTask);
	}
	
	protected void displayDeleteDialog(boolean willAlterSeizures) {
		// Dismisses the edit dialog first so only the confirmation stays on screen.
		clearDialog(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.edit_seizure_trigger_delete_dialog_title)
			   .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which) {
		    			confirmDeleteSeizureTrigger();
		    		}
		    	})
		    	 .setNegativeButton(R.string.cancel, null);
		// Without seizures using the trigger, the dialog shows just the title and Delete and
		// Cancel buttons.
		if (willAlterSeizures) {
			builder.setIcon(R.drawable.ic_action_warning_dark)
				   .setMessage(R.string.edit_seizure_trigger_delete_dialog_message);
		}
		builder.show();
	}
	
	protected void confirmDeleteSeizureTrigger() {
		triggersDeletedListener = new EventListener() {
			public void onEvent(Event event) {
				// Cleared because the trigger no longer exists; the reload then refreshes the list
				// and the cached model list.
				getMainActivity().getModel().editingSeizureTrigger = null;
				updateList(); // retrieve the updated list
			}
		};
		ModelFragment model = getMainActivity().getModel();
		deleteTriggerTask = TaskFactory.deleteSeizureTrigger(model.editingSeizureTrigger, true,
				MC.SEIZURE_TRIGGERS_DELETED);
		deleteTriggerTask.addListener(MC.SEIZURE_TRIGGERS_DELETED,
				triggersDeletedListener);
		ModelFragment.executeAsyncTask(deleteTriggerTask);
	}

	@Override
	protected void updateList() {
		// Each call replaces the held task and listener with new ones.
		gotTriggersListener = new GotSeizureTriggersListener();
		getTriggersTask = TaskFactory.getSeizureTriggers(MC.GOT_SEIZURE_TRIGGERS);
		getTriggersTask.addListener(MC.GOT_SEIZURE_TRIGGERS, gotTriggersListener);
		ModelFragment.executeAsyncTask(getTriggersTask);
	}
	
	private void clearDialog(boolean dismiss) {
		if (editDialog != null) {
			if (dismiss) {
				editDialog.dismiss();
			}
			editDialog = null;
			dialogInput = null;
			deleteButton = null;
		}
	}
	
	class DialogSetListener implements DialogInterface.OnClickListener {
		public DialogSetListener() { }

		public void onClick(DialogInterface dialog, int whichButton) {
			if (whichButton == DialogInterface.BUTTON_POSITIVE) {
				// Read before clearDialog runs below, since that nulls dialogInput.
				Editable value = dialogInput.getText();
				ModelFragment model = getMainActivity().getModel();
				model.editingSeizureTrigger.name = value.toString();
				
				triggersUpdatedListener = new SeizureTriggersUpdatedListener();
				updateTriggersTask = TaskFactory.updateAndGetEAVO(model.editingSeizureTrigger, Table.T_SEIZURE_TRIGGER,
												 				  MC.SEIZURE_TRIGGERS_UPDATED, null);
				updateTriggersTask.addListener(MC.SEIZURE_TRIGGERS_UPDATED,
						triggersUpdatedListener);
				ModelFragment.executeAsyncTask(updateTriggersTask);
			}
			// Must come before clearDialog, which nulls dialogInput. false because the dialog
			// closes itself after a button click, so only the references are dropped.
			hideKeyboard(dialogInput);
			clearDialog(false);
		}
	}
	
	class GotSeizureTriggersListener implements EventListener {
		public GotSeizureTriggersListener() { }
		
		public void onEvent(Event event) {
			// Cleared first so onDestroy does not destroy a task that has already finished.
			getTriggersTask = null;
			gotTriggersListener = null;
			EAVODataEvent sde = (EAVODataEvent)event;
			eavos = sde.data;
			// The model cache is updated after the adapter, so the next edit dialog finds the
			// default among the freshly loaded triggers.
			updateAdapter(false);
			ModelFragment model = getMainActivity().getModel();
			model.currentSeizureTriggers = eavos;
		}
	}
	
	class SeizureTriggerTappedListener implements AdapterView.OnItemClickListener {
		public SeizureTriggerTappedListener() { }

		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Looks the trigger up in the adapter by the tapped position.
			SeizureTrigger trigger = (SeizureTrigger)eavosAdapter.getByPosition(position);
			ModelFragment model = getMainActivity().getModel();
			model.editingSeizureTrigger = trigger;
			displayEditDialog(false);
		}
	}
	
	class SeizureTriggersUpdatedListener implements EventListener {
		public void onEvent(Event event) {
			// Drops the finished task, then reloads the list so the new or renamed trigger
			// appears.
			updateTriggersTask = null;
			triggersUpdatedListener = null;
			updateList();
		}
	}
}
