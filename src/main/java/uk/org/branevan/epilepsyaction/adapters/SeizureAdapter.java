/*
 * Shows seizure records as rows with the type name over the formatted date. A row is inflated only
 * when none is recycled, and its two text views are kept in a SeizureHolder tag so reused rows
 * skip the lookups.
 */
package uk.org.branevan.epilepsyaction.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.Seizure;
import uk.org.branevan.epilepsyaction.utils.DateUtils;

public class SeizureAdapter extends ArrayAdapter<EAVO> {
	private int mLayoutResourceId;
	/**
	 * Used only to inflate new rows; destroy clears it, after which only recycled rows can be
	 * bound.
	 */
	private Context mContext;
	
	public SeizureAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
		mContext = context;
		mLayoutResourceId = layoutResourceId;
	}
	
	public SeizureAdapter(Context context, int layoutResourceId, ArrayList<EAVO> seizures) {
		super(context, layoutResourceId, seizures);
		mContext = context;
		mLayoutResourceId = layoutResourceId;
	}
	
	public void destroy() {
		mContext = null;
	}
	
	static class SeizureHolder {
		TextView titleView;
		TextView descView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		SeizureHolder holder;
		
		if(convertView == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = vi.inflate(mLayoutResourceId, null);
            holder = new SeizureHolder();
            holder.titleView = (TextView)row.findViewById(R.id.text1);
            holder.descView = (TextView)row.findViewById(R.id.text2);
            row.setTag(holder);
		} else {
			holder = (SeizureHolder)row.getTag();
		}
		
		// Items are typed as EAVO but each one is cast to Seizure, so every item added must be a
		// Seizure. Its date is formatted through DateUtils and its type's name fills the title.
		Seizure seizure = (Seizure)getItem(position);
		
		String date = DateUtils.getFormattedDate(seizure.date);
		holder.titleView.setText(seizure.type.name);
		holder.descView.setText(date);
		
		return row;
	}

}
