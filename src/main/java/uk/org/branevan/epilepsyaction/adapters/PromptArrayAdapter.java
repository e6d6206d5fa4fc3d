package uk.org.branevan.epilepsyaction.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * String items for a TitleSpinner that shows its hint. An item equal to "" renders blank, so the
 * hint label reads as the prompt; the plain ArrayAdapter rendering already does this.
 */
public class PromptArrayAdapter extends ArrayAdapter<String> {

	public PromptArrayAdapter(Context context, int resource, String[] objects) {
		super(context, resource, objects);
	}
}
