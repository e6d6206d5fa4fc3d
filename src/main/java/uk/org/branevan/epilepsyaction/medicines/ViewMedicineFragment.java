/*
 * Shows the medicine held in the shared model's currentMedicine as a form, and offers a way into
 * editing it or into one of its doses. onCreateView builds the form values and gets a doses task
 * from TaskFactory, and hands that task to the dosage list row. DosesListener stores the returned
 * doses in the model and switches the dosages heading between its empty and non-empty text. A tap
 * on a dose row picks the dose from that stored list by position. Each move to another screen goes
 * out as a FragmentDisplayEvent on the dispatcher.
 */
package uk.org.branevan.epilepsyaction.medicines;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.telrolor.dispatcher.events.Event;
import com.telrolor.dispatcher.events.EventListener;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.events.EAVODataEvent;
import uk.org.branevan.epilepsyaction.events.FragmentDisplayEvent;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.constants.MC;
import uk.org.branevan.epilepsyaction.model.tasks.GetEAVOTask;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.vo.EAVOFormValue;
import uk.org.branevan.epilepsyaction.model.vo.EAVOFormValueType;
import uk.org.branevan.epilepsyaction.model.vo.Medicine;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDose;
import uk.org.branevan.epilepsyaction.shared.EAVOFormFragment;

public class ViewMedicineFragment extends EAVOFormFragment {
	private TextView dosagesTitle;
	private Medicine currentMedicine;
	private GetEAVOTask medicineDosesTask;
	private DosesListener dosesListener;
	
	/**
	 * Takes no arguments, because the medicine to show is read from the model when the view is
	 * created.
	 */
	public static ViewMedicineFragment newInstance(){
		ViewMedicineFragment frag = new ViewMedicineFragment();
		
		return frag;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// These inherited fields are set before super.onCreateView runs, so the superclass already
    	// sees this screen's layout and menu.
    	layoutId = R.layout.medicine_details;
    	menuId = R.menu.edit;
    	
    	View result = super.onCreateView(inflater, container, savedInstanceState);
    	
    	ModelFragment model = getMainActivity().getModel();
    	currentMedicine = model.currentMedicine;
    	// With no current medicine the screen backs out at once; values, dosagesTitle and the
    	// listener stay unset, and the inflated view is still returned.
    	if (currentMedicine == null){
    		getMainActivity().onBackPressed();
    	} else {
    		dosesListener = new DosesListener();
			// The task is tagged with MC.GOT_MEDICINE_DOSES and the listener is added under that
			// same name, so DosesListener is called when the task dispatches its result.
			medicineDosesTask = TaskFactory.getMedicineDoses(currentMedicine, MC.GOT_MEDICINE_DOSES);
			medicineDosesTask.addListener(MC.GOT_MEDICINE_DOSES, dosesListener);
    		
    		values = new ArrayList<EAVOFormValue>();
    		
    		values.add(new EAVOFormValue(R.id.medicines_details_name, currentMedicine.name));
    		values.add(new EAVOFormValue(R.id.medicines_details_instructions, currentMedicine.instructions));
    		values.add(new EAVOFormValue(R.id.medicines_details_for_epilepsy_check, currentMedicine.forEpilepsy));
    		// The dosage list gets the pending task instead of a value, so that row is filled from
    		// the task. Its rows are tappable, each opening its dose.
    		values.add(new EAVOFormValue(R.id.medicines_details_dosages_layout, null, -1, true, medicineDosesTask, EAVOFormValueType.EAVO_LIST));
    		
    		// The heading starts on the no-doses text until the listener reports, and the add-dose
    		// button is hidden on this screen.
    		dosagesTitle = (TextView)result.findViewById(R.id.medicines_details_dosages_title);
    		dosagesTitle.setText(R.string.medicines_details_no_doses);
    		result.findViewById(R.id.medicines_details_add_dosages_button).setVisibility(View.GONE);
    		parseFormValues();
    	}
    	
        return result;
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// This only detaches a listener that is still waiting, because DosesListener sets the task
    	// to null once it has fired.
    	if (medicineDosesTask != null){
    		medicineDosesTask.removeListener(medicineDosesTask.getEventName(), dosesListener);
    		medicineDosesTask = null;
    		dosesListener = null;
    	}
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_edit:
				editMedicine();
				break;
			default: break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	private void editMedicine(){
		// editingMedicine is set before the display event goes out, so the model already holds the
		// medicine when "EditMedicine" is asked for.
		getMainActivity().getModel().editingMedicine = currentMedicine;
		
		dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, "EditMedicine", R.string.medicine_details, true));
	}
	
	@Override
	protected void onListClick(View v, int position) {
		super.onListClick(v, position);
		
		ModelFragment model = getMainActivity().getModel();
		// The row position is used as an index into currentMedicineDoses, so that list must be the
		// one DosesListener stored, in the same order as the rows.
		model.currentMedicineDose = (MedicineDose) model.currentMedicineDoses.get(position);
		
		dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY,
				"ViewMedicineDose", R.string.medicine_reminder, true));
	}
	
	/**
	 * This is an inner class so it can reach the fragment's task, title view and main activity.
	 */
	class DosesListener implements EventListener {
		@Override
		public void onEvent(Event event) {
			ModelFragment model = getMainActivity().getModel();
			
			@SuppressWarnings("unchecked")
			EAVODataEvent aEvent = (EAVODataEvent)event;
			// It removes itself and drops the task, so each fragment handles a single result and
			// onDestroy has nothing left to detach.
			medicineDosesTask.removeListener(MC.GOT_MEDICINE_DOSES, dosesListener);
			medicineDosesTask = null;			
			// The data is stored even when it is null or empty. The heading is chosen from the
			// same value: a list of 2 doses shows the dosages title, while null or 0 doses shows
			// the no-doses text.
			model.currentMedicineDoses = aEvent.data;
			
			//If we have doses
			if (aEvent.data != null && aEvent.data.size() > 0){
				dosagesTitle.setText(R.string.medicines_details_dosages_title);
			} else {
				dosagesTitle.setText(R.string.medicines_details_no_doses);
			}
		}
	}
}
