/*
 * Shows the home screen: four buttons plus a record-seizure menu item. All four buttons share one
 * listener that switches on the view id. The record and epilepsy buttons dispatch
 * FragmentDisplayEvents, the graphs button starts GraphActivity, and the helpline button opens the
 * dialer. The menu item dispatches the same RecordSeizure event as the record button.
 */
package uk.org.branevan.epilepsyaction.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import uk.org.branevan.epilepsyaction.EAFragment;
import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.events.FragmentDisplayEvent;
import uk.org.branevan.epilepsyaction.model.ModelFragment;

public class MeHomeFragment extends EAFragment {
	public static MeHomeFragment newInstance() {
		MeHomeFragment frag = new MeHomeFragment();
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View result = inflater.inflate(R.layout.me_home, container, false);

		// The title is reset to the app name each time the view is created.
		getActivity().setTitle(R.string.app_name);

		Button_Listener listener = new Button_Listener();

		recordButton = initButton(result, R.id.me_home_record_button, listener);
		epilepsyButton = initButton(result, R.id.me_home_epilepsy_button, listener);
		graphsButton = initButton(result, R.id.me_home_graphs_button, listener);		
		callHelplineButton = initButton(result, R.id.me_home_helpline_button, listener);
		
		// Without this, onCreateOptionsMenu is not called and the record item never appears.
		setHasOptionsMenu(true);
		
		return result;
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.record_seizure, menu);
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_record:
			addSeizure();
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}

	
	private void addSeizure()
	{
		dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, "RecordSeizure", R.string.record_seizure, true));
	}
	
	
	public void displayGraph() {
		Intent intent = new Intent(getActivity(), GraphActivity.class);
		
		startActivity(intent);
	}
	

	/**
	 * A tel: URI, so ACTION_DIAL opens the dialer with the number filled in and no call placed.
	 */
	private static final String helplineNo = "tel:01632960000";
	public void callHelpline() {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		
		intent.setData(Uri.parse(helplineNo));
		// The dialer starts only when a handler exists; otherwise the title and message resources
		// passed here describe the failure.
		if (ModelFragment.isIntentAvailable(getActivity(), intent, R.string.intent_dialer_fail_title, R.string.intent_dialer_fail_message))
			startActivity(intent);
	}
	
	
	public Button recordButton, epilepsyButton, callHelplineButton, graphsButton;

	class Button_Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Views with other ids fall through and are ignored.
			switch (v.getId()) {
			case R.id.me_home_record_button:
				dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, "RecordSeizure", R.string.record_seizure, true));
				break;

			case R.id.me_home_epilepsy_button:
				dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, "MyEpilepsy", R.string.my_epilepsy, true));
				break;
				
			case R.id.me_home_graphs_button:
				displayGraph();
				break;
				
			case R.id.me_home_helpline_button:
				callHelpline();
				break;
				
			}
		}
	}

}
