/*
 * Lists the user's medicines and is the entry point to medicine editing. updateList fetches all
 * medicines with an async task and, on its event, replaces eavos and refreshes the adapter.
 * Tapping a row stores that medicine as model.currentMedicine and dispatches display of
 * "ViewMedicine". The add menu item puts a new medicine with an empty name in
 * model.editingMedicine and shows "EditMedicine". A button opens RemindersListActivity as a
 * separate activity.
 */
package uk.org.branevan.epilepsyaction.medicines;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.telrolor.dispatcher.events.Event;
import com.telrolor.dispatcher.events.EventListener;

import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.RemindersListActivity;
import uk.org.branevan.epilepsyaction.components.SearchableListFragment;
import uk.org.branevan.epilepsyaction.events.EAVODataEvent;
import uk.org.branevan.epilepsyaction.events.FragmentDisplayEvent;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.constants.MC;
import uk.org.branevan.epilepsyaction.model.tasks.GetEAVOTask;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.vo.Medicine;

public class MedicinesFragment extends SearchableListFragment {
		
	private GetEAVOTask getMedicinesTask;
	private EventListener gotListener;
	
	private Button viewRemindersButton;
	
	public static MedicinesFragment newInstance() {
		MedicinesFragment frag = new MedicinesFragment();
		
		return frag;
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Layout for this fragment
		viewId = R.layout.medicines_list;
		
		View result = super.onCreateView(inflater, container, savedInstanceState);
		
		// Rows are mapped back to medicines through the adapter, not the raw eavos list.
		listView.setOnItemClickListener(new OnTappedListener());
		
		// The list is shown flat, without section headers.
		eavosAdapter.setSectionsEnabled(false);
		
		viewRemindersButton = (Button) result.findViewById(R.id.medicines_view_new_reminders_button);
		viewRemindersButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displayReminders();
			}
		});		
		
		// Without this, Android does not call onCreateOptionsMenu for this fragment and the add
		// item never appears.
		setHasOptionsMenu(true);

		return result;
	}
	
	private void displayReminders() {
		// Create and start new Activity
		Intent remindersIntent = new Intent(getMainActivity(), RemindersListActivity.class);
		this.getMainActivity().startActivity(remindersIntent);
	}
	
	
	@Override
	public int getListItemLayoutId() {
		return R.layout.searchable_list_item;
	}
	
	@Override
	public void onDestroy () {
		// A fetch still running is destroyed before the base tears down, so its callback cannot
		// touch a dead fragment.
		if (getMedicinesTask != null) {
			getMedicinesTask.destroy();
			getMedicinesTask = null;
			gotListener = null;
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
				addMedicine();
				break;
		}
				
		return super.onOptionsItemSelected(item);			
	}
	
	private void addMedicine() {
		ModelFragment model = getMainActivity().getModel();
		// Starts with an empty name; the edit form's save refuses an empty name, so the user must
		// type one before saving.
		model.editingMedicine = new Medicine("");
		dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, 
				"EditMedicine", R.string.medicine_details, true));
	}
	
	@Override
	protected void updateList() {
		// Define event listener
		gotListener = new EventListener() {
			public void onEvent(Event e) {
				getMedicinesTask = null;
				gotListener = null;
				
				EAVODataEvent dataEvent = (EAVODataEvent) e;
				eavos = dataEvent.data;				
				updateAdapter(false);
			}
		};

		getMedicinesTask = TaskFactory.getMedicines(MC.GOT_MEDICINES);
		
		getMedicinesTask.addListener(MC.GOT_MEDICINES, gotListener);
		ModelFragment.executeAsyncTask(getMedicinesTask);
	}
	
	class OnTappedListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// getByPosition resolves the tapped row through the adapter, so the position does not
			// have to index eavos directly.
			Medicine medicine = (Medicine) eavosAdapter.getByPosition(position);
			
			getMainActivity().getModel().currentMedicine = medicine;
			dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY,
					"ViewMedicine", R.string.medicine_details, true));
		}	
	}
}
