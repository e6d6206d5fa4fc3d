/*
 * Shows the signed-in user's account details as a read-only form, plus a button to sync now.
 * onCreateView builds one form value per field from model.currentUser and from two stored sync
 * preferences, then hands them to the superclass through parseFormValues. Password fields and the
 * link button are hidden on this screen. The edit menu item dispatches a display event for the
 * account editing screen.
 */
package uk.org.branevan.epilepsyaction.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.events.FragmentDisplayEvent;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.SharedPreferenceHelper;
import uk.org.branevan.epilepsyaction.model.parsers.ParserHelper;
import uk.org.branevan.epilepsyaction.model.vo.EAVOFormValue;
import uk.org.branevan.epilepsyaction.model.vo.User;
import uk.org.branevan.epilepsyaction.shared.EAVOFormFragment;

public class ViewMeAccountFragment extends EAVOFormFragment {
	
	private OptionsClickedListener optionsListener;
	
	public static ViewMeAccountFragment newInstance(){
		ViewMeAccountFragment frag = new ViewMeAccountFragment();
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both fields are set before super.onCreateView so the superclass has them when it builds
		// the view.
		layoutId = R.layout.me_account;
		menuId = R.menu.edit;
		View result = super.onCreateView(inflater, container, savedInstanceState);
		ModelFragment model = getMainActivity().getModel();
		// currentUser must already be set on the model; reading its fields below would throw on
		// null.
		User user = model.currentUser;

		values = new ArrayList<EAVOFormValue>();
		values.add(new EAVOFormValue(R.id.me_account_username_input, user.username, R.string.me_account_username_choose_hint, false));
		values.add(new EAVOFormValue(R.id.me_account_email_input, user.email, R.string.me_account_email_hint, false));
		// Password values are left null, so nothing is filled in for these hidden fields.
		values.add(new EAVOFormValue(R.id.me_account_password_input, null, R.string.me_account_password_choose_hint, false));
		values.add(new EAVOFormValue(R.id.me_account_password_confirm_input, null, R.string.me_account_password_confirm_hint, false));
		values.add(new EAVOFormValue(R.id.me_account_data_protection_check, user.dataOptIn, R.string.me_account_data_protection_title, false));
		values.add(new EAVOFormValue(R.id.me_account_share_data_check, user.shareData, R.string.me_account_share_data_title, false));
		// The flag is stored as an int: with nothing stored the default 1 gives true, and a stored
		// 0 gives false.
		Boolean useSync = SharedPreferenceHelper.getInt(ParserHelper.SYNC_ACTIVE_KEY, 1) == 1;
		// With no stored value the interval defaults to 12.
		int syncInterval = SharedPreferenceHelper.getInt(ParserHelper.SYNC_INTERVAL_KEY, 12);
		values.add(new EAVOFormValue(R.id.me_account_use_sync_check, useSync, R.string.me_account_use_sync_title, false));
		values.add(new EAVOFormValue(R.id.me_account_sync_time_input, Integer.valueOf(syncInterval), R.string.me_account_sync_time_hint, false));
		// Runs only after the list of values is complete, so every field is filled from it.
		parseFormValues();
		
		// These inputs are still given values above but are hidden in this view-only layout.
		result.findViewById(R.id.me_account_password_input).setVisibility(View.GONE);
		result.findViewById(R.id.me_account_password_confirm_input).setVisibility(View.GONE);
		result.findViewById(R.id.me_account_link_button).setVisibility(View.GONE);
		
		optionsListener = new OptionsClickedListener();
		// Only the sync-now button is wired to the listener; its switch handles that one id.
		initButton(result, R.id.me_account_sync_now_button, optionsListener);
		
		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.menu_edit:
			editAccount();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void editAccount(){
		dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, "EditMeAccount", R.string.me_account, true));
	}
	
	class OptionsClickedListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id){
			case R.id.me_account_sync_now_button:
				getMainActivity().syncAll(true);
				break;
			}
		}
		
	}

}
