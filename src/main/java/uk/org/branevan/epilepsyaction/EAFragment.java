package uk.org.branevan.epilepsyaction;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.telrolor.dispatcher.events.EventDispatcher;

import java.util.Calendar;
import java.util.HashMap;

import uk.org.branevan.epilepsyaction.dialogs.DateSettableDialog;
import uk.org.branevan.epilepsyaction.factories.FragmentFactory;

/**
 * E.A. Fragment.
 * 
 * This ancestor provides code reuse functions, for the fragment classes.
 */
public class EAFragment extends SherlockFragment {

    /** Unique tag for this fragment. */
    public String            tag;
    /** An associated dialog fragment tag. */
    public String            dialogTag;
    /** Is the fragment just being loaded. */
    public boolean           isInitialising;
    
    /** The dispatcher of this fragment. */
    public EventDispatcher   dispatcher = new EventDispatcher();
    /** The 'special' id that is used to select the correct screen when coming from
     *  a notification. */
    public String            actionId;
    /** Buttons. */
    public HashMap<String, Button> observedButtons = new HashMap<String, Button>();
    public HashMap<String, ImageButton> observedImageButtons = new HashMap<String, ImageButton>();

    /**
     * On destroy the button listeners and the dispatcher need clearing.
     */
    @Override
    public void onDestroy() {
        // Listeners are detached before the buttons are forgotten, so they stop calling into this
        // destroyed fragment.
        for (Button button : observedButtons.values()) {
            button.setOnClickListener(null);
        }
        observedButtons.clear();
        for (ImageButton button : observedImageButtons.values()) {
            button.setOnClickListener(null);
        }
        observedImageButtons.clear();
        // The dispatcher is disposed before the parent's destroy runs.
        dispatcher.dispose();
        super.onDestroy();
    }

    /**
     * Save useful dialog info in state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key must match the one read in onCreate.
        outState.putString("dialogTag", dialogTag);
        super.onSaveInstanceState(outState);
    }

    /**
     * Restore useful dialog info from state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stays true from creation until onViewCreated has finished.
        isInitialising = true;
        if (savedInstanceState != null) {
            // Without saved state, dialogTag keeps its current value.
            dialogTag = savedInstanceState.getString("dialogTag");
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Hide the keyboard.
     * @param editText - the edit text that prompted the keyboard.
     */
    public void hideKeyboard(final EditText editText) {
        // The edit text must be attached to a window to supply a token.
        InputMethodManager imm = (InputMethodManager) EAApplication.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Create and display a date setter dialog.
     * @param tag The date picker fragment tag.
     * @param date The initial date to display.
     */
    protected DialogFragment displayDateDialog(final String tag, final Calendar date) {
        // The fragment must be attached, or getActivity() returns null.
        FragmentManager fragMan = getActivity().getSupportFragmentManager();
        // The dialog found for the tag must be a DateSettableDialog, or the cast below throws.
        DialogFragment dialog = FragmentFactory.getDialogByTag(this, tag, fragMan);
        ((DateSettableDialog) dialog).setDate(date);
        // Shown under the same tag it was looked up by.
        dialog.show(fragMan, tag);
        return dialog;
    }

    /**
     * The fragment can optionally say whether it wants to allow navigation 'back' in
     * it's current state. However under the majority of cases just allow it.
     * @return - Boolean whether the fragment in the current state will allow a view change on
     * 'back'
     */
    public Boolean allowBackNavigation() {
        // Back navigation is allowed unless a subclass says otherwise.
        return true;
    }

    /**
     * The level is being changed. Intercept back and perform your navigation here.
     */
    public void onBack() {
    }

    public MainActivity getMainActivity() {
        // Only valid while hosted by MainActivity. The cast fails in any other activity.
        return (MainActivity) getActivity();
    }

    /**
     * Sets the title on first creation and marks initialisation as finished.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
        	// Only set the title when first creating the fragment
            // (restore takes care of itself)
            MainActivity activity = getMainActivity();
            // intValue() throws if the current title id is null.
            activity.setTitle(activity.getCurrentTitleId().intValue());
        }
        isInitialising = false;
    }

    /**
     * Makes sure a button is initialised in the same way, recording for later clean up.
     * @param view the view holding the button
     * @param buttonId the button's id
     * @param listener the click listener
     * @return the initialised button
     */
    protected Button initButton(View view, int buttonId, View.OnClickListener listener) {
        // If the id is not in the view, b is null and setOnClickListener throws.
        Button b = (Button)view.findViewById(buttonId);
        b.setOnClickListener(listener);
        // Keyed by the id as text, so the same id twice replaces the earlier entry.
        observedButtons.put(String.valueOf(buttonId), b);
        return b;
    }
    
    protected ImageButton initImageButton(View v, int id, View.OnClickListener listener) {
        ImageButton b = (ImageButton)v.findViewById(id);
        b.setOnClickListener(listener);
        // Image buttons are recorded in their own map, apart from observedButtons.
        observedImageButtons.put(String.valueOf(id), b);
        return b;
    }
    
    /**
     * Sets the action id.
     * @param actionId a 'special' action id for this activity
     *                 for sending user 'back' properly.
     */
    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

}
