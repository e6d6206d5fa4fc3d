/*
 * Lists all recorded seizures, using the search and list handling of its base class. updateList
 * starts a background fetch; UpdatedListener stores the result in eavos and refreshes the adapter.
 * Tapping a row puts that seizure on the model as currentSeizure and asks for the ViewSeizure
 * screen. The menu opens the record form or switches to the calendar.
 */
package uk.org.branevan.epilepsyaction.diary;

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
import uk.org.branevan.epilepsyaction.model.vo.Seizure;

public class SeizureListFragment extends SearchableListFragment {
	private GetEAVOTask getSeizuresTask;
	private UpdatedListener updatedListener;
	
	public static SeizureListFragment newInstance() {
		SeizureListFragment frag = new SeizureListFragment();
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = super.onCreateView(inflater, container, savedInstanceState);
		
		// listView comes from the base class, so it exists only after super.onCreateView has run.
		listView.setOnItemClickListener(new OnTappedListener());
		
		setHasOptionsMenu(true);
		
		return result;
	}
	
	@Override
	public void onDestroy() {
		// Relies on updateList having created the task and listener before the fragment is
		// destroyed. Removing the listener keeps a late result from reaching this fragment.
		getSeizuresTask.destroy();
		getSeizuresTask.removeListener(MC.GOT_SEIZURES, updatedListener);
		getSeizuresTask = null;
		
		super.onDestroy();		
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.add_calendar, menu);     

	    super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.menu_add:
				addSeizure();
				break;
			case R.id.menu_calendar:
				displayCalendar();
				break;
		}
		
		// Whichever item was chosen, the result comes from the base class.
		return super.onOptionsItemSelected(item);
	}

	private void addSeizure() {
		dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, 
				"RecordSeizure", R.string.record_seizure, true));
	}
	
	private void displayCalendar() {
		dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, 
				"Calendar", R.string.diary, true));
	}

	@Override
	public int getListItemLayoutId() {
		return R.layout.searchable_list_item;
	}
	
	@Override
	protected void updateList() {
		// Each call makes a new task and listener and overwrites the fields, so onDestroy cleans
		// up only the most recent fetch.
		getSeizuresTask = TaskFactory.getSeizures(MC.GOT_SEIZURES);
		updatedListener = new UpdatedListener();
		getSeizuresTask.addListener(MC.GOT_SEIZURES, updatedListener);
		
		ModelFragment.executeAsyncTask(getSeizuresTask);
	}

	class OnTappedListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Looks the row up through the adapter by position; the row is expected to hold a
			// Seizure.
			Seizure seizure = (Seizure)eavosAdapter.getByPosition(position);
			// ViewSeizureFragment reads currentSeizure from the model, so it is stored before the
			// display event.
			getMainActivity().getModel().currentSeizure = seizure;
			
			dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, 
					"ViewSeizure", R.string.seizure_details, true));
		}
	}

	class UpdatedListener implements EventListener {
		@Override
		public void onEvent(Event event) {
			EAVODataEvent sde = (EAVODataEvent)event;
			eavos = sde.data;
			
			// The list shows the new data only after eavos has been replaced.
			updateAdapter(true);
		}
	}
	
}
