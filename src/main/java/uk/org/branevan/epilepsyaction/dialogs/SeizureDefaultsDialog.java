package uk.org.branevan.epilepsyaction.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import uk.org.branevan.epilepsyaction.R;

/**
 * Asks for a new seizure type and/or trigger. Only the requested inputs are shown; both always
 * exist, so the listener can check their focus. isNew picks the title wording.
 */
public class SeizureDefaultsDialog extends DialogFragment {
	public Boolean requestingType = false;
	public Boolean requestingTrigger = false;
	public Boolean isNew = false;
	public RecordSeizureDefaultsListener listener;
	public EditText typeInput;
	public EditText triggerInput;

	public static SeizureDefaultsDialog newInstance() {
		return new SeizureDefaultsDialog();
	}

	/**
	 * The flags are set by the caller before show, so they are kept across recreation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null) {
			requestingType = savedInstanceState.getBoolean("requestingType");
			requestingTrigger = savedInstanceState.getBoolean("requestingTrigger");
			isNew = savedInstanceState.getBoolean("isNew");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("requestingType", requestingType);
		outState.putBoolean("requestingTrigger", requestingTrigger);
		outState.putBoolean("isNew", isNew);
	}

	public void onDismiss(DialogInterface dialog) {
		if(listener != null) {
			listener.onDismiss();
		}
		super.onDismiss(dialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View result = inflater.inflate(R.layout.seizure_defaults_dialog, null);

		builder.setView(result)
			.setTitle(isNew ? R.string.seizure_defaults_add_title : R.string.seizure_defaults_title)
			.setPositiveButton(R.string.ok, new OkListener())
			.setNegativeButton(R.string.cancel, new CancelListener());

		this.typeInput = (EditText)result.findViewById(R.id.seizure_defaults_type_input);
		this.triggerInput = (EditText)result.findViewById(R.id.seizure_defaults_trigger_input);
		this.typeInput.setVisibility(requestingType ? View.VISIBLE : View.GONE);
		this.triggerInput.setVisibility(requestingTrigger ? View.VISIBLE : View.GONE);

		return builder.create();
	}

	class OkListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id) {
			// A field that was not requested reports "", which the listener treats as none.
			String type = requestingType ? typeInput.getText().toString() : "";
			String trigger = requestingTrigger ? triggerInput.getText().toString() : "";
			listener.onDialogPositiveClick(type, trigger);
		}
	}

	class CancelListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id) {
			listener.onDialogNegativeClick();
		}
	}

	public interface RecordSeizureDefaultsListener {
		public void onDialogPositiveClick(String type, String trigger);
		public void onDialogNegativeClick();
		public void onDismiss();
	}
}
