/*
 * Shows the list of seizure types and is the entry point for viewing or adding one. updateList
 * starts an async task whose result event puts the list into the adapter and also stores it on the
 * shared model. Tapping an item puts that type in model.currentSeizureType, and the add menu item
 * puts a new empty type in model.editingSeizureType; each then dispatches a display event for the
 * next screen. The task and its listener share a lifetime: both are set by updateList and cleared
 * when the result arrives or the fragment is destroyed.
 */
package uk.org.branevan.epilepsyaction.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.telrolor.dispatcher.events.Event;
import com.telrolor.dispatcher.events.EventListener;

import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.components.SearchableListFragment;
import uk.org.branevan.epilepsyaction.events.EAVODataEvent;
import uk.org.branevan.epilepsyaction.events.FragmentDisplayEvent;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.constants.MC;
import uk.org.branevan.epilepsyaction.model.tasks.GetEAVOTask;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.vo.SeizureType;

public class SeizureTypesListFragment extends SearchableListFragment {
	
	/**
	 * Non-null only while a load started by updateList has not yet reported its result.
	 */
	private GetEAVOTask getTypesTask;
	private SeizureTypesUpdatedListener seizureTypesListener;
	
	public static SeizureTypesListFragment newInstance(){
		SeizureTypesListFragment frag = new SeizureTypesListFragment();
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = super.onCreateView(inflater, container, savedInstanceState);
		// listView is used only after super.onCreateView, which builds the list this listener is
		// attached to.
		listView.setOnItemClickListener(new SeizureTypeTappedListener());
		setHasOptionsMenu(true);
		return result;
	}
	
	@Override
	public int getListItemLayoutId(){
		return R.layout.searchable_list_item;
	}
	
	@Override
	public void onDestroy() {
		// Once the result listener has run, both fields are already null and nothing is destroyed
		// here.
		if (getTypesTask != null){
			getTypesTask.destroy();
			getTypesTask = null;
			seizureTypesListener = null;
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
		switch (item.getItemId()){
		case R.id.menu_add:
			addSeizureType();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void addSeizureType(){
		// A new type starts with an empty name and is only stored on the model, not saved, before
		// the edit screen opens.
		SeizureType type = new SeizureType("");
		EditSeizureTypeFragment.moveNewLinks(getMainActivity().getModel(), -1);
		getMainActivity().getModel().editingSeizureType = type;
		dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, "EditSeizureType", R.string.edit_seizure_type, true));
	}
	
	@Override
	protected void updateList(){
		// Each call creates a fresh listener and task and overwrites the fields.
		seizureTypesListener = new SeizureTypesUpdatedListener();
		getTypesTask = TaskFactory.getSeizureTypes(MC.GOT_SEIZURE_TYPES);
		// The listener is registered before the task is executed so the result event has somewhere
		// to go.
		getTypesTask.addListener(MC.GOT_SEIZURE_TYPES, seizureTypesListener);
		ModelFragment.executeAsyncTask(getTypesTask);
	}
	
	class SeizureTypesUpdatedListener implements EventListener {

		@Override
		public void onEvent(Event event) {
			// Clearing these first means a later onDestroy finds no task to destroy.
			getTypesTask = null;
			seizureTypesListener = null;
			// The cast assumes the task reports an EAVODataEvent.
			EAVODataEvent sde = (EAVODataEvent)event;
			eavos = sde.data;
			updateAdapter(false);
			ModelFragment model = getMainActivity().getModel();
			model.currentSeizureTypes = eavos;
		}
		
	}
	
	class SeizureTypeTappedListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent,	View v, int position, long id) {
			// The item comes from the adapter at the tapped position and is cast to SeizureType
			// for the viewing screen.
			SeizureType type = (SeizureType) eavosAdapter.getByPosition(position);
			getMainActivity().getModel().currentSeizureType = type;
			dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, "ViewSeizureType", R.string.seizure_type, true));
		}
		
	}

}
