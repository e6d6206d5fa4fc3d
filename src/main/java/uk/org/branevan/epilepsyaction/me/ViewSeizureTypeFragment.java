/*
 * Shows one seizure type, read from model.currentSeizureType, as a read-only form. Name, rescue
 * medication and notes come straight from the object. Five other fields get a task from
 * TaskFactory for this type, plus a value type that marks each field as one string or a list of
 * strings. The edit menu item hands the same object to the edit screen, and onBack clears the
 * current type and its related lists on the model.
 */
package uk.org.branevan.epilepsyaction.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.events.FragmentDisplayEvent;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.constants.MC;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.vo.EAVOFormValue;
import uk.org.branevan.epilepsyaction.model.vo.EAVOFormValueType;
import uk.org.branevan.epilepsyaction.model.vo.SeizureType;
import uk.org.branevan.epilepsyaction.shared.EAVOFormFragment;

public class ViewSeizureTypeFragment extends EAVOFormFragment {
	
	private SeizureType currentSeizureType;
	
	public static ViewSeizureTypeFragment newInstance(){
		ViewSeizureTypeFragment frag = new ViewSeizureTypeFragment();
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutId = R.layout.me_view_seizure_type;
		menuId = R.menu.edit;
		View result = super.onCreateView(inflater, container, savedInstanceState);
		ModelFragment model = getMainActivity().getModel();
		currentSeizureType = model.currentSeizureType;
		// With no current type the screen goes back at once, builds no values, and still returns
		// the inflated view.
		if (currentSeizureType == null){
			getMainActivity().onBackPressed();
		} else {
			values = new ArrayList<EAVOFormValue>();
			values.add(new EAVOFormValue(R.id.me_view_seizure_type_name, currentSeizureType.name));
			// No value is given here; the field carries a task built for this seizure type
			// instead.
			values.add(new EAVOFormValue(R.id.me_view_seizure_type_official_name,
					null,
					TaskFactory.getSeizureTypeTypes(currentSeizureType, MC.GOT_SEIZURE_TYPE_TYPES),
					EAVOFormValueType.STRING));
			values.add(new EAVOFormValue(R.id.me_view_seizure_type_what_happens,
					null,
					TaskFactory.getSeizureTypeEffects(currentSeizureType, MC.GOT_SEIZURE_TYPE_EFFECTS),
					EAVOFormValueType.STRING_LIST));
			values.add(new EAVOFormValue(R.id.me_view_seizure_type_length,
					null,
					TaskFactory.getSeizureTypeLengths(currentSeizureType, MC.GOT_SEIZURE_TYPE_LENGTHS),
					EAVOFormValueType.STRING));
			values.add(new EAVOFormValue(R.id.me_view_seizure_type_warning,
					null,
					TaskFactory.getSeizureTypeWarnings(currentSeizureType, MC.GOT_SEIZURE_TYPE_WARNINGS),
					EAVOFormValueType.STRING_LIST));
			values.add(new EAVOFormValue(R.id.me_view_seizure_type_triggers,
					null,
					TaskFactory.getSeizureTypeTriggers(currentSeizureType, MC.GOT_SEIZURE_TYPE_TRIGGERS),
					EAVOFormValueType.STRING_LIST));
			values.add(new EAVOFormValue(R.id.me_view_seizure_type_rescue_medication, currentSeizureType.rescueMedication));
			values.add(new EAVOFormValue(R.id.me_view_seizure_type_notes, currentSeizureType.notes));
			// Runs only after all eight values have been added.
			parseFormValues();
		}
		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.menu_edit:
			editSeizureType();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void editSeizureType(){
		// The same instance is passed, so the edit screen works on this object and not on a copy.
		getMainActivity().getModel().editingSeizureType = currentSeizureType;
		dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, "EditSeizureType", R.string.edit_seizure_type, true));
	}
	
	@Override
	public void onBack(){
		MainActivity activity = getMainActivity();
		// The activity can be null once the fragment is detached, so the model is cleared only
		// when it is reachable.
		if (activity != null){
			ModelFragment model = activity.getModel();
			// After this, opening the screen again without choosing a type takes the go-back
			// branch in onCreateView.
			model.currentSeizureType = null;
			model.currentSeizureTypeEffects = null;
			model.currentSeizureTypeLengths = null;
			model.currentSeizureTypeTriggers = null;
			model.currentSeizureTypeTypes = null;
			model.currentSeizureTypeWarnings = null;
		}
	}

}
