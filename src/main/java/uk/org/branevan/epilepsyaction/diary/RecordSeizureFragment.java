/*
 * Shows and edits one seizure diary entry. The form is bound to a Seizure held in the shared model
 * as editingSeizure, so the entry survives view recreation until it is saved, deleted or backed
 * out of. Form values and observed widgets are set up in onCreateView, and the watchers, spinner
 * listener and click listeners then write each change straight into that Seizure. Type and trigger
 * lists load asynchronously through completeTask into onGotTypes and onGotTriggers, which pick a
 * default and then ask for this seizure's stored choice; once both lists have arrived, a defaults
 * dialog opens for any list with no real entries. Saving checks length, type and trigger, writes
 * the seizure with an async task and then navigates back.
 */
package uk.org.branevan.epilepsyaction.diary;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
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
import java.util.Calendar;

import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.components.RightCheckBox;
import uk.org.branevan.epilepsyaction.components.TitleEditText;
import uk.org.branevan.epilepsyaction.components.TitleSpinner;
import uk.org.branevan.epilepsyaction.dialogs.DateTimePickerDialog;
import uk.org.branevan.epilepsyaction.dialogs.SeizureDefaultsDialog;
import uk.org.branevan.epilepsyaction.events.EAVODataEvent;
import uk.org.branevan.epilepsyaction.events.FragmentDisplayEvent;
import uk.org.branevan.epilepsyaction.factories.FragmentFactory;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.constants.MC;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.tasks.GetSeizureTriggerTask;
import uk.org.branevan.epilepsyaction.model.tasks.GetSeizureTypeTask;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.tasks.UpdateEAVOTask;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.EAVOFormValue;
import uk.org.branevan.epilepsyaction.model.vo.EAVOFormValueType;
import uk.org.branevan.epilepsyaction.model.vo.Empty;
import uk.org.branevan.epilepsyaction.model.vo.MyEpilepsy;
import uk.org.branevan.epilepsyaction.model.vo.Seizure;
import uk.org.branevan.epilepsyaction.model.vo.SeizureTrigger;
import uk.org.branevan.epilepsyaction.model.vo.SeizureType;
import uk.org.branevan.epilepsyaction.shared.EAVOFormFragment;
import uk.org.branevan.epilepsyaction.utils.DateUtils;
import uk.org.branevan.epilepsyaction.utils.NumberUtils;

public class RecordSeizureFragment extends EAVOFormFragment
    implements DateTimePickerDialog.DateTimePickerListener, 
                        SeizureDefaultsDialog.RecordSeizureDefaultsListener
{

    public static String TAG = "RecordSeizureFragment";
    /**
     * Listener instances are created in onCreateView and shared by several widgets; onDestroy
     * drops them.
     */
    private LengthChangedWatcher lengthChangedWatcher;
    private NotesChangedWatcher notesChangedWatcher;
    private SpinnerItemSelectedListener spinnerItemListener;
    private OptionsClickedListener optionsClickedListener;
    
    /**
     * The seizure being edited, which is the same object as the model's editingSeizure, so changes
     * made here are seen by the model without copying.
     */
    private Seizure editingSeizure;
    
    private TitleSpinner typeSpinner;
    private TitleSpinner triggerSpinner;
    private TitleEditText notesInput;
    private TitleEditText dateInput;
    private TitleEditText lengthInput;
    private TitleEditText lengthSecsInput;
    private RightCheckBox menstrualCheck;
    
    /**
     * Boxed flags set to false in onCreateView; reading one before that would unbox null and
     * throw. typesUpdated and triggersUpdated record which list has arrived, while addingType and
     * addingTrigger mark an add started from the spinner's add-new entry.
     */
    private Boolean typesUpdated;
    private Boolean addingType;
    private Boolean addingTrigger;
    private Boolean triggersUpdated;
    
    /**
     * Each add, update and lookup keeps its task and listener in fields so onDestroy can tear them
     * down.
     */
    private EventListener onTypeAdded;
    private SeizureType addType;
    private UpdateEAVOTask addTypeTask;
    
    private EventListener onTriggerAdded;
    private SeizureTrigger addTrigger;
    private UpdateEAVOTask addTriggerTask;
    
    private EventListener onSeizureUpdated;
    private UpdateEAVOTask updateSeizureTask;
    
    private GetSeizureTypeTask getTypeTask;
    private EventListener onSeizureTypeUpdated;

    private GetSeizureTriggerTask getTriggerTask;
    private EventListener onSeizureTriggerUpdated;
    
    /**
     * The defaults dialog while it is open; the positive, negative and dismiss callbacks clear it.
     */
    private SeizureDefaultsDialog defaults;

    public static RecordSeizureFragment newInstance()
    {
        RecordSeizureFragment frag = new RecordSeizureFragment();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base form class's layout and menu ids are assigned before super.onCreateView is
        // called.
        layoutId = R.layout.diary_record_seizure;
        menuId = R.menu.save_delete;

        View result = super.onCreateView(inflater, container, savedInstanceState);
        
        // Must run before the value list is built, since every entry below reads editingSeizure.
        getSeizure();
        
        values = new ArrayList<EAVOFormValue>();
        // Type and trigger entries carry a list task, and completeTask routes events of the
        // matching result types to onGotTypes and onGotTriggers. The trigger entry starts as null
        // rather than the seizure's trigger; the stored trigger is fetched later by updateTrigger.
        values.add(new EAVOFormValue(R.id.diary_record_seizure_type_input, editingSeizure.type, R.string.diary_record_seizure_default_type_hint, true, 
                TaskFactory.getSeizureTypes(MC.GOT_SEIZURE_TYPES), EAVOFormValueType.EAVO_LIST));
        values.add(new EAVOFormValue(R.id.diary_record_seizure_trigger_input, null, R.string.diary_record_seizure_default_trigger_hint, true, 
                TaskFactory.getSeizureTriggers(MC.GOT_SEIZURE_TRIGGERS), EAVOFormValueType.EAVO_LIST));
        values.add(new EAVOFormValue(R.id.diary_record_seizure_date_input, DateUtils.getFormattedDate(editingSeizure.date), R.string.diary_record_seizure_date_hint, true));
        // The stored length is split back into minutes and seconds fields; a length of 0 leaves
        // both fields empty.
        values.add(new EAVOFormValue(R.id.diary_record_seizure_length_input, editingSeizure.length > 0.0f ? getMins(editingSeizure.length) : "", R.string.diary_record_seizure_length_hint, true));
        values.add(new EAVOFormValue(R.id.diary_record_seizure_length_secs_input, editingSeizure.length > 0.0f ? getSecs(editingSeizure.length) : "", R.string.diary_record_seizure_length_hint, true));
        values.add(new EAVOFormValue(R.id.diary_record_seizure_notes_input, editingSeizure.notes, R.string.diary_record_seizure_notes_hint, true));
        // Checkbox entries pass -1 in place of a hint string id.
        values.add(new EAVOFormValue(R.id.diary_record_seizure_ambulance_check, editingSeizure.ambulanceCalled, -1, true));
        values.add(new EAVOFormValue(R.id.diary_record_seizure_ambulance_needed_check, editingSeizure.ambulanceNeeded, -1, true));
        values.add(new EAVOFormValue(R.id.diary_record_seizure_awake_check, editingSeizure.awake, -1, true));
        values.add(new EAVOFormValue(R.id.diary_record_seizure_menstrual_check, editingSeizure.menstrual, -1, true));
        values.add(new EAVOFormValue(R.id.diary_record_seizure_warning_check, editingSeizure.warning, -1, true));
        
        spinnerItemListener = new SpinnerItemSelectedListener();
        optionsClickedListener = new OptionsClickedListener();
        
        dateInput = initObservedTitleEditTextField(result, R.id.diary_record_seizure_date_input, new DateChangeListener());
        typeSpinner = initObservedSpinner(result, R.id.diary_record_seizure_type_input, spinnerItemListener);
        triggerSpinner = initObservedSpinner(result, R.id.diary_record_seizure_trigger_input, spinnerItemListener);
        initObservedCheckBox(result, R.id.diary_record_seizure_ambulance_check, optionsClickedListener);
        initObservedCheckBox(result, R.id.diary_record_seizure_ambulance_needed_check, optionsClickedListener);
        initObservedCheckBox(result, R.id.diary_record_seizure_awake_check, optionsClickedListener);
        // The menstrual checkbox is kept so updateMenstrualCheck can hide it.
        menstrualCheck = initObservedCheckBox(result, R.id.diary_record_seizure_menstrual_check, optionsClickedListener);
        initObservedCheckBox(result, R.id.diary_record_seizure_warning_check, optionsClickedListener);
        initImageButton(result, R.id.diary_record_seizure_edit_type_button, optionsClickedListener);
        initImageButton(result, R.id.diary_record_seizure_edit_triggers_button, optionsClickedListener);
       
        // Text watchers and the seconds focus listener are attached on every creation of the view.
        // On restore, a dialog that was left open is also reconnected.
        notesChangedWatcher = new NotesChangedWatcher();
        lengthChangedWatcher = new LengthChangedWatcher();
        lengthInput = initWatchedEditTextField(result, R.id.diary_record_seizure_length_input, lengthChangedWatcher, InputType.TYPE_CLASS_NUMBER);
        lengthSecsInput = initWatchedEditTextField(result, R.id.diary_record_seizure_length_secs_input, lengthChangedWatcher, InputType.TYPE_CLASS_NUMBER);
        // Seconds are folded into minutes when this field loses focus; see
        // OnSecsFocusChangedListener.
        lengthSecsInput.textview.setOnFocusChangeListener(new OnSecsFocusChangedListener());
        notesInput = initWatchedEditTextField(result, R.id.diary_record_seizure_notes_input, notesChangedWatcher, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        if (savedInstanceState != null && dialogTag != null)
        {
            resetDialog();
        }
        
        // The flags are reset on every view creation, so a pending add does not carry over a
        // recreation.
        setAddingType(false);
        addingTrigger = false;
        typesUpdated = false;
        triggersUpdated = false;
        parseFormValues();
        updateMenstrualCheck();
        // Back asks for confirmation until a save, delete or cancel turns this off.
        warnBeforeBack = true;
        return result;
    }

    /**
     * Whole minutes are the float's integer part, e.g. 2.3f gives "2".
     */
    private String getMins(float value) 
    {
        return String.valueOf((int)value);
    }

    private String getSecs(float value) 
    {
        // Length keeps seconds as hundredths of the float, so 2 min 30 s is 2.30f. In float, 2.3f
        // minus 2 is about 0.2999999, and times 100 that rounds to 30; rounding rather than
        // truncation keeps it from becoming 29.
        int secs = Math.round(100 * (value - (int)value));
        return String.valueOf(secs);
    }

    /**
     * Reattaches this fragment as listener of a dialog that the fragment manager restored under
     * dialogTag, choosing the cast from the tag. For the defaults dialog it also restores the
     * defaults reference that onDialogPositiveClick reads.
     */
    private void resetDialog()
    {
        if (dialogTag != null)
        {
            FragmentManager fragMan = getActivity().getSupportFragmentManager();

            DialogFragment dialog = FragmentFactory.getDialogByTag(this, dialogTag, fragMan);
            
            if (dialogTag.equals("DateTimePickerDialog"))
            {
                DateTimePickerDialog dpd = (DateTimePickerDialog)dialog;
                dpd.listener = this;
            }
            else if (dialogTag.equals("RecordSeizureDefaultsDialog"))
            {
                SeizureDefaultsDialog sdd = (SeizureDefaultsDialog)dialog;
                sdd.listener = this;
                defaults = sdd;
            }
        }
    }
    
    @Override
    protected void completeTask(EAVODataEvent ede) 
    {
        // The base handling runs first, and then list results are routed by event type.
        super.completeTask(ede);
        if (ede.getType().equals(MC.GOT_SEIZURE_TYPES))
        {
            onGotTypes(ede.data);
        }
        else if (ede.getType().equals(MC.GOT_SEIZURE_TRIGGERS))
        {
            onGotTriggers(ede.data);
        }
    }
    
    @Override
    public void onDestroy()
    {
        // Each pending task is destroyed, and both it and its listener are released; the listeners
        // are inner or anonymous classes and so hold a reference to this fragment.
        super.onDestroy();
        if (addTypeTask != null)
        {
            addTypeTask.destroy();
            addTypeTask = null;
            onTypeAdded = null;
        }
        if (addTriggerTask != null)
        {
            addTriggerTask.destroy();
            addTriggerTask = null;
            onTriggerAdded = null;
        }
        if (updateSeizureTask != null)
        {
            updateSeizureTask.destroy();
            updateSeizureTask = null;
            onSeizureUpdated = null;
        }
        if (getTypeTask != null)
        {
            getTypeTask.destroy();
            getTypeTask = null;
            onSeizureTypeUpdated = null;
        }
        if (getTriggerTask != null)
        {
            getTriggerTask.destroy();
            getTriggerTask = null;
            onSeizureTriggerUpdated = null;
        }
        // The shared widget listeners are released too; the next onCreateView builds them again.
        lengthChangedWatcher = null;
        notesChangedWatcher = null;
        spinnerItemListener = null;
        optionsClickedListener = null;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch(item.getItemId())
        {
            case R.id.menu_save:
                checkAndSave();
                break;
            case R.id.menu_delete:
                // Deletion targets the edited seizure, and onDeleteCompleted handles the finish.
                requestDelete(R.string.diary_record_seizure_delete_dialog_title, editingSeizure, MC.SEIZURES_DELETED);
                break;
        }
        return super.onOptionsItemSelected(item);
    }    
    
    @Override
    public void checkAndSave()
    {
        // The hint string id of each missing field goes into the error list, e.g. a form with no
        // length and no trigger yields two ids and no save.
        ArrayList<Integer> errors = new ArrayList<Integer>();
        
        // The comparison is negated so that a NaN length fails as well.
        if (!(editingSeizure.length > 0.0f))
        {
            errors.add(R.string.diary_record_seizure_length_hint);
        }
        if (editingSeizure.type == null)
        {
            errors.add(R.string.diary_record_seizure_default_type_hint);
        }
        if (editingSeizure.trigger == null)
        {
            errors.add(R.string.diary_record_seizure_default_trigger_hint);
        }
        
        if (errors.size() == 0)
        {
            // When nothing is missing, the seizure is written and read back asynchronously, and
            // completeSave runs only when SEIZURES_UPDATED arrives.
            onSeizureUpdated = new EventListener()
            {
                @Override
                public void onEvent(Event event) 
                {
                    completeSave();
                }
            };
            updateSeizureTask = TaskFactory.updateAndGetEAVO(editingSeizure, Table.T_SEIZURE, MC.SEIZURES_UPDATED, null);
            updateSeizureTask.addListener(MC.SEIZURES_UPDATED, onSeizureUpdated);
            ModelFragment.executeAsyncTask(updateSeizureTask);

        }
        else
        {
            displayFormError(R.string.diary_record_seizure_save_error_title, errors);
        }
    }
    
    protected void completeSave()
    {
        // The saved seizure becomes the model's current one and the edit slot is cleared, so the
        // next visit starts a new entry. The back warning is turned off before navigating so that
        // leaving does not prompt.
        ModelFragment model = getMainActivity().getModel();
        model.currentSeizure = editingSeizure;
        model.editingSeizure = null;
        warnBeforeBack = false;
        getMainActivity().onBackPressed();        
    }

    @Override
    protected void onDeleteCompleted() 
    {
        ModelFragment model = getMainActivity().getModel();
        // Works like completeSave, except that no current seizure remains after deletion.
        model.currentSeizure = null;
        model.editingSeizure = null;
        warnBeforeBack = false;
        getMainActivity().onBackPressed();
    }
    
    private void getSeizure()
    {
        // Reuses the model's seizure in progress, so an edit survives the view being recreated. If
        // there is none, a new seizure dated now is created and stored back in the model.
        ModelFragment model = getMainActivity().getModel();
        editingSeizure = model.editingSeizure;
        if (editingSeizure == null)
        {
            editingSeizure = new Seizure();
            editingSeizure.date = Calendar.getInstance();
            model.editingSeizure = editingSeizure;
        }
        else
        {
            // A type or trigger whose id is -1 is set to null, which lets onGotTypes and
            // onGotTriggers choose a default and lets checkAndSave reject it if none is chosen.
            if (editingSeizure.type != null && editingSeizure.type.id == -1) editingSeizure.type = null;
            if (editingSeizure.trigger != null && editingSeizure.trigger.id == -1) editingSeizure.trigger = null;
        }
    }
    
    private void updateMenstrualCheck()
    {
        ModelFragment model = getMainActivity().getModel();
        MyEpilepsy myEpilepsy = model.myEpilepsy;
        // With no gender set the checkbox stays visible; it is hidden only when the gender equals
        // the localised male string.
        if (myEpilepsy.gender != null)
        {
            if (myEpilepsy.gender.equals(getString(R.string.male)))
            {
                menstrualCheck.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Finds the position of the seizure's type in the model's list, as shown in the spinner, using
     * equals. The search starts at 1 to skip the blank placeholder at 0. It returns -1 when there
     * is no type, no list or no match; e.g. type B in [blank, A, B, add new] gives 2.
     */
    private int getTypeIndex()
    {
        ModelFragment model = getMainActivity().getModel();
        ArrayList<EAVO> types = model.currentSeizureTypes;
        
        SeizureType sType = editingSeizure.type;
        if (sType != null && types != null)
        {
            int len = types.size();
            for (int i=1; i<len; i++)
            {
                EAVO type = types.get(i);
                if (type.equals(sType))
                {
                    return i;
                }
            }
            return -1;
        }
        else
        {
            return -1;
        }
    }
    
    /**
     * Same search as getTypeIndex, over the trigger list.
     */
    private int getTriggerIndex()
    {
        ModelFragment model = getMainActivity().getModel();
        ArrayList<EAVO> triggers = model.currentSeizureTriggers;
        
        SeizureTrigger sTrigger = editingSeizure.trigger;
        if (sTrigger != null && triggers != null)
        {
            int len = triggers.size();
            for (int i=1; i<len; i++)
            {
                EAVO trigger = triggers.get(i);
                if (trigger.equals(sTrigger))
                {
                    return i;
                }
            }
            return -1;
        }
        else
        {
            return -1;
        }
    }
    
    /**
     * Opens the defaults dialog for whichever of type and trigger is requested, and does nothing
     * when neither is. The dialog is looked up by tag, configured, shown only if not already
     * added, and given this fragment as listener. isNew marks a request from the add-new spinner
     * entry rather than from an empty list.
     */
    private void displayDefaultsDialog(Boolean type, Boolean trigger, Boolean isNew)
    {
        if (type || trigger)
        {
            FragmentManager fragMan = getActivity().getSupportFragmentManager();
            defaults = (SeizureDefaultsDialog)(FragmentFactory.getDialogByTag(this, "RecordSeizureDefaultsDialog", fragMan));
            defaults.requestingType = type;
            defaults.requestingTrigger = trigger;
            defaults.isNew = isNew;
            if (!defaults.isAdded())
            {
                defaults.show(fragMan, "RecordSeizureDefaultsDialog");
            }
            defaults.listener = this;
        }
    }
    
    /**
     * Lists are shaped as addEmpty builds them, with a blank at 0 and add-new last, so a size of 2
     * means no real types. With no type chosen and at least one real entry, a pending add picks
     * the last real entry and otherwise the first. For [blank, A, B, add new], adding picks B
     * (index 4-2) and not adding picks A (index 1).
     */
    public void onGotTypes(ArrayList<EAVO> types)
    {
        ModelFragment model = getMainActivity().getModel();
        model.currentSeizureTypes = types;
        int tSize = types.size();
        if (editingSeizure.type == null && tSize > 2)
        {
            if (getAddingType())
            {
                editingSeizure.type = (SeizureType)types.get((tSize-2));
            }
            else
            {
                editingSeizure.type = (SeizureType)types.get(1);
            }
        }
        typeSpinner.setSelection(getTypeIndex());
        
        setAddingType(false);
        typesUpdated = true;
        // The defaults dialog waits until both lists have arrived, in either order, and then asks
        // only for the empty ones.
        if (triggersUpdated)
        {
            ArrayList<EAVO> triggers = model.currentSeizureTriggers;
            displayDefaultsDialog(tSize==2, triggers.size()==2, false);
        }
        // The stored type for this seizure is fetched afterwards; when found, it overrides the
        // default chosen above.
        updateType();
    }
    
    /**
     * Starts a lookup of this seizure's stored type, and OnSeizureTypeUpdated applies the result.
     */
    public void updateType()
    {
        onSeizureTypeUpdated = new OnSeizureTypeUpdated();
        getTypeTask = TaskFactory.getSeizureTypeForSeizure(MC.GOT_SEIZURE_TYPE_FOR_SEIZURE, editingSeizure);
        getTypeTask.addListener(MC.GOT_SEIZURE_TYPE_FOR_SEIZURE, onSeizureTypeUpdated);
        getTypeTask.execute();
    }
    
    /**
     * Mirror of onGotTypes for triggers, reading addingTrigger directly instead of through an
     * accessor.
     */
    public void onGotTriggers(ArrayList<EAVO> triggers)
    {
        ModelFragment model = getMainActivity().getModel();
        model.currentSeizureTriggers = triggers;
        int tSize = triggers.size();
        if (editingSeizure.trigger == null && tSize > 2) 
        {
            if (addingTrigger)
            {
                editingSeizure.trigger = (SeizureTrigger)triggers.get((tSize-2));
            }
            else
            {
                editingSeizure.trigger = (SeizureTrigger)triggers.get(1);
            }
        }
        triggerSpinner.setSelection(getTriggerIndex());
        
        addingTrigger = false;
        triggersUpdated = true;
        if (typesUpdated)
        {
            ArrayList<EAVO> types = model.currentSeizureTypes;
            displayDefaultsDialog(types.size()==2, tSize==2, false);
        }
        
        updateTrigger();
    }    
    
    public void updateTrigger()
    {
        onSeizureTriggerUpdated = new OnSeizureTriggerUpdated();
        getTriggerTask = TaskFactory.getSeizureTriggerForSeizure(MC.GOT_SEIZURE_TRIGGER_FOR_SEIZURE, editingSeizure);
        getTriggerTask.addListener(MC.GOT_SEIZURE_TRIGGER_FOR_SEIZURE, onSeizureTriggerUpdated);
        getTriggerTask.execute();
    }
    
    @Override
    public void onDateTimeSet(Calendar date) 
    {
        // The picked date goes into the seizure, and its formatted form goes into the date field.
        editingSeizure.date = date;
        dateInput.setText(DateUtils.getFormattedDate(editingSeizure.date));
    }

    @Override
    public void onDateTimeCancel() 
    {
        //nothing
    }

    @Override
    public void onDateTimeDismiss() 
    {
        //nothing
    }
    
    /**
     * Each non-empty name starts its own add task, so one confirm can add both a type and a
     * trigger. The keyboard is hidden from whichever dialog input has focus; that step reads
     * defaults, so defaults is cleared only afterwards.
     */
    @Override
    public void onDialogPositiveClick(String type, String trigger) 
    {
        if (type != null && !type.equals(""))
        {
            addType(type);
        }
       
        if (trigger != null && !trigger.equals(""))
        {
            addTrigger(trigger);
        }
        hideKeyboard(defaults.triggerInput.hasFocus() ? defaults.triggerInput : defaults.typeInput);
        defaults = null;
    }

    /**
     * Inserts the new type and reads back the types that are not deleted. The reply gets its
     * placeholders from addEmpty, and the spinner is set to the entry just before add-new, the
     * last real one. The task and listener are released inside the callback.
     */
    private void addType(String type) 
    {
        onTypeAdded = new EventListener()
        {
            @Override
            public void onEvent(Event event) 
            {
                EAVODataEvent aEvent = (EAVODataEvent) event;
                addTypeTask = null;
                onTypeAdded = null;
                ArrayList<EAVO> data = addEmpty(aEvent.data);
                updateTypes(data, data.get(data.size()-2));
                setAddingType(false);
            }
        };
        addType = new SeizureType(type);
        addTypeTask = TaskFactory.updateAndGetEAVO(addType, Table.T_SEIZURE_TYPE, MC.SEIZURE_TYPE_ADDED, " WHERE deleted=0");
        addTypeTask.addListener(MC.SEIZURE_TYPE_ADDED, onTypeAdded);
        ModelFragment.executeAsyncTask(addTypeTask);
    }


    /**
     * Same flow as addType, for triggers.
     */
    private void addTrigger(String trigger) 
    {
        onTriggerAdded = new EventListener()
        {
            @Override
            public void onEvent(Event event) 
            {
                EAVODataEvent aEvent = (EAVODataEvent) event;
                addTriggerTask = null;
                onTriggerAdded = null;
                ArrayList<EAVO> data = addEmpty(aEvent.data);
                updateTriggers(data, data.get((data.size()-2)));
                addingTrigger = false;
            }
        };
        addTrigger = new SeizureTrigger(trigger);
        addTriggerTask = TaskFactory.updateAndGetEAVO(addTrigger, Table.T_SEIZURE_TRIGGER, MC.SEIZURE_TRIGGER_ADDED, " WHERE deleted=0");
        addTriggerTask.addListener(MC.SEIZURE_TRIGGER_ADDED, onTriggerAdded);
        ModelFragment.executeAsyncTask(addTriggerTask);
    }
    
    /**
     * Changes and returns the given list: an add-new entry is appended and a blank is inserted at
     * 0. For example, [A, B] becomes [blank, A, B, add new], and an empty list becomes [blank, add
     * new], size 2, which the onGot methods read as having no real entries.
     */
    protected ArrayList<EAVO> addEmpty(ArrayList<EAVO> eavos)
    {
        eavos.add(new Empty(getString(R.string.add_new)));
        eavos.add(0, new Empty());
        return eavos;
    }
    
    /**
     * The model keeps the same list as the spinner, so position lookups in the selection listener
     * and getTypeIndex line up with what is shown.
     */
    public void updateTypes(ArrayList<EAVO> types, EAVO selected)
    {
        ModelFragment model = getMainActivity().getModel();
        model.currentSeizureTypes = types;
        typeSpinner.setEAVOItems(types,selected, R.layout.default_spinner_item, true);
        typeSpinner.refreshSpinnerPromptAfterSelection();
    }
    
    public void updateTriggers(ArrayList<EAVO> triggers, EAVO selected)
    {
        ModelFragment model = getMainActivity().getModel();
        model.currentSeizureTriggers = triggers;
        triggerSpinner.setEAVOItems(triggers,selected, R.layout.default_spinner_item, true);
        triggerSpinner.refreshSpinnerPromptAfterSelection();
    }
    
    /**
     * Cancelling an add restores the previous selection, or the first real entry if none matches.
     * addingTrigger is checked first, so when both flags are set only the trigger flag is cleared.
     * A cancel with no add pending comes from the dialog opened for an empty list, and it leaves
     * the screen without the back warning.
     */
    @Override
    public void onDialogNegativeClick() 
    {
        defaults = null;
        
        if (addingTrigger)
        {
            addingTrigger = false;
            int triggerIndex = getTriggerIndex();
            if (triggerIndex == -1) triggerIndex = 1;
            triggerSpinner.setSelection(triggerIndex);
        }
        else if (getAddingType())
        {
            setAddingType(false);
            int typeIndex = getTypeIndex();
            if (typeIndex == -1) typeIndex = 1;
            typeSpinner.setSelection(typeIndex);
        }
        else
        {
            warnBeforeBack = false;
            getMainActivity().onBackPressed();
        }
    }

    @Override
    public void onDismiss() 
    {
        defaults = null;
    }    
    
    @Override
    public void onBack() 
    {
        // The edit slot is cleared so that coming back later starts a new seizure.
        getMainActivity().getModel().editingSeizure = null;
        super.onBack();
    }
     
    public void displayTypesList()
    {
        // Asks, through the dispatcher, for the seizure types list screen to be displayed.
        dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, "SeizureTypesList", R.string.seizure_types, true));
    }
    
    public void displayTriggersList()
    {
        dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, "SeizureTriggersList", R.string.me_settings_seizure_triggers, true));
    }
    
    public void displayDateChangeDialog()
    {
        // The date dialog opens at the seizure's current date, and this fragment is made its
        // listener.
        DialogFragment dcd = displayDateDialog("DateTimePickerDialog", editingSeizure.date);
        ((DateTimePickerDialog)dcd).listener = this;
    }
    
    class DateChangeListener implements android.view.View.OnClickListener
    {  
        @Override
        public void onClick(View v) 
        {
            displayDateChangeDialog();
        }
    }
    
    class LengthChangedWatcher implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) 
        {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) 
        {
            // Shared by both length fields, it recomputes the whole length on each change. The
            // guard covers the time before both fields are assigned in onCreateView. Text that is
            // empty or not an integer counts as 0.
            if (lengthInput != null && lengthSecsInput != null)
            {
                String mins = lengthInput.getText().toString();
                String secs = lengthSecsInput.getText().toString();
                int minsInt = 0;
                int secsInt = 0;
                if (!mins.equals("") && NumberUtils.isInteger(mins)) minsInt = Integer.parseInt(mins);
                if (!secs.equals("") && NumberUtils.isInteger(secs)) secsInt = Integer.parseInt(secs);
                // Seconds of 60 or more carry into minutes: 1 min and 75 s becomes 2 min 15 s,
                // which is stored as 2.15f.
                int minsFromSecs = secsInt/60;
                minsInt += minsFromSecs;
                secsInt -= minsFromSecs*60;
                
                if (editingSeizure != null) editingSeizure.length = minsInt+secsInt/(float)100;
            }
        }

        @Override
        public void afterTextChanged(Editable s) 
        {}
    }
    
    class NotesChangedWatcher implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) 
        {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) 
        {
            // Notes are copied into the seizure on every change.
            if (notesInput != null) editingSeizure.notes = notesInput.getText().toString();
        }

        @Override
        public void afterTextChanged(Editable s) 
        {}
    }
    
    /**
     * Handles the stored-type lookup. It removes itself from the task; then, if the result is
     * non-empty, its first item becomes the type and is selected when found in the list. An empty
     * result keeps the default.
     */
    class OnSeizureTypeUpdated implements EventListener
    {

        @Override
        public void onEvent(Event event) 
        {
            getTypeTask.removeListener(MC.GOT_SEIZURE_TYPE_FOR_SEIZURE, onSeizureTypeUpdated);
            EAVODataEvent ede = (EAVODataEvent)event;
            if (ede.data.size() > 0)
            {
                editingSeizure.type = (SeizureType)ede.data.get(0);
                int typeIndex = getTypeIndex();
                if (typeIndex > -1) typeSpinner.setSelection(typeIndex);
            }
        }
    }
    
    /**
     * Same handling as OnSeizureTypeUpdated, for the trigger lookup.
     */
    class OnSeizureTriggerUpdated implements EventListener
    {

        @Override
        public void onEvent(Event event) 
        {
            getTriggerTask.removeListener(MC.GOT_SEIZURE_TRIGGER_FOR_SEIZURE, onSeizureTriggerUpdated);
            EAVODataEvent ede = (EAVODataEvent)event;
            if (ede.data.size() > 0)
            {
                editingSeizure.trigger = (SeizureTrigger)ede.data.get(0);
                int triggerIndex = getTriggerIndex();
                if (triggerIndex > -1) triggerSpinner.setSelection(triggerIndex);
            }
        }
    }
    
    public Boolean getAddingType()
    {
        return addingType;
    }

    public void setAddingType(Boolean addingType)
    {
        this.addingType = addingType;
    }

    /**
     * Shared by both spinners, which are told apart by comparing parent with each spinner's view.
     * Nothing is recorded while an add is pending.
     */
    class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener
    {
        
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
        {
            if (!getAddingType() && !addingTrigger)
            {
                ModelFragment model = getMainActivity().getModel();
                ArrayList<EAVO> types = model.currentSeizureTypes;
              
                if (parent == typeSpinner.spinnerview && types != null && types.size() > 1)
                {
                    // The last position is the add-new entry. The add flag is set before the
                    // selection is reset to the blank, so the selection event this causes is
                    // ignored by the guard, and then the dialog opens for a new type.
                    if (position == types.size()-1) 
                    {   
                        setAddingType(true);
                        typeSpinner.setSelection(0);
                        displayDefaultsDialog(true, false, true);
                    }
                    else
                    {
                        EAVO eavo = types.get(position);
                        // Selecting the blank placeholder keeps the previous type.
                        if (eavo instanceof Empty)
                        {
                            return;
                        }
                        else
                        {              
                            // Both the object and its id are stored on the seizure.
                            editingSeizure.type = (SeizureType)eavo;
                            editingSeizure.typeId = eavo.getId();
                            typeSpinner.refreshSpinnerPromptAfterSelection();
                        }
                    }   
                    
                }

                ArrayList<EAVO> triggers = getMainActivity().getModel().currentSeizureTriggers;
                
                if (parent == triggerSpinner.spinnerview && triggers != null && triggers.size() > 1)
                {
                    // Same handling as the type branch: add-new opens the dialog for a trigger,
                    // and the blank keeps the previous trigger.
                    if (position == triggers.size()-1) 
                    {  
                        addingTrigger = true;
                        triggerSpinner.setSelection(0);
                        displayDefaultsDialog(false, true, true);
                    }
                    else
                    {
                        EAVO eavo = triggers.get(position);
                        if (eavo instanceof Empty)
                        {
                            return;
                        }
                        else
                        {              
                            editingSeizure.trigger = (SeizureTrigger)eavo;
                            editingSeizure.triggerId = eavo.getId();
                            triggerSpinner.refreshSpinnerPromptAfterSelection();
                        }
                    }  

                }            
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) 
        {}
    }
    
    /**
     * Edit buttons open the list screens, and each checkbox writes its checked state into the
     * matching seizure flag. cb is set only for RightCheckBox views, and only the checkbox cases
     * read it.
     */
    class OptionsClickedListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) 
        {
            int id = v.getId();
            RightCheckBox cb = null;
         
            if (v instanceof RightCheckBox)
            {
                cb = (RightCheckBox)v;
            }
            
            switch (id)
            {
                case R.id.diary_record_seizure_edit_type_button:
                    displayTypesList();
                    break;
                    
                case R.id.diary_record_seizure_edit_triggers_button:
                    displayTriggersList();
                    break;
                    
                case R.id.diary_record_seizure_ambulance_check:
                    editingSeizure.ambulanceCalled = cb.isChecked();
                    break;
                    
                case R.id.diary_record_seizure_ambulance_needed_check:
                    editingSeizure.ambulanceNeeded = cb.isChecked();
                    break;
                    
                case R.id.diary_record_seizure_awake_check:
                    editingSeizure.awake = cb.isChecked();
                    break;
                    
                case R.id.diary_record_seizure_menstrual_check:
                    editingSeizure.menstrual = cb.isChecked();
                    break;
                    
                case R.id.diary_record_seizure_warning_check:
                    editingSeizure.warning = cb.isChecked();
                    break;
            }
        }
        
    }

    /**
     * Listens for losing focus on the seizure length seconds input
     *
     */
    class OnSecsFocusChangedListener implements View.OnFocusChangeListener
    {
        @Override
        public void onFocusChange(View view, boolean hasFocus) 
        {
            // When the seconds field loses focus, both fields are rewritten in normal form with
            // the same carry as LengthChangedWatcher; e.g. 0 and 90 become 1 and 30. Empty or
            // non-integer text is written back as 0.
            if (!hasFocus)
            {
                String mins = lengthInput.getText().toString();
                String secs = lengthSecsInput.getText().toString();
                int minsInt = 0;
                int secsInt = 0;
                if (!mins.equals("") && NumberUtils.isInteger(mins)) minsInt = Integer.parseInt(mins);
                if (!secs.equals("") && NumberUtils.isInteger(secs)) secsInt = Integer.parseInt(secs);
                int minsFromSecs = secsInt/60;
                minsInt += minsFromSecs;
                secsInt -= minsFromSecs*60;
                lengthInput.setText(String.valueOf(minsInt));
                lengthSecsInput.setText(String.valueOf(secsInt));
            }
        }
    }
}
