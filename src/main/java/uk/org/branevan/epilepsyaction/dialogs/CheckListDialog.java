/*
 * Shows a list of EAVO rows with checkboxes inside an AlertDialog and reports the result through a
 * CheckListDialogListener. execute() starts one task for the full list and an optional second task
 * for the items to pre-check. Both tasks report to one shared TaskCompleteListener, which removes
 * duplicates, stores the data and rebuilds the adapter, so the tasks may finish in either order.
 * The positive button passes the full list, the current selection and a copy of the first
 * selection. onCheckListDone comes before onCheckListDismiss, because the button click runs before
 * the dialog is dismissed.
 */
package uk.org.branevan.epilepsyaction.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.telrolor.dispatcher.events.Event;
import com.telrolor.dispatcher.events.EventListener;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.adapters.CheckBoxAdapter;
import uk.org.branevan.epilepsyaction.events.EAVODataEvent;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.tasks.GetEAVOTask;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;

/**
 * Lists EAVOs with checkboxes. mListener must be set before the dialog is dismissed. A dialog
 * recreated by the system keeps its title, buttons and mode, but not the tasks of execute().
 */
public class CheckListDialog extends DialogFragment {
	/**
	 * Assigned in onCreateDialog, so it is null until the dialog has been built.
	 */
	public ListView listview;
	
	/**
	 * String resource ids. A positiveId or negativeId of -1 or lower leaves that button out of the
	 * dialog.
	 */
	public int titleId;
	public int positiveId;
	public int negativeId;
	
	public CheckListDialogListener mListener;
	
	/**
	 * The deduplicated full list from listTask. It is null until that task reports.
	 */
	private ArrayList<EAVO> eavos;
	/**
	 * The list given to adapter.setChecked and passed back on the positive button. It stays null
	 * when execute got no selection task.
	 */
	private ArrayList<EAVO> selected;
	/**
	 * A copy of selected, taken when the selection task reports, so it keeps the first selection.
	 */
	private ArrayList<EAVO> preSelected;
	private CheckBoxAdapter adapter;
	private GetEAVOTask listTask;
	private GetEAVOTask selectedTask;
	private Boolean allowMultiple;
	
	/**
	 * One listener object registered with both tasks, so onDismiss can remove that same object
	 * from each.
	 */
	private EventListener listener;
	
	public static CheckListDialog newInstance(int title, int positive, int negative, Boolean multiple) {
		CheckListDialog frag = new CheckListDialog();
        frag.titleId = title;
        frag.positiveId = positive;
        frag.negativeId = negative;
        frag.allowMultiple = multiple;
        return frag;
    }
	
	/**
	 * The ids and the flag are set by newInstance, so they are kept across recreation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if( savedInstanceState != null ) {
			titleId = savedInstanceState.getInt("titleId");
			positiveId = savedInstanceState.getInt("positiveId");
			negativeId = savedInstanceState.getInt("negativeId");
			allowMultiple = savedInstanceState.getBoolean("allowMultiple");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("titleId", titleId);
		outState.putInt("positiveId", positiveId);
		outState.putInt("negativeId", negativeId);
		outState.putBoolean("allowMultiple", allowMultiple);
	}
	
	/**
	 * Removing the shared listener stops a task that finishes late from refilling the adapter of a
	 * dismissed dialog. A recreated dialog has no tasks.
	 */
	public void onDismiss(DialogInterface dialog) {
		if( listTask != null ) listTask.removeListener( listTask.getEventName(), listener );
		if( selectedTask != null ) selectedTask.removeListener(selectedTask.getEventName(), listener );
		mListener.onCheckListDismiss(dialog);
		super.onDismiss(dialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // Use the Builder class for convenient dialog construction
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

	    LayoutInflater inflater = getActivity().getLayoutInflater();
        View result = inflater.inflate(R.layout.listview, null);
        
        this.listview = (ListView)result.findViewById(R.id.listView);
        
	    builder.setView(result)
	        .setTitle(this.titleId);
	    // A null listener on the negative button still closes the dialog, but onCheckListDone is
	    // not called.
	    if( this.positiveId > -1 ) builder.setPositiveButton(this.positiveId, new SetCheckListener());
	    if( this.negativeId > -1 ) builder.setNegativeButton(this.negativeId, null);
	    
	    this.adapter = new CheckBoxAdapter( getActivity(), R.layout.components_right_checkbox_dialog );
	    // The adapter gets the multi-select flag. The ListView is switched to single choice only
	    // when multiple selection is off; otherwise it keeps its default mode.
	    this.adapter.allowMultipleSelection = this.allowMultiple;
	    
	    this.listview.setAdapter( this.adapter );
	    if( !this.allowMultiple ) this.listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    
	    // Create the AlertDialog object and return it
	    return builder.create();
	}
	
	class SetCheckListener implements DialogInterface.OnClickListener {
		 public void onClick(DialogInterface dialog, int id) {
			 // The fields are passed as they stand, so each one is null if its task has not
			 // reported yet.
			 CheckListDialog.this.mListener.onCheckListDone(dialog,CheckListDialog.this.eavos, CheckListDialog.this.selected, CheckListDialog.this.preSelected);
		 }
	}
	
	/**
	 * list must be non-null, because a listener is added to it directly. updateAdapter uses the
	 * adapter built in onCreateDialog, so task events must arrive after the dialog has been
	 * created.
	 */
	public void execute( GetEAVOTask list, GetEAVOTask selectedT ) {
		this.listener = new TaskCompleteListener();
		
		this.listTask = list;
		this.selectedTask = selectedT;
		
		// The listener is registered before the task starts, so the task's completion event has a
		// receiver.
		this.listTask.addListener(this.listTask.getEventName(), this.listener);
		
		ModelFragment.executeAsyncTask( listTask );
		
		// With no selection task, nothing is pre-checked and selected stays null.
		if( this.selectedTask != null ) {
			this.selectedTask.addListener(this.selectedTask.getEventName(), this.listener);
			ModelFragment.executeAsyncTask( this.selectedTask );
		}
	}
	
	class TaskCompleteListener implements EventListener {
		public void onEvent(Event event) {
			//Need to remove duplicate EAVOs
	    	ArrayList<EAVO> data = new ArrayList<EAVO>();
	    	// Keeps the first occurrence of each item by EAVO.equals. For example, [a, b, a]
	    	// becomes [a, b]. Each indexOf scans the list built so far.
	    	for(EAVO eavo : ((EAVODataEvent)event).data) {
	    		if( data.indexOf(eavo) == -1 ) data.add(eavo); //Stops duplicates
	    	}
	    	
	    	// The event is routed by comparing its type with each task's event name.
	    	if( event.getType().equals( CheckListDialog.this.listTask.getEventName() ) ) {
	    		CheckListDialog.this.eavos = data;
	    	} else if( event.getType().equals( CheckListDialog.this.selectedTask.getEventName() ) ) {
	    		// ArrayList.clone is a shallow copy. Later adds or removals on selected do not
	    		// reach preSelected, but both lists share the same EAVO objects.
	    		CheckListDialog.this.preSelected = (ArrayList<EAVO>)data.clone();
	    		CheckListDialog.this.selected = data;
	    	}
	    	
	    	// The adapter is rebuilt after every event. With two tasks, the first refresh may show
	    	// the list with nothing checked, and the second refresh shows both the list and the
	    	// checks.
	    	updateAdapter();
		}
	}
	
	public void setListener(CheckListDialogListener listener) {
		mListener = listener;
	}
	
	private void updateAdapter() {
		// Clearing first means a repeated event replaces the rows instead of appending them a
		// second time.
		this.adapter.clear();
		if(this.eavos != null) {
			for(EAVO eavo : this.eavos) {
				this.adapter.add(eavo);
			}
		}
		// This call runs even when selected is still null.
		this.adapter.setChecked(this.selected);
		this.adapter.notifyDataSetChanged();
	}
	
	public interface CheckListDialogListener {
		public void onCheckListDone(DialogInterface dialog, ArrayList<EAVO> data, ArrayList<EAVO> selected, ArrayList<EAVO> preSelected);
		public void onCheckListDismiss(DialogInterface dialog);
	}
}
