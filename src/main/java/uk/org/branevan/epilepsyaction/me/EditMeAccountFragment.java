/*
 * Runs the account form that signs up a new user or edits the signed-in one, with every piece of
 * state held in the main activity's ModelFragment. onCreateView points model.editingUser at a
 * fresh User or a clone of currentUser, fills the form from it and from the stored sync settings,
 * and wires a text watcher and a click listener to the fields. Each keystroke runs updateModel,
 * which copies the text fields into the user being edited, while checkbox clicks write their own
 * flags or preferences at once. The save menu item validates and then signs up or saves through
 * Parse in the background. On success, completeSave promotes editingUser to currentUser and leaves
 * the screen.
 */
package uk.org.branevan.epilepsyaction.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.view.MenuItem;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.EAApplication;
import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.components.RightCheckBox;
import uk.org.branevan.epilepsyaction.components.TitleEditText;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.SharedPreferenceHelper;
import uk.org.branevan.epilepsyaction.model.parsers.ParserHelper;
import uk.org.branevan.epilepsyaction.model.vo.EAVOFormValue;
import uk.org.branevan.epilepsyaction.model.vo.User;
import uk.org.branevan.epilepsyaction.shared.EAVOFormFragment;

public class EditMeAccountFragment extends EAVOFormFragment {

	private TitleEditText emailInput;
	private TitleEditText usernameInput;
	private TitleEditText passwordInput;
	private TitleEditText passwordConfirmInput;
	private TitleEditText syncIntervalInput;
	private RightCheckBox dataOptIn;
	private RightCheckBox shareData;
	private RightCheckBox useSyncCheck;
	private Button linkAccountButton;
	private Button syncNowButton;

	/**
	 * One listener serves every checkbox and button; it tells them apart by view id.
	 */
	private OptionsClickedListener optionsListener;

	public static EditMeAccountFragment newInstance() {
		EditMeAccountFragment frag = new EditMeAccountFragment();
		return frag;
	}

	@SuppressLint("InlinedApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutId = R.layout.me_account;
		menuId = R.menu.save;
		ModelFragment model = this.getMainActivity().getModel();
		// A restored form goes on with the user it was editing.
		if (savedInstanceState == null || model.editingUser == null) {
			if (model.currentUser == null) {
				model.editingUser = new User();
			} else {
				// A copy, so edits reach the signed-in user only when a save makes it currentUser.
				model.editingUser = model.currentUser.clone();
			}
		}
		User user = model.editingUser;
		View result = super.onCreateView(inflater, container, savedInstanceState);
		values = new ArrayList<EAVOFormValue>();
		values.add(new EAVOFormValue(R.id.me_account_username_input,
				user.username,
				R.string.me_account_username_choose_hint, true));
		values.add(new EAVOFormValue(R.id.me_account_email_input, user.email,
				R.string.me_account_email_hint, true));
		// The password pair starts empty rather than taking any value from the User, so an
		// existing password is never put back into the fields.
		values.add(new EAVOFormValue(R.id.me_account_password_input,
				null, R.string.me_account_password_choose_hint, true));
		values.add(new EAVOFormValue(R.id.me_account_password_confirm_input,
				null, R.string.me_account_password_confirm_hint, true));
		values.add(new EAVOFormValue(R.id.me_account_data_protection_check,
				user.dataOptIn, R.string.me_account_data_protection_title, true));
		values.add(new EAVOFormValue(R.id.me_account_share_data_check,
				user.shareData, R.string.me_account_share_data_title, true));
		
		// Sync-on is stored as an int, where 1 means on. A missing key reads as 1, so sync counts
		// as on until the user turns it off. A missing interval reads as 12.
		Boolean useSync = SharedPreferenceHelper.getInt(ParserHelper.SYNC_ACTIVE_KEY, 1) == 1;
		int syncInterval = SharedPreferenceHelper.getInt(ParserHelper.SYNC_INTERVAL_KEY, 12);
		
		values.add(new EAVOFormValue(R.id.me_account_use_sync_check, useSync,
				R.string.me_account_use_sync_title, true));
		values.add(new EAVOFormValue(R.id.me_account_sync_time_input, syncInterval,
				R.string.me_account_sync_time_hint, true));
		
		optionsListener = new OptionsClickedListener();
		
		dataOptIn = this
				.initObservedCheckBox(result, R.id.me_account_data_protection_check,
						optionsListener);
		shareData = this.initObservedCheckBox(result, R.id.me_account_share_data_check,
				optionsListener);
		linkAccountButton = this.initButton(result, R.id.me_account_link_button,
				optionsListener);
		useSyncCheck = this
				.initObservedCheckBox(result, R.id.me_account_use_sync_check,
						optionsListener);
		syncNowButton = this.initButton(result, R.id.me_account_sync_now_button, optionsListener);
		// Text fields are found and watched on every creation, a restored one included.
		DetailChangedWatcher detailWatcher = new DetailChangedWatcher();
		usernameInput = this.initWatchedEditTextField(result,
				R.id.me_account_username_input, detailWatcher);
		emailInput = this.initWatchedEditTextField(result,
				R.id.me_account_email_input, detailWatcher);
		passwordInput = this.initWatchedEditTextField(result,
				R.id.me_account_password_input, detailWatcher);
		passwordConfirmInput = this.initWatchedEditTextField(result,
				R.id.me_account_password_confirm_input, detailWatcher);
		syncIntervalInput = this.initWatchedEditTextField(result,
				R.id.me_account_sync_time_input, detailWatcher, InputType.TYPE_CLASS_NUMBER);
		// These run only after every field has been found, because updateVisibility skips all its
		// work while passwordInput is still null.
		this.parseFormValues();
		this.updateVisibility();
		// It stays true until completeSave clears it just before leaving after a successful save.
		this.warnBeforeBack = true;
		return result;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_save:
			this.checkAndSave();
			break;
		default:
			break;
		}
		// Save runs checkAndSave, and the item still falls through to the superclass, whose result
		// is returned for every item.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Check contents of form are valid and save.
	 * 
	 */
	public void checkAndSave() {
		ModelFragment model = this.getMainActivity().getModel();
		// Whether a signed-in user exists decides the flow: without one the form is a sign-up,
		// with one it is an edit.
		Boolean hasCurrent = (model.currentUser != null);
		if (hasCurrent) {
			this.saveAfterChange();
		} else {
			this.saveAfterSignup();
		}
	}

	/**
	 * Check sign-up form contents, save and sign up.
	 * 
	 */
	private void saveAfterSignup() {
		ModelFragment model = this.getMainActivity().getModel();
		ArrayList<Integer> errors = new ArrayList<Integer>();
		// Checks gather every failing field instead of stopping at the first, so one error display
		// lists them all. For example, an empty username together with an empty confirmation adds
		// two ids. The mismatch check runs only when a confirmation was entered.
		if (model.editingUser.username == null
				|| model.editingUser.username.equals("")) {
			errors.add(R.string.me_account_username_choose_hint);
		}
		if (model.editingUser.email == null || model.editingUser.email.equals("")) {
			errors.add(R.string.me_account_email_hint);
		}
		if (model.editingUser.password == null
				|| model.editingUser.password.equals("")) {
			errors.add(R.string.me_account_password_choose_hint);
		}
		if (model.editingUser.passwordConfirm == null
				|| model.editingUser.passwordConfirm.equals("")) {
			errors.add(R.string.me_account_password_confirm_hint);
		} else if (!model.editingUser.password.equals(model.editingUser.passwordConfirm)) {
			errors.add(R.string.me_account_password_mismatch);
		}
		if (errors.size() == 0) {
			// The new ParseUser becomes parseProxy.currentUser before the sign-up result is known,
			// so it is already there when refreshCurrentUser runs on success.
			final ParseUser user = model.editingUser.copyToParse(new ParseUser());
			model.parseProxy.currentUser = user;
			Context ctxt = EAApplication.getContext();
			this.getMainActivity().displayProgressDialog(ctxt.getString(R.string.saving), 
					ctxt.getString(R.string.please_wait));
			user.signUpInBackground(new SignUpCallback() {
				public void done(ParseException e) {
					// Success leaves dismissing the progress dialog to completeSave. Failure
					// dismisses it here. Signing up logs the user in, as a login does.
					if (e == null) {
						getMainActivity().getModel().refreshCurrentUser();
						completeSave();
					} else {
						displayFormError(R.string.me_account_save_error_title,
								e.getMessage());
						getMainActivity().dismissProgressDialog();
						Log.e(getClass().getSimpleName(), "failed to sign up");
					}
				}
			});
		} else {
			// No progress dialog was opened on this path, so only the errors are shown.
			this.displayFormError(R.string.me_account_save_error_title, errors);
		}
	}

	/**
	 * Check form contents and save.
	 * 
	 */
	private void saveAfterChange() {
		ModelFragment model = this.getMainActivity().getModel();
		ArrayList<Integer> errors = new ArrayList<Integer>();
		if (model.editingUser.username == null
				|| model.editingUser.username.equals("")) {
			errors.add(R.string.me_account_username_choose_hint);
		}
		if (model.editingUser.email == null || model.editingUser.email.equals("")) {
			errors.add(R.string.me_account_email_hint);
		}
		if (errors.size() == 0) {
			// The edits are written onto the existing Parse user object, which is then saved in
			// place. No new account is made.
			ParseUser user = model.editingUser.copyToParse(model.parseProxy.currentUser);
			Context ctxt = EAApplication.getContext();
			this.getMainActivity().displayProgressDialog(ctxt.getString(R.string.saving), 
					ctxt.getString(R.string.please_wait));
			user.saveInBackground(new SaveCallback() {
				public void done(ParseException e) {
					if (e == null) {
						completeSave();
					} else {
						displayFormError(R.string.me_account_save_error_title,
								e.getMessage());
						getMainActivity().dismissProgressDialog();
					}
				}
			});
			
		} else {
			this.displayFormError(R.string.me_account_save_error_title, errors);
			this.getMainActivity().dismissProgressDialog();
		}
	}

	/**
	 * Runs only after a successful sign-up or save. The passwords are cleared so that the user
	 * promoted to currentUser carries none.
	 */
	private void completeSave() {
		ModelFragment model = this.getMainActivity().getModel();
		model.editingUser.password = null;
		model.editingUser.passwordConfirm = null;
		model.currentUser = model.editingUser;
		// With editingUser cleared, any later updateModel call writes into currentUser instead.
		model.editingUser = null;
		this.getMainActivity().dismissProgressDialog();
		// Cleared before onBackPressed so that leaving after a save raises no unsaved-changes
		// warning.
		this.warnBeforeBack = false;
		this.getMainActivity().onBackPressed();
	}
	
	/**
	 * Sets the enabled state and visibility of the controls for three cases. With no signed-in
	 * user, the password pair shows and the sync controls are hidden. With a signed-in user who is
	 * editing, the password hints become change and confirm hints and the link button is hidden.
	 * With a signed-in user who is not editing, the password pair is hidden. onCreateView always
	 * sets editingUser before calling this, so editing is true on that path.
	 */
	private void updateVisibility() {
		ModelFragment model = this.getMainActivity().getModel();
		Boolean editing = (model.editingUser != null);
		Boolean hasCurrent = (model.currentUser != null);
		if (this.passwordInput != null) {
			this.usernameInput.setEnabled(editing);
			this.emailInput.setEnabled(editing);
			this.passwordInput.setEnabled(editing);
			this.passwordConfirmInput.setEnabled(editing);
			this.dataOptIn.setEnabled(editing);
			this.shareData.setEnabled(editing);
			this.syncIntervalInput.setEnabled(editing);
			this.useSyncCheck.setEnabled(editing);
			if (!hasCurrent) {
				this.passwordInput.setVisibility(View.VISIBLE);
				this.passwordConfirmInput.setVisibility(View.VISIBLE);
				this.useSyncCheck.setVisibility(View.GONE);
				this.syncIntervalInput.setVisibility(View.GONE);
				this.syncNowButton.setVisibility(View.GONE);
			} else {
				if (editing) {
					this.passwordInput.setVisibility(View.VISIBLE);
					this.passwordInput.setHint(EAApplication.getContext().getString(R.string.me_account_password_change_hint));
					this.passwordConfirmInput.setVisibility(View.VISIBLE);
					this.passwordConfirmInput.setHint(EAApplication.getContext().getString(R.string.me_account_password_confirm_old_hint));
					this.linkAccountButton.setVisibility(View.GONE);
					this.useSyncCheck.setVisibility(View.VISIBLE);
					this.syncIntervalInput.setVisibility(View.VISIBLE);
					this.syncNowButton.setVisibility(View.VISIBLE);
				} else {
					this.passwordInput.setVisibility(View.GONE);
					this.passwordConfirmInput.setVisibility(View.GONE);
					this.linkAccountButton.setVisibility(View.GONE);
					this.useSyncCheck.setVisibility(View.VISIBLE);
					this.syncIntervalInput.setVisibility(View.VISIBLE);
					this.syncNowButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Linking an account runs the same validation and sign-up as saving with no signed-in user.
	 */
	private void linkAccount() {
		this.saveAfterSignup();
	}

	/**
	 * Called on every text change. It writes into editingUser when one is set and otherwise into
	 * currentUser. Each field is checked for null because the watcher can fire before all fields
	 * are assigned.
	 */
	private void updateModel() {
		User user;
		ModelFragment model = this.getMainActivity().getModel();
		if (model.editingUser != null) {
			user = model.editingUser;
		} else {
			user = model.currentUser;
		}
		if (this.emailInput != null) {
			user.email = this.emailInput.getText().toString();
		}
		if (this.usernameInput != null) {
			user.username = this.usernameInput.getText().toString();
		}
		if (this.passwordInput != null) {
			user.password = this.passwordInput.getText().toString();
		}
		if (this.passwordConfirmInput != null) {
			user.passwordConfirm = this.passwordConfirmInput.getText().toString();
		}
		if (this.syncIntervalInput != null) {
			// An empty interval field stores nothing and keeps the previous value. Any value below
			// 1 is raised to 1, so "0" stores 1 and "24" stores 24. The field uses a number input
			// type, so the text is parsed as digits.
			String syncIntervalText = this.syncIntervalInput.getText().toString();
			if (syncIntervalText != null && !syncIntervalText.equals("")) {
				int val = Integer.valueOf(this.syncIntervalInput.getText().toString());
				if (val < 1) { val = 1; }
				SharedPreferenceHelper.storeInt(ParserHelper.SYNC_INTERVAL_KEY, val);
			}
		}
	}

	/**
	 * Only onTextChanged acts; the other two callbacks are required by the interface and do
	 * nothing.
	 */
	class DetailChangedWatcher implements TextWatcher {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			updateModel();
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {
		}

	}
	
	class OptionsClickedListener implements View.OnClickListener {

		/**
		 * Checkbox clicks take effect at once rather than on save. The opt-in flags go into
		 * editingUser, and the sync switch is stored as 1 or 0 straight into shared preferences.
		 */
		public void onClick(View v) {
			ModelFragment model = getMainActivity().getModel();
			switch (v.getId()) {
			case R.id.me_account_data_protection_check:
				model.editingUser.dataOptIn = dataOptIn.isChecked();
				break;
			case R.id.me_account_share_data_check:
				model.editingUser.shareData = shareData.isChecked();
				break;
			case R.id.me_account_link_button:
				linkAccount();
				break;
			case R.id.me_account_use_sync_check:
				SharedPreferenceHelper.storeInt(ParserHelper.SYNC_ACTIVE_KEY, 
						(useSyncCheck.isChecked() ? 1 : 0));
				break;
			case R.id.me_account_sync_now_button:
				// Starts a sync of all data, passing true to syncAll.
				getMainActivity().syncAll(true);
				break;
			}
			
		}
		
	}

}
