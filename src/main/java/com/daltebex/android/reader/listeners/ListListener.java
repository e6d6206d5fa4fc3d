package com.daltebex.android.reader.listeners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.vo.News;

/**
 * List listener.
 * Implements OnItemClickListener interface.
 * 
 *
 */
public class ListListener implements AdapterView.OnItemClickListener {
	
	/** news feed items */
	ArrayList<News> listItems;
	
	/** activity context */
	Activity activity = null;

	/**
	 * Class constructor.
	 * 
	 * @param aListItems news feed items
	 * @param anActivity activity context
	 */
	public ListListener(final ArrayList<News> aListItems,final Activity anActivity) {
		// set list items
		listItems = aListItems;
		// set context
		activity = anActivity;
	}
	
	 /**
	  * List item click listener.
	  * 
	  *@param parent AdapterView<?>
	  * @param view View
	  * @param pos int
	  * @param id long 
	  */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// build intent to show the item details 
		Intent i = new Intent(Intent.ACTION_VIEW);
		// set requested item data
		i.setData(Uri.parse(listItems.get(pos).url));
		// check if intent is available
		if(ModelFragment.isIntentAvailable(parent.getContext(), i, R.string.intent_read_rss_fail_title, R.string.intent_browser_fail_message)) {
			// start activity
			activity.startActivity(i);
		}
	}

}
