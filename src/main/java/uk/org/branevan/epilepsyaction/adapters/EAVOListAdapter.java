/*
 * Shows a filterable list of items with optional section headers. The setters store the given list
 * as filtered, the rows shown, and a shallow copy as items, the full set. The filter scans items,
 * replaces filtered with the matches and copies them into ArrayAdapter's own list. getCount,
 * getItem and getView read filtered, so no rows appear until a setter runs. Headers only group
 * correctly when rows of the same section sit next to each other, which the sorting setters
 * arrange through EAVOComparator.
 */
package uk.org.branevan.epilepsyaction.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;

public class EAVOListAdapter extends ArrayAdapter<EAVO> {
	public ArrayList<EAVO> items;
	
	public ArrayList<EAVO> filtered;
	private Filter filter = new EAVOListFilter();
	private int layoutResourceId;
	private boolean sectionsEnabled;
	
	/**
	 * Reads the filtered list, so a position names the row shown there.
	 */
	public EAVO getByPosition(int position) {
		return filtered.get(position);
	}
	
	public EAVOListAdapter(Context context, int layoutResourceId, boolean enableSections) {
		super(context, layoutResourceId);
		setSectionsEnabled(enableSections);
		this.layoutResourceId = layoutResourceId;
	}
	
	@SuppressWarnings("unchecked")
	public void setItems(ArrayList<EAVO> items) {
		// Sorts the caller's list in place, grouping rows by section sortField; that list itself
		// becomes filtered, while items gets a separate list holding the same objects.
		Collections.sort(items, new EAVOComparator());
		this.filtered = items;
		this.items = (ArrayList<EAVO>)items.clone();
	}
	
	@SuppressWarnings("unchecked")
	public void setUnsortedItems(ArrayList<EAVO> items) {
		// The given order is kept, so a section gets a header again wherever its rows are not
		// adjacent.
		this.filtered = items;
		this.items = (ArrayList<EAVO>)items.clone();
	}
	
	@SuppressWarnings("unchecked")
	public void setItems(ArrayList<EAVO> items, Boolean sortDescending) {
		Collections.sort(items, new EAVOComparator(sortDescending));
		this.filtered = items;
		this.items = (ArrayList<EAVO>)items.clone();
	}
	
	@Override
	public int getCount() {

		return filtered == null ? 0 : filtered.size();

	}

	@Override
	public EAVO getItem(int position) {
		return filtered == null ? null : filtered.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(layoutResourceId, null);
		}

		EAVO o = filtered.get(position);
		if (o != null) {
			EAVOListSection ls = o.getListSection();
			TextView tt = (TextView) v.findViewById(R.id.text1);
			TextView bt = (TextView) v.findViewById(R.id.text2);
			TextView et = (EditText) v.findViewById(R.id.editText1);

			if (tt != null) tt.setText(o.getDisplayName());
			if (bt != null) {
				String date = o.getSubtitle();
				bt.setText(date);
			}
			if (et != null) {
				et.setText(o.getDisplayName());
				et.setHint(o.getPromptId());
			}
			
			// A header is shown where the section changes from the previous row
			EAVO last = position > 0 ? filtered.get(position - 1) : o;
			EAVOListSection nls = last.getListSection();
			if(isSectionsEnabled()) {
				if(position == 0 || !nls.displayField.equals(ls.displayField)) {
					// Any layout used must contain a header view, since it is looked up on every
					// branch for a non-null item.
					TextView h = (TextView) v.findViewById(R.id.header);
					h.setText(o.getListSection().displayField);
					h.setVisibility(View.VISIBLE);
				} else {
					TextView h = (TextView) v.findViewById(R.id.header);
					h.setVisibility(View.GONE);
				}
				
			} else {
				TextView h = (TextView) v.findViewById(R.id.header);
				h.setVisibility(View.GONE);
			}
		}
		return v;
	}

	/*
	 * We create our filter
	 */
	
	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new EAVOListFilter();
		}
		return filter;
	}
	
	public boolean isSectionsEnabled() {
		return sectionsEnabled;
	}
	
	public void setSectionsEnabled(boolean enableSections) {
		sectionsEnabled = enableSections;
		// Redraws so headers appear or disappear at once.
		notifyDataSetChanged();
	}
	
	
	private class EAVOListFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Runs on a worker thread. Matching is a case-insensitive substring test on the
			// display name in the default locale. A null constraint restores the full list.
			if (constraint != null) constraint = constraint.toString().toLowerCase(Locale.getDefault());
			FilterResults result = new FilterResults();
			if(constraint != null && constraint.toString().length() > 0)  {
				ArrayList<EAVO> filt = new ArrayList<EAVO>();
				ArrayList<EAVO> lItems = new ArrayList<EAVO>();
	
				synchronized (this) {
					// The full list is copied under the filter's own lock and then scanned outside
					// it.
					lItems.addAll(items);
				}
				
				int l = lItems.size();
				for(int i=0; i < l; i++) {
					EAVO m = lItems.get(i);
					// Both sides are lowercased, so the typed text "Ton" matches a name such as
					// "Tonic".
					if(m.getDisplayName().toLowerCase(Locale.getDefault()).contains(constraint)) {
						filt.add(m);
					}
				}
				result.count = filt.size();
				result.values = filt;
			} else {
				synchronized(this) {
					// An empty constraint also ends up here, and the full list itself, not a copy,
					// becomes filtered.
					result.values = items;
					result.count = items.size();
				}
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread; ArrayAdapter's own list is then refilled to mirror filtered,
			// which stays null while no items are set.
			filtered = (ArrayList<EAVO>)results.values;
			notifyDataSetChanged();
			// Rebuilds the base list so that ArrayAdapter methods working on their own list, such
			// as getPosition, see the same rows as filtered.
			clear();
			int l = filtered == null ? 0 : filtered.size();
			for(int i = 0; i < l; i++) {
				add(filtered.get(i));
			}
			notifyDataSetInvalidated();
		}
	}
 
}
