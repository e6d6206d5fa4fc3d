/*
 * Asks for a medicine dose strength as free text and a unit from a spinner filled with
 * MedicineDose.unitTypes. mStrength and mUnits hold the values. setStrength and setUnits store
 * them and, once the widgets exist, show them. The text watcher and the spinner's selection
 * listener copy user edits back into the fields. Set hands both strings to the
 * DoseStrengthDialogListener if one is set, while Cancel just closes the dialog.
 */
package uk.org.branevan.epilepsyaction.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDose;

public class DoseStrengthDialog extends DialogFragment {
	public EditText edittext;
	
	public Spinner spinner;
	public ArrayAdapter<String> adapter;
	
    public DoseStrengthDialogListener mListener;
	
	private String mStrength;
	private String mUnits;
	
	public static DoseStrengthDialog newInstance() {
		return new DoseStrengthDialog();
    }
	
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // Use the Builder class for convenient dialog construction
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

	    LayoutInflater inflater = getActivity().getLayoutInflater();
        View result = inflater.inflate(R.layout.dose_strength_dialog, null);
        
	    builder.setView(result)
	        .setTitle(R.string.medicines_reminder_dose_dialog_title)
	        .setPositiveButton(R.string.set, new SetListener())
	        .setNegativeButton(R.string.cancel, null);
	    
	    this.edittext = (EditText)result.findViewById(R.id.dose_edit_text);
	    this.edittext.addTextChangedListener(new StrengthTextWatcher());
	    // The watcher is attached before this call, so the setText passes through it, and a null
	    // or empty stored strength becomes "0".
	    setStrength(mStrength);
	    
	    this.adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, MedicineDose.unitTypes);
	    this.spinner = (Spinner)result.findViewById(R.id.dose_spinner);
	    this.spinner.setOnItemSelectedListener(new UnitSelectedListener());
	    this.spinner.setAdapter(this.adapter);
	    // This runs after setAdapter so that getPosition can find the value. The spinner then
	    // reports its selection through UnitSelectedListener, which rewrites mUnits from the item
	    // shown.
	    setUnits(mUnits);
	    
	    return builder.create();
	}
	
	public void setListener(DoseStrengthDialogListener listener) {
		mListener = listener;
	}
	
	public void setStrength(String value) {
		mStrength = value;
		if(this.edittext != null) {
			this.edittext.setText( value );
			// Moves the cursor past the last character. For example, "250" puts the cursor at
			// position 3.
			this.edittext.setSelection( this.edittext.length() );
		}
	}
	
	public String getStrength() {
		return mStrength;
	}
	
	public void setUnits(String value) {
		mUnits = value;
		if(this.spinner != null) {
			// ArrayAdapter.getPosition matches the unit string with equals.
			this.spinner.setSelection( this.adapter.getPosition(value) );
		}
	}
	
	public String getUnits() {
		return mUnits;
	}
	
	public interface DoseStrengthDialogListener {
		public void onDoseStrengthDone(DialogInterface dialog, String strength, String units);
		public void onDoseStrengthDismiss(DialogInterface dialog);
	}
	
	class SetListener implements DialogInterface.OnClickListener {
		 public void onClick(DialogInterface dialog, int id) {
			 // Without a listener, Set only closes the dialog.
			 if(DoseStrengthDialog.this.mListener != null) {
				 DoseStrengthDialog.this.mListener.onDoseStrengthDone(dialog, DoseStrengthDialog.this.mStrength, DoseStrengthDialog.this.mUnits);
			 }
		 }
	}
	
	class UnitSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Stores the string form of the chosen entry from MedicineDose.unitTypes.
			mUnits = parent.getSelectedItem().toString();
	    }

	    public void onNothingSelected(AdapterView<?> parent) {
	    	 // Do nothing.
	    }
	}
	
	class StrengthTextWatcher implements TextWatcher {
		public void afterTextChanged(Editable s) {}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// A cleared field is reported as "0" rather than an empty string. Any other text is
			// stored as typed, without parsing.
			if( s.toString().equals("") ) {
				mStrength = "0";
			} else {
				mStrength = s.toString();
			}
		}
	}
}
