package uk.org.branevan.epilepsyaction.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.vo.EAVO;

/**
 * EAVO items for a TitleSpinner that shows its hint. Items render by getDisplayName; the Empty
 * placeholder has no name and renders blank, so the hint label reads as the prompt. Both layouts
 * must have a TextView root.
 */
public class PromptEAVOArrayAdapter extends ArrayAdapter<EAVO> {

	public PromptEAVOArrayAdapter(Context context, int resource, ArrayList<EAVO> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setText(super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return setText(super.getDropDownView(position, convertView, parent), position);
	}

	private View setText(View view, int position) {
		String text = getItem(position).getDisplayName();
		((TextView)view).setText(text == null ? "" : text);
		return view;
	}
}
