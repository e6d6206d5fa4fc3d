/*
 * Fragment that builds a search box over a list, fills the list from the eavos field through an
 * EAVOListAdapter, and narrows the shown rows as the user types. Subclasses supply data by
 * overriding updateList, which onCreateView calls once the adapter is attached; updateAdapter then
 * copies eavos into the adapter. Subclasses can change the page layout through viewId and the row
 * layout through getListItemLayoutId.
 */
package uk.org.branevan.epilepsyaction.components;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.EAFragment;
import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.adapters.EAVOListAdapter;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;

public class SearchableListFragment extends EAFragment {
	
	public AutoCompleteTextView searchBox;
	public ListView listView;
	protected ArrayList<EAVO> eavos;
	protected EAVOListAdapter eavosAdapter;
	
	/**
	 * Values below 1 mean not set and fall back to the default layout in onCreateView; a subclass
	 * must assign it before the view is created.
	 */
	protected int viewId = -1;
	
	public int getListItemLayoutId() {
		return R.layout.searchable_list_item_subtitle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if (viewId < 1) {
			viewId = R.layout.searchable_list;
		}
		
		View result = inflater.inflate(viewId, container, false);
		
		searchBox = (AutoCompleteTextView) result.findViewById(R.id.search_box);
		searchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchBox.setOnKeyListener(new View.OnKeyListener() {
		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // Enter is consumed on both key-down and key-up, so it never reaches the field;
		        // the only effect is the inherited hideKeyboard call.
		        if (keyCode == KeyEvent.KEYCODE_ENTER) {
		            hideKeyboard(searchBox);
		            return true;
		        }
		        return false;
		    }
		});
		
		// The filter watcher is attached on every creation of the view, also when it is rebuilt
		// from saved state.
		searchBox.addTextChangedListener(new SearchChangeListener());
		
		listView = (ListView) result.findViewById(R.id.searchable_list);
		// A new adapter is made on every view creation, so any earlier adapter and its filter
		// state are dropped.
		eavosAdapter = new EAVOListAdapter(this.getActivity(), getListItemLayoutId(), true);
		listView.setAdapter(eavosAdapter);
		
		setHasOptionsMenu(true);
		
		// Runs after the adapter is attached, so an override can call updateAdapter straight away.
		updateList();
		
		return result;
	}
	
	protected void updateList() {
		// The base version always throws, so every subclass must override it or onCreateView
		// fails.
		throw new RuntimeException("You must override this method");
	}
	
	protected void updateAdapter(Boolean sortDescending) {
		// Clearing first means a null eavos leaves an empty list rather than the previous rows.
		eavosAdapter.clear();
		if (eavos != null) {
			eavosAdapter.setItems(eavos, sortDescending);
		}
		eavosAdapter.notifyDataSetChanged();
	}
	
	class SearchChangeListener implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence cs, int start, int before, int count) {
			// Each edit reruns the adapter's filter with the whole current text, e.g. typing "ab"
			// filters on "a" and then on "ab".
			eavosAdapter.getFilter().filter(cs);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}	
		
	}

}
