/*
 * Compound picker that inflates a title, a Spinner and a hint TextView into this layout. The hint
 * label mirrors the spinner's prompt, and refreshSpinnerPromptAfterSelection shows it while no
 * real item is selected and hides it otherwise. setEAVOItems and setStringItems build an adapter,
 * a prompt variant or a plain ArrayAdapter, and select the matching item through setSelection so
 * the hint stays in step.
 */
package uk.org.branevan.epilepsyaction.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.adapters.PromptArrayAdapter;
import uk.org.branevan.epilepsyaction.adapters.PromptEAVOArrayAdapter;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.Empty;

public class TitleSpinner  extends LinearLayout {

	public Spinner spinnerview;
	public TextView titleview;
	public TextView hintview;
	
	public TitleSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, attrs);
	}
	
	public TitleSpinner(Context context) {
		super(context);
		inflate(context, null);
	}
	
	/**
	 * Records the choice from the last setEAVOItems or setStringItems call; null until one of them
	 * runs.
	 */
	public Boolean usePrompt;
	
	private void inflate(Context context, AttributeSet attrs) {
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(infService);
		li.inflate(R.layout.components_title_spinner, this, true);
		
		titleview = (TextView) findViewById(R.id.comps_title_spinner_title);
		spinnerview = (Spinner) findViewById(R.id.comps_title_spinner_input);
		hintview = (TextView) findViewById(R.id.comps_title_spinner_hint);
		
		if (attrs != null) {
			
	        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TitleSpinner);
	        int count = attributes.getIndexCount();
	        for (int i = 0; i < count; i++) {
	            int attr = attributes.getIndex(i);
	            switch (attr) {
	            case R.styleable.TitleSpinner_title:
	            	String title = attributes.getString(attr);
	            	titleview.setText(title);
	            	break;
	            case R.styleable.TitleSpinner_hint:
	            	String hint = attributes.getString(attr);
	            	// One attribute sets both the spinner's own prompt and the visible hint label.
	            	spinnerview.setPrompt(hint);
	            	hintview.setText(hint);
	            	break;
	            }
	        }
	        attributes.recycle();
		}
	}
	
	public CharSequence getTitle() {
		return titleview.getText();
	}
	public void setTitle(CharSequence value) {
		titleview.setText(value);
	}
	
	public CharSequence getPrompt() {
		return spinnerview.getPrompt();
	}
	
	public boolean isEnabled() {
		return spinnerview.isEnabled();
	}
	public void setEnabled(boolean value) {
		spinnerview.setEnabled(value);
		spinnerview.setFocusable(value);
		spinnerview.setClickable(value);
		
		// Disabling takes the hint out of the layout (GONE); enabling shows it again whatever is
		// selected, until the next setSelection refreshes it.
		if (value) {
			hintview.setVisibility(View.VISIBLE);
		}
		else {
			hintview.setVisibility(View.GONE);
		}
	}
	
	public void setPrompt(CharSequence value) {
		spinnerview.setPrompt(value);
		hintview.setText(value);
	}
	
	public void setSelection(int position) {
		spinnerview.setSelection(position);
		// Hint visibility is recomputed after every selection made here; setAdapter and direct use
		// of spinnerview skip this.
		refreshSpinnerPromptAfterSelection();
	}
	public void setEAVOItems(ArrayList<EAVO> items, EAVO selected, int layoutResourceId, Boolean usePrompt) {
		this.usePrompt = usePrompt;
		ArrayAdapter<EAVO> adapter;
		// usePrompt is unboxed here, so it must not be null.
		if (usePrompt) {
			adapter = new PromptEAVOArrayAdapter(getContext(), R.layout.default_spinner_item, items);
		}
		else {
			adapter = new ArrayAdapter<EAVO>(getContext(), R.layout.default_spinner_item, items);
		}
		spinnerview.setAdapter(adapter);
		// The closed spinner uses default_spinner_item while the open list uses the platform's
		// simple dropdown row.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (selected != null) {
			int size = items.size();
			// The scan starts at index 1, so the first item is never chosen by a match; each match
			// calls setSelection, so with duplicates the last wins, and with none the spinner
			// keeps its default position.
			for (int i=1; i < size; i++) {
				if (items.get(i).equals(selected)) {
					setSelection(i);
				}
			}
		}
	}

	public void setStringItems(String[] items, String selected, Boolean usePrompt) {
		this.usePrompt = usePrompt;
		ArrayAdapter<String> adapter;
		if (usePrompt) {
			adapter = new PromptArrayAdapter(getContext(), R.layout.default_spinner_item, items);
		}
		else {
			adapter = new ArrayAdapter<String>(getContext(), R.layout.default_spinner_item, items);
		}
		spinnerview.setAdapter(adapter);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (selected != null) {
			// Same rule as for EAVO items: index 0 is skipped and the last equal string is
			// selected.
			for (int i=1; i < items.length; i++) {
				if (items[i].equals(selected)) {
					setSelection(i);
				}
			}
		}
	}

	
	public void refreshSpinnerPromptAfterSelection() {
		// With no selection at all the hint is shown.
		if (spinnerview.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
        	hintview.setVisibility(View.VISIBLE);
        }
        else {
	        Object obj = spinnerview.getAdapter().getItem(spinnerview.getSelectedItemPosition());
			// A null item, an Empty placeholder or the empty string counts as no choice, e.g.
			// items {"", "Daily"} show the hint at position 0 and hide it at position 1.
			if (obj == null || obj instanceof Empty || obj.equals("")) {
				hintview.setVisibility(View.VISIBLE);
			}
			else {
				// INVISIBLE rather than GONE keeps the hint's space, so the layout does not shift
				// when a choice is made.
				hintview.setVisibility(View.INVISIBLE);
			}
        }
	}
	
	public SpinnerAdapter getAdapter() {
		return spinnerview.getAdapter();
	}
	
	public void setAdapter(SpinnerAdapter value) {
		spinnerview.setAdapter(value);
	}

	
}
