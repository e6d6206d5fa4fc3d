/*
 * Shows each item as a row with its display name and a checkbox, ticked when the item equals a
 * member of the list given to setChecked. One click listener serves every box. It finds the row's
 * item through itemMap, which getView updates whenever a recycled box is bound, then toggles that
 * item in the same list and redraws. setChecked must be called before any click, because the
 * listener uses the list without a null check.
 */
package uk.org.branevan.epilepsyaction.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;

public class CheckBoxAdapter extends ArrayAdapter<EAVO> {
	private int mLayoutResourceId;
	private CheckChangeListener mCheckListener;
	private ArrayList<EAVO> mChecked;
	/**
	 * Keyed by box view, so a recycled box is remapped to the row it now shows and the map holds
	 * one entry per box.
	 */
	private HashMap<CheckBox, EAVO> itemMap;
	public Boolean allowMultipleSelection;
	
	public CheckBoxAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
		init(layoutResourceId);
	}
	
	public CheckBoxAdapter(Context context, int resource, int layoutResourceId) {
		super(context, resource, layoutResourceId);
		init(layoutResourceId);
	}
	
	public CheckBoxAdapter(Context context, int layoutResourceId, ArrayList<EAVO> objects) {
		super(context, layoutResourceId, objects);
		init(layoutResourceId);
	}
	
	public CheckBoxAdapter(Context context, int resource, int layoutResourceId, ArrayList<EAVO> objects) {
		super(context, resource, layoutResourceId, objects);
		init(layoutResourceId);
	}
	
	public void destroy() {
		itemMap.clear();
		mCheckListener = null;
	}
	
	private void init(int layoutResourceId) {
		mLayoutResourceId = layoutResourceId;
		mCheckListener = new CheckChangeListener();
		allowMultipleSelection = false;
		itemMap = new HashMap<CheckBox, EAVO>();
	}
	
	public ArrayList<EAVO> getChecked() {
		return mChecked;
	}
	
	/**
	 * The list is stored, not copied, so clicks change the caller's own list.
	 */
	public void setChecked(ArrayList<EAVO> checked) {
		mChecked = checked;
	}
	
	static class CheckBoxDataHolder {
		TextView textview;
		CheckBox checkbox;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		CheckBoxDataHolder holder;
		if(convertView == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = vi.inflate(mLayoutResourceId, null);
			holder = new CheckBoxDataHolder();
			holder.textview = (TextView)row.findViewById(R.id.comps_right_checkbox_textview);
			holder.checkbox = (CheckBox)row.findViewById(R.id.comps_right_checkbox);
			holder.checkbox.setOnClickListener(mCheckListener);
			
			row.setTag(holder);
		} else {
			holder = (CheckBoxDataHolder)row.getTag();
		}
		
		EAVO eavo = getItem(position);
		
		holder.textview.setText(eavo.getDisplayName());
		holder.checkbox.setChecked(isChecked(eavo));
		
		itemMap.put(holder.checkbox, eavo);
		
		return row;
	}
	
	private Boolean isChecked(EAVO eavo) {
		if(mChecked != null) {
			for(EAVO check : mChecked) {
				// Membership uses equals, so an equal but distinct object counts as checked.
				if(eavo.equals(check)) {
					return true;
				}
			}
		}
		return false;
	}
	
	class CheckChangeListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			EAVO item = itemMap.get(v);
			
			// In single-selection mode the list is emptied first, so the clicked item is then
			// always added and ends up as the only checked item.
			if(!allowMultipleSelection) {
				mChecked.clear();
			}
			
			if(mChecked.indexOf(item) == -1) {
				mChecked.add(item);
			} else {
				mChecked.remove(item);
			}
			notifyDataSetChanged();
		}
	}
}
