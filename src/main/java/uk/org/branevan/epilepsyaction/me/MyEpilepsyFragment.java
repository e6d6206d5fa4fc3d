/*
 * Shows and edits the user's epilepsy record as a form: free-text fields for emergency, type and
 * what-to-do, plus consultant, nurse and GP entries linked to device contacts. The record object
 * comes from the shared model in onCreateView, and text watchers write each edit straight into it.
 * Contact taps build a contacts intent in pickContact and record which field started it in
 * model.workingContactId, so that assignPickValues can route the returned cursor rows to that
 * field. The what-to-do section is shown or hidden through model.whatToDoVisibility, which also
 * decides whether the menu offers Save or Edit. Hiding the section, or checkAndSave, writes the
 * whole record back with an async update task.
 */
package uk.org.branevan.epilepsyaction.me;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.components.TitleEditText;
import uk.org.branevan.epilepsyaction.events.FragmentDisplayEvent;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.constants.MC;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.tasks.UpdateEAVOTask;
import uk.org.branevan.epilepsyaction.model.vo.EAVOFormValue;
import uk.org.branevan.epilepsyaction.model.vo.MyEpilepsy;
import uk.org.branevan.epilepsyaction.shared.EAVOFormFragment;

/**
 * A form screen, to request user input as EAVOs.
 */
public class MyEpilepsyFragment extends EAVOFormFragment {
	public static final String INTENT_KEY_FINISH_ACTIVITY_ON_SAVE_COMPLETED = "finishActivityOnSaveCompleted";
	/**
	 * Same object as model.myEpilepsy, so watcher edits and picked contacts are what saveWhatToDo
	 * later writes back.
	 */
	private MyEpilepsy myEpilepsy;

	private TitleEditText consultantText;
	private TitleEditText nurseText;
	private TitleEditText gpText;

	private ButtonListener buttonListener;
	private EditButtonListener editButtonListener;
	private ContactListener contactListener;
	
	private EmergencyWatcher emergencyWatcher;
	private TypeWatcher typeWatcher;
	private WhatToDoWatcher whatToDoWatcher;

	private View whatToDoLayout;
	
	/**
	 * Kept from onPrepareOptionsMenu so toggleWhatToDo can flip the Save and Edit items outside
	 * the menu callbacks.
	 */
	private Menu menu;

	
	public static MyEpilepsyFragment newInstance() {
		MyEpilepsyFragment frag = new MyEpilepsyFragment();
	
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ModelFragment model = getMainActivity().getModel();
		this.myEpilepsy = model.myEpilepsy;
		
		// Assigned before super.onCreateView runs, so both are set for whatever the superclass
		// does with them during that call.
		layoutId = R.layout.me_my_epilepsy;
		menuId = R.menu.save_edit;
		View result = super.onCreateView(inflater, container, savedInstanceState);
		
		buttonListener = new ButtonListener();
		contactListener = new ContactListener();
		editButtonListener = new EditButtonListener();
		
		// Rebuilt on each creation; the three contact entries start with a null value and are
		// filled by name later through assignGetValues or assignPickValues.
		values = new ArrayList<EAVOFormValue>();
		values.add(new EAVOFormValue(R.id.me_my_epilepsy_what_to_do, myEpilepsy.whatToDo, R.string.me_my_epilepsy_what_to_do_hint, true));
		values.add(new EAVOFormValue(R.id.me_my_epilepsy_consultant, null, R.string.enter_contact_details, true));
		values.add(new EAVOFormValue(R.id.me_my_epilepsy_gp, null, R.string.enter_contact_details, true));
		values.add(new EAVOFormValue(R.id.me_my_epilepsy_nurse, null, R.string.enter_contact_details, true));
		values.add(new EAVOFormValue(R.id.me_my_epilepsy_emergency, myEpilepsy.emergency, R.string.me_my_epilepsy_emergency_hint, true));
		values.add(new EAVOFormValue(R.id.me_my_epilepsy_type, myEpilepsy.type, R.string.me_my_epilepsy_type_hint, true));
		
		consultantText = initObservedTitleEditTextField(result, R.id.me_my_epilepsy_consultant, contactListener);
		nurseText = initObservedTitleEditTextField(result, R.id.me_my_epilepsy_nurse, contactListener);
		gpText = initObservedTitleEditTextField(result, R.id.me_my_epilepsy_gp, contactListener);

		initImageButton(result, R.id.me_my_epilepsy_edit_consultant_button, editButtonListener);
		initImageButton(result, R.id.me_my_epilepsy_edit_gp_button, editButtonListener);
		initImageButton(result, R.id.me_my_epilepsy_edit_nurse_button, editButtonListener);

		whatToDoLayout = result.findViewById(R.id.me_my_epilepsy_what_to_do_layout);
		// Restores the section's shown or hidden state from the model, so it survives the view
		// being rebuilt.
		whatToDoLayout.setVisibility(model.whatToDoVisibility);
		
		initButton(result, R.id.me_my_epilepsy_what_to_do_button, buttonListener);
		initButton(result, R.id.me_my_epilepsy_about_me_button, buttonListener);
		initButton(result, R.id.me_my_epilepsy_settings_button, buttonListener);
		
		// Watchers are attached on every creation, so typing on a recreated view reaches
		// myEpilepsy too.
		emergencyWatcher = new EmergencyWatcher();
		typeWatcher = new TypeWatcher();
		whatToDoWatcher = new WhatToDoWatcher();

		initWatchedEditTextField(result, R.id.me_my_epilepsy_emergency, emergencyWatcher);
		initWatchedEditTextField(result, R.id.me_my_epilepsy_type, typeWatcher);
		initWatchedEditTextField(result, R.id.me_my_epilepsy_what_to_do, whatToDoWatcher);
		
		getMainActivity().initLoaders();
		
		parseFormValues();

		return result;
	}

	
	/**
	 * contactId is the view id of the form field being edited, not a contact row; currentId is the
	 * linked contact's row id, or -1 to open an insert-or-edit screen instead of viewing an
	 * existing contact.
	 */
	public void pickContact(int contactId, int currentId) {
		ModelFragment model = getMainActivity().getModel();
		// Read back in assignPickValues to decide which field receives the chosen contact, so it
		// must be set before the activity is started.
		model.workingContactId = contactId;
		
		Intent i;
		
		if (currentId == -1) {
    		i = new Intent(Intent.ACTION_INSERT_OR_EDIT); // create a new contact if nothing currently chosen
    		i.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
    		i.putExtra(ContactsContract.Intents.Insert.NAME, "");
    	} else {
    		i = new Intent(Intent.ACTION_VIEW); // view the contact if there's been a contact chosen
    		i.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
    		// For example, currentId 42 yields the Contacts content URI with "/42" appended.
    		Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(currentId));
    		i.setData(uri);
    	}
		
		i.putExtra(INTENT_KEY_FINISH_ACTIVITY_ON_SAVE_COMPLETED, true);

		// The intent is only started when ModelFragment.isIntentAvailable returns true; the two
		// string ids are the title and message it is given for the unavailable case.
		if (ModelFragment.isIntentAvailable(getActivity(), i, R.string.intent_choose_contact_fail_title, R.string.intent_choose_contact_fail_message)) {
    		getMainActivity().startActivityForResult(i, MainActivity.PICK_CONTACT);
    	}
	}
	
	@Override 
	public void onPrepareOptionsMenu(Menu menu) {
		this.menu = menu;
		
		ModelFragment model = getMainActivity().getModel();
		// While the section is hidden, leaving the screen needs no warning.
		if (model.whatToDoVisibility == View.GONE) {
			// Exactly one of Save and Edit is hidden here, matching the state toggleWhatToDo later
			// flips.
			menu.findItem(R.id.menu_save).setVisible(false);
			warnBeforeBack = false;
		} else {
			menu.findItem(R.id.menu_edit).setVisible(false);
			warnBeforeBack = true;
		}
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Edit and Save both toggle; Save arrives while the section is visible, so its toggle
		// hides it and saves.
		case R.id.menu_edit:
			toggleWhatToDo();
			break;
		case R.id.menu_save:
			toggleWhatToDo();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void checkAndSave() {
		// Saves regardless of whether the section is currently shown, then leaves the screen.
		saveWhatToDo();
		getMainActivity().onBackPressed();
	}
	
	private void toggleWhatToDo() {
		ModelFragment model = getMainActivity().getModel();
		// isVisible is the state before the toggle. Visible goes to GONE with Edit shown, no back
		// warning, and a save; GONE goes to VISIBLE with Save shown and the warning on, without
		// saving.
		Boolean isVisible = (model.whatToDoVisibility == View.VISIBLE);
		model.whatToDoVisibility = isVisible ? View.GONE : View.VISIBLE;
		
		whatToDoLayout.setVisibility(model.whatToDoVisibility);
		menu.findItem(R.id.menu_save).setVisible(!isVisible);
		menu.findItem(R.id.menu_edit).setVisible(isVisible);
		
		warnBeforeBack = !isVisible;
		
		if (isVisible) {
			saveWhatToDo();
		}
	}
	
	
	private void saveWhatToDo() {
		ModelFragment model = getMainActivity().getModel();
		// Writes the whole record, not only what-to-do, to the my-epilepsy table; no listener is
		// attached here to the MC.MY_EPILEPSY_UPDATED notice.
		UpdateEAVOTask updateMyEpilepsy = TaskFactory.updateAndGetEAVO(model.myEpilepsy, Table.T_MY_EPILEPSY,
																	   MC.MY_EPILEPSY_UPDATED, null);
		ModelFragment.executeAsyncTask(updateMyEpilepsy);
		warnBeforeBack = false;
	}

	
	/**
	 * Shows names for the contacts already linked to the record. do-while reads the current row
	 * before advancing, so the cursor must already sit on a row. Ids are tested in the order
	 * consultant, nurse, GP; if one contact id is linked to two roles, say consultant and nurse
	 * both 7, only the consultant field gets the name.
	 */
	public void assignGetValues(Cursor c) {
		int idIndex = c.getColumnIndex(ContactsContract.Contacts._ID);
		int nameIndex = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
		do {
			String name = c.getString(nameIndex);
			int id = c.getInt(idIndex);
			if (id == myEpilepsy.consultantRefId) {
				consultantText.setText(name);
			} else if (id == myEpilepsy.nurseRefId) {
				nurseText.setText(name);
			} else if (id == myEpilepsy.gpRefId) {
				gpText.setText(name);
			}
		} while (c.moveToNext());
	}
	
	

	/**
	 * Every row goes to the field chosen by model.workingContactId, so with several rows the last
	 * one wins. If that id matches none of the three fields, for example -1 from an unmatched edit
	 * button, nothing changes.
	 */
	public void assignPickValues(Cursor c) {
		int idIndex = c.getColumnIndex(ContactsContract.Contacts._ID);
		int nameIndex = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
		do {
			String name = c.getString(nameIndex);
			int id = c.getInt(idIndex);
			
			ModelFragment model = getMainActivity().getModel();
			switch (model.workingContactId) {
			case R.id.me_my_epilepsy_consultant:
				consultantText.setText(name);
				myEpilepsy.consultant = name;
				myEpilepsy.consultantRefId = id;
				break;
			case R.id.me_my_epilepsy_nurse:
				nurseText.setText(name);
				myEpilepsy.nurse = name;
				myEpilepsy.nurseRefId = id;
				break;
			case R.id.me_my_epilepsy_gp:
				gpText.setText(name);
				myEpilepsy.gp = name;
				myEpilepsy.gpRefId = id;
				break;
			}
		} while (c.moveToNext());
	}
	
	// Internal classes to handle user interface.
	class EmergencyWatcher implements TextWatcher {
		public EmergencyWatcher() { }

		public void afterTextChanged(Editable s) {
			// Copies the full text on every change, so the record always holds the field's current
			// contents.
			myEpilepsy.emergency = s.toString();
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
	}
	
	class TypeWatcher implements TextWatcher {
		public TypeWatcher() { }

		public void afterTextChanged(Editable s) {
			myEpilepsy.type = s.toString();
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
	}
	
	class WhatToDoWatcher implements TextWatcher {
		public WhatToDoWatcher() { }

		public void afterTextChanged(Editable s) {
			myEpilepsy.whatToDo = s.toString();
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
	}


	class ButtonListener implements android.view.View.OnClickListener {
		public ButtonListener() { }

		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.me_my_epilepsy_what_to_do_button:
				toggleWhatToDo();
				break;
			case R.id.me_my_epilepsy_about_me_button:
				// Asks for the "MeAboutMe" screen through the event dispatcher, titled with
				// R.string.about_me.
				dispatcher.dispatchEvent( new FragmentDisplayEvent( FragmentDisplayEvent.DISPLAY, 
						                                            "MeAboutMe", 
			 	   		                                            R.string.about_me,
			 	   		                                            true ) );
				break;
			case R.id.me_my_epilepsy_settings_button:
				dispatcher.dispatchEvent( new FragmentDisplayEvent( FragmentDisplayEvent.DISPLAY, 
						                                            "MeSettings", 
			 	   		                                            R.string.my_settings,
			 	   		                                            true ) );
				break;
			}
		}
	}
	
	class ContactListener implements View.OnClickListener {
		public ContactListener() { }
		
		public void onClick(View v) {
			// The tapped view sits two levels inside the field, so the grandparent's id identifies
			// which contact field was touched.
			View vp = (View)v.getParent().getParent();
			int id = vp.getId();
			int contactId = -1;

			switch (id) {
			case R.id.me_my_epilepsy_consultant:
				contactId = myEpilepsy.consultantRefId;
				break;
			case R.id.me_my_epilepsy_nurse:
				contactId = myEpilepsy.nurseRefId;
				break;
			case R.id.me_my_epilepsy_gp:
				contactId = myEpilepsy.gpRefId;
				break;
			}
			
			// An unmatched field id leaves contactId at -1, which makes pickContact open the
			// insert-or-edit screen.
			pickContact(id, contactId);
		}
	}
	
	class EditButtonListener implements View.OnClickListener {
		public EditButtonListener() { }

		public void onClick(View v) {
			int id = v.getId();
			int fid = -1;
			
    		switch (id) {
    		case R.id.me_my_epilepsy_edit_consultant_button:
    			fid = R.id.me_my_epilepsy_consultant;
    			break;
    		case R.id.me_my_epilepsy_edit_gp_button:
    			fid = R.id.me_my_epilepsy_gp;
    			break;
    		case R.id.me_my_epilepsy_edit_nurse_button:
				fid = R.id.me_my_epilepsy_nurse;
    			break;
    		}
    		
    		// Always passes -1, so the edit buttons open the insert-or-edit screen even when a
    		// contact is already linked.
    		pickContact(fid, -1);
		}
	}
	
}
