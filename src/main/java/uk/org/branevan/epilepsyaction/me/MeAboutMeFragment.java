/*
 * Shows and edits the gender, age, country and language held in the model's shared MyEpilepsy
 * record. onCreateView registers the form values, wires the text watchers and the gender spinner
 * listener, and then fills the fields from the model through updateDetails, which finally sets
 * isReady. After that, every keystroke or spinner change calls updateModel, which copies all four
 * fields straight into that shared record. The save menu item sends the record to an
 * UpdateEAVOTask, and the record returned through the MY_EPILEPSY_UPDATED event replaces the
 * model's copy before the screen goes back.
 */
package uk.org.branevan.epilepsyaction.me;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.actionbarsherlock.view.MenuItem;
import com.telrolor.dispatcher.events.Event;
import com.telrolor.dispatcher.events.EventListener;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.components.TitleEditText;
import uk.org.branevan.epilepsyaction.components.TitleSpinner;
import uk.org.branevan.epilepsyaction.events.EAVODataEvent;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.constants.MC;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.tasks.UpdateEAVOTask;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.EAVOFormValue;
import uk.org.branevan.epilepsyaction.model.vo.MyEpilepsy;
import uk.org.branevan.epilepsyaction.model.vo.UpdateAndGetEAVOTaskParams;
import uk.org.branevan.epilepsyaction.shared.EAVOFormFragment;

public class MeAboutMeFragment extends EAVOFormFragment {
	
	public static MeAboutMeFragment newInstance() {
		MeAboutMeFragment frag = new MeAboutMeFragment();
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Cleared first so the setText calls made by updateDetails, which fire the watchers, leave
		// the model untouched until every field has been filled.
		isReady = false;
		
		// Both ids are assigned before the superclass call so they are already in place when it
		// runs.
		layoutId = R.layout.me_about_me;
		menuId = R.menu.save;
		View result = super.onCreateView(inflater, container, savedInstanceState);

		ModelFragment model = getMainActivity().getModel();
		MyEpilepsy myEpilepsy = model.myEpilepsy;

		values = new ArrayList<EAVOFormValue>();
		
		values.add(new EAVOFormValue(R.id.me_about_me_gender_input, myEpilepsy.gender, R.string.me_about_me_gender_hint, true));
		// An age of -1 means the age is unset, so it is passed as null; for example, -1 becomes
		// null and 34 stays 34.
		values.add(new EAVOFormValue( R.id.me_about_me_age_input, (myEpilepsy.age > -1 ? myEpilepsy.age : null), R.string.me_about_me_age_hint, true));
		values.add(new EAVOFormValue(R.id.me_about_me_country_input, myEpilepsy.country, R.string.me_about_me_country_hint, true));
		values.add(new EAVOFormValue(R.id.me_about_me_language_input, myEpilepsy.language, R.string.me_about_me_language_hint, true));
		
		// Text watchers and field setup run on every creation, a restored view included.
		DetailChangedWatcher detailWatcher = new DetailChangedWatcher();
		// Only the age field gets a numeric input type; the other two fields use the overload
		// without one.
		ageInput = initWatchedEditTextField(result, R.id.me_about_me_age_input, detailWatcher, InputType.TYPE_CLASS_NUMBER);
		countryInput = initWatchedEditTextField(result, R.id.me_about_me_country_input, detailWatcher);
		languageInput = initWatchedEditTextField(result, R.id.me_about_me_language_input, detailWatcher);
		
		genderInput = (TitleSpinner)result.findViewById(R.id.me_about_me_gender_input);
		// The listener goes on the inner spinner view, not on the TitleSpinner wrapper.
		genderInput.spinnerview.setOnItemSelectedListener(new OnGenderSelected());

		parseFormValues();
		
		// Runs last because it writes into the fields assigned above and then enables updateModel.
		updateDetails();

		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_save:
			// Saving then going back happens asynchronously, and the superclass handler is still
			// called afterwards.
			checkAndSave(true);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void checkAndSave(Boolean andGoBack) {
		// A new listener replaces the field on each save and handles only the first record in the
		// event's data.
		updateListener = new EventListener() {
			public void onEvent(Event event) {
				EAVODataEvent aEvent = (EAVODataEvent)event;
				updateMyEpilepsy(aEvent.data.get(0));
			}
		};
		MainActivity activity = getMainActivity();
		ModelFragment model = activity.getModel();
		// The model's MyEpilepsy is sent as it stands, already kept current by updateModel, to the
		// T_MY_EPILEPSY table, and completion is reported as MY_EPILEPSY_UPDATED.
		UpdateEAVOTask updateTask = new UpdateEAVOTask(activity, new UpdateAndGetEAVOTaskParams(model.myEpilepsy, Table.T_MY_EPILEPSY, MC.MY_EPILEPSY_UPDATED, null));
		updateTask.addListener(MC.MY_EPILEPSY_UPDATED, updateListener);
		ModelFragment.executeAsyncTask(updateTask);
		
		// This is read by updateMyEpilepsy when the completion event arrives.
		this.andGoBack = andGoBack;
	}

	private void updateMyEpilepsy(EAVO eavo) {
		ModelFragment model = getMainActivity().getModel();
		// The returned record replaces the model's object rather than being merged into it.
		model.myEpilepsy = (MyEpilepsy)eavo;
		
		if (andGoBack)
			getMainActivity().onBackPressed();
	}
	
	private void updateDetails() {
		ModelFragment model = getMainActivity().getModel();
		MyEpilepsy myEpilepsy = model.myEpilepsy;
		
		// Only a positive age is shown, so both 0 and -1 leave the field as it is.
		if (myEpilepsy.age > 0)
			ageInput.setText(String.valueOf(myEpilepsy.age));
		if (myEpilepsy.country != null && !myEpilepsy.country.equals(""))
			countryInput.setText(myEpilepsy.country);
		if (myEpilepsy.language != null && !myEpilepsy.language.equals(""))
			languageInput.setText(myEpilepsy.language);
		// The leading empty entry is the choice for no gender, and the stored gender is passed
		// along with the list.
		String[] genders = {
				"",
				getString(R.string.male),
				getString(R.string.female)
		}; 
		genderInput.setStringItems(genders, myEpilepsy.gender, true);
		
		isReady = true;
	}
	
	public void updateModel() {
		if (isReady) {
			ModelFragment model = getMainActivity().getModel();
			MyEpilepsy myEpilepsy = model.myEpilepsy;
			
			// Stores the selected string itself, which is an empty string when the first entry is
			// chosen.
			myEpilepsy.gender = (String)genderInput.spinnerview.getSelectedItem();
			
			String ageText = ageInput.getText().toString();
			// Empty text maps back to the -1 sentinel, and Integer.parseInt throws for a digit
			// string beyond the int range, such as 99999999999.
			if (!ageText.equals(""))
				myEpilepsy.age = Integer.parseInt(ageText);
			else
				myEpilepsy.age = -1;
			
			myEpilepsy.country = countryInput.getText().toString();
			myEpilepsy.language = languageInput.getText().toString();
		}
	}

	/**
	 * Both callbacks refresh the spinner prompt and then push the whole form into the model.
	 */
	class OnGenderSelected implements AdapterView.OnItemSelectedListener {
		
		public OnGenderSelected() {
		}

		@Override
		public void onItemSelected(AdapterView<?> parentView,
				View selectedItemView, int position, long id) {
			genderInput.refreshSpinnerPromptAfterSelection();
			updateModel();
		}
	
		@Override
		public void onNothingSelected(AdapterView<?> parentView) {
			genderInput.refreshSpinnerPromptAfterSelection();
			updateModel();
		}
	}
	
      /**
       * Shared by all three text fields, so a change in any of them re-reads every field through
       * updateModel.
       */
      class DetailChangedWatcher implements TextWatcher {
        public void afterTextChanged(Editable s) {
        }
        public void beforeTextChanged(CharSequence s, 
                int start, int count, int after) {
            // ignore
        }
        
        public void onTextChanged(CharSequence s, int start, int before, 
                int count) {
           updateModel();
        }
    }
    
	public TitleSpinner genderInput;
	public TitleEditText ageInput, countryInput, languageInput;
	private EventListener updateListener;
	private Boolean andGoBack, isReady;
}
