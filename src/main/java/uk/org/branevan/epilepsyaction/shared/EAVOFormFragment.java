/*
 * Base screen for forms whose fields are described by a list of EAVOFormValue entries, each bound
 * to one widget in the inflated layout. parseFormValues walks that list, and each entry is handled
 * in one of two ways. If its data still has to be loaded, its widget is hidden and its task is
 * started. Otherwise its value is pushed into whatever kind of widget its layoutId points at. When
 * a task's event arrives, completeTask finds the entry through tasksMap, stores the result and
 * binds it again. The init helpers record each widget in maps keyed by its id string, so onDestroy
 * can detach every listener. Deletion runs requestDelete, then deleteConfirmed, then
 * onDeleteCompleted; subclasses must set layoutId before onCreateView.
 */
package uk.org.branevan.epilepsyaction.shared;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.telrolor.dispatcher.events.Event;
import com.telrolor.dispatcher.events.EventListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import uk.org.branevan.epilepsyaction.EAFragment;
import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.adapters.EAVOComparator;
import uk.org.branevan.epilepsyaction.components.RightCheckBox;
import uk.org.branevan.epilepsyaction.components.RightToggle;
import uk.org.branevan.epilepsyaction.components.TitleEditText;
import uk.org.branevan.epilepsyaction.components.TitleSpinner;
import uk.org.branevan.epilepsyaction.components.TitleTextView;
import uk.org.branevan.epilepsyaction.dialogs.CheckListDialog;
import uk.org.branevan.epilepsyaction.events.EAVODataEvent;
import uk.org.branevan.epilepsyaction.factories.FragmentFactory;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.tasks.DeleteEAVOTask;
import uk.org.branevan.epilepsyaction.model.tasks.EAVOTask;
import uk.org.branevan.epilepsyaction.model.tasks.GetEAVOTask;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.EAVOFormValue;
import uk.org.branevan.epilepsyaction.model.vo.EAVOFormValueType;
import uk.org.branevan.epilepsyaction.model.vo.Empty;
import uk.org.branevan.epilepsyaction.model.vo.SeizureType;

public class EAVOFormFragment extends EAFragment implements CheckListDialog.CheckListDialogListener
{
    /**
     * Turns a tap on a row added by addLayoutView into its index among its parent's children, then
     * passes it to onListClick.
     */
    protected class ListOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Stays -1 if the clicked view is not found among its parent's children; for the third
            // row of a layout the loop stops at 2.
            int position = -1;
            ViewGroup vg = (ViewGroup)v.getParent();
            for (int i=0; i < vg.getChildCount(); i++)
            {
                View next = vg.getChildAt(i);
                if (next.equals(v))
                {
                    position = i;
                    break;
                }
            }
            onListClick(v, position);
        }
    }

    protected CheckListDialog checkDialog;

    protected EditText userSelectedTextView;
    /**
     * The form's field descriptions; a null list makes parseFormValues do nothing.
     */
    public ArrayList<EAVOFormValue> values;

    protected DeleteEAVOTask deleteTask;
    protected ListOnClickListener layoutListener;
    protected EAVO itemToDelete;
    /**
     * Event name used when deleteConfirmed has to build its own delete task.
     */
    protected String deleteEvent;

    /**
     * Built in onCreateView, so it exists before any task is started by parseFormValues.
     */
    protected EventListener dataListener;

    protected View inflatedView;
    /**
     * A value of -1 means the screen has no options menu; onCreateView only asks for one when this
     * is 0 or more.
     */
    public int menuId = -1;
    public int layoutId = -1;
    /**
     * Every deletion path sets this back to false before it navigates back.
     */
    public Boolean warnBeforeBack = false;

    /**
     * Links each running load task to the form value its result fills; entries are kept until
     * onDestroy destroys the tasks.
     */
    public HashMap<EAVOTask, EAVOFormValue> tasksMap = new HashMap<EAVOTask, EAVOFormValue>();

    /**
     * Each of these maps is keyed by String.valueOf of the view id, so registering the same id
     * twice replaces the earlier entry.
     */
    public HashMap<String, EditText> observedEditTexts = new HashMap<String, EditText>();
    public HashMap<String, TitleEditText> observedTitleEditTexts = new HashMap<String, TitleEditText>();
    public HashMap<String, TitleEditText> watchedEditTexts = new HashMap<String, TitleEditText>();
    /**
     * Keeps the watcher given for each field, so onDestroy can pass the same instance to
     * removeTextChangedListener.
     */
    public HashMap<TitleEditText, TextWatcher> editTextWatchers = new HashMap<TitleEditText, TextWatcher>();
    public HashMap<String, RightCheckBox> observedCheckBoxes = new HashMap<String, RightCheckBox>();
    public HashMap<String, ToggleButton> observedToggles = new HashMap<String, ToggleButton>();
    public HashMap<String, RightToggle> observedRightToggles = new HashMap<String, RightToggle>();
    public HashMap<String, TitleSpinner> observedSpinners = new HashMap<String, TitleSpinner>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        inflatedView = inflater.inflate(layoutId, container, false);
        // Must run before any call to handleTask, because handleTask registers this listener on
        // every task it starts.
        createDataListener();
        if (menuId > -1) setHasOptionsMenu(true);
        return inflatedView;
    }

    @Override
    public void onDestroy() 
    {
        if (deleteTask != null)
        {
            deleteTask.destroy();
            deleteTask = null;
        }
        
        // Destroying the tasks and removing dataListener stops a late result from reaching
        // completeTask after inflatedView has been cleared.
        Set<EAVOTask> tasks = tasksMap.keySet();
        for (EAVOTask task : tasks)
        {
            task.destroy();
            task.removeListener(task.getEventName(), dataListener);
        }
        tasksMap.clear();
        
        Collection<EditText> ets = observedEditTexts.values(); 
        for (EditText et : ets)
        {
            et.setOnClickListener(null);
        }
        observedEditTexts.clear();

        Collection<TitleEditText> tets = observedTitleEditTexts.values();
        for (TitleEditText tet : tets)
        {
            tet.textview.setOnClickListener(null);
        }
        observedTitleEditTexts.clear();

        for (TitleEditText tet : watchedEditTexts.values())
        {
            TextWatcher watcher = editTextWatchers.get(tet);
            tet.textview.removeTextChangedListener(watcher);
            tet.textview.setOnClickListener(null);
        }
        watchedEditTexts.clear();
        editTextWatchers.clear();
        
        Collection<RightCheckBox> rcbs = observedCheckBoxes.values();
        for (RightCheckBox rcb : rcbs)
        {
            rcb.setOnClickListener(null);
        }
        observedCheckBoxes.clear();
        
        Collection<ToggleButton> tbs = observedToggles.values();
        for (ToggleButton tb : tbs)
        {
            tb.setOnClickListener(null);
        }
        observedToggles.clear();

        Collection<RightToggle> rts = observedRightToggles.values();
        for (RightToggle rt : rts)
        {
            rt.setOnClickListener(null);
        }
        observedRightToggles.clear();

        Collection<TitleSpinner> tss = observedSpinners.values();
        for (TitleSpinner ts : tss)
        {
            ts.spinnerview.setOnItemSelectedListener(null);
        }
        observedSpinners.clear();
        
        Collection<ImageButton> bs = observedImageButtons.values();
        for (ImageButton b : bs)
        {
            b.setOnClickListener(null);
        }
        observedImageButtons.clear();
        
        inflatedView = null;
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(menuId, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Confirms with a title-only dialog and builds the delete task from deleteEvent.
     */
    protected void requestDelete(int dialogTitleId, EAVO itemToDelete, String deleteEvent)
    {
        requestDelete(dialogTitleId, -1, itemToDelete, deleteEvent, null);
    }

    protected void requestDelete(int dialogTitleId, int dialogMessageId, EAVO itemToDelete, String deleteEvent)
    {
        requestDelete(dialogTitleId, dialogMessageId, itemToDelete, deleteEvent, null);
    }

    /**
     * A dialogTitleId of -1 skips the dialog and deletes at once. A dialogMessageId of -1 gives a
     * dialog with a title but no message or icon. When deleteTask is null, one is built later by
     * deleteConfirmed.
     */
    protected void requestDelete(int dialogTitleId, int dialogMessageId, EAVO itemToDelete, String deleteEvent, DeleteEAVOTask deleteTask)
    {
        DialogInterface.OnClickListener yesClick = new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
                deleteConfirmed();
            }
        };

        // Stored in fields because the dialog's yes button calls deleteConfirmed later, after this
        // method has returned.
        this.itemToDelete = itemToDelete;
        this.deleteEvent = deleteEvent;
        this.deleteTask = deleteTask;

        if (dialogTitleId > -1)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (dialogMessageId != -1)
            {
                builder.setMessage(dialogMessageId);
                builder.setIcon(R.drawable.ic_action_warning_dark);
            }
            AlertDialog dialog = 
                    builder.setTitle(dialogTitleId).
                    setPositiveButton(R.string.yes, yesClick).
                    setNegativeButton(R.string.no, null).
                    create();
            dialog.show();
        }
        else
        {
            deleteConfirmed();
        }
    }

    protected void deleteConfirmed()
    {
        // An id of -1 marks an item that was never stored, so nothing has to be deleted and the
        // screen just closes.
        if (itemToDelete.getId() == -1)
        {
            warnBeforeBack = false;
            getMainActivity().onBackPressed();
        }
        else
        {
            // When the delete finishes, this listener destroys the task and then calls
            // onDeleteCompleted to leave the screen.
            EventListener listener = new EventListener()
            {
                @Override
                public void onEvent(Event event)
                {
                    deleteTask.destroy();
                    deleteTask = null;
                    onDeleteCompleted();
                }
            };
            // A built task listens on deleteEvent; a task passed in through requestDelete is
            // listened to on its own event name instead.
            if (deleteTask == null)
            {
                deleteTask = TaskFactory.deleteEAVO(itemToDelete, true, deleteEvent);
                deleteTask.addListener(deleteEvent, listener);
                ModelFragment.executeAsyncTask(deleteTask);
            }
            else
            {
                deleteTask.addListener(deleteTask.getEventName(), listener);
                ModelFragment.executeAsyncTask(deleteTask);
            }
        }
    }

    protected void onDeleteCompleted()
    {
        if (deleteTask != null)
        {
            deleteTask.destroy();
            deleteTask = null;
        }
        warnBeforeBack = false;
        getMainActivity().onBackPressed();
    }

    /**
     * Shows the generic error text followed by each error string, with a newline between errors
     * but none after the last. For errors [a, b] the message is the generic text, then a, a
     * newline, then b. The first error follows the generic text with no separator.
     */
    protected void displayFormError(int title, ArrayList<Integer> errors)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.generic_form_error));

        Integer error;
        int l = errors.size();
        for (int i=0; i<l; i++)
        {
            error = errors.get(i);
            sb.append(getString(error.intValue()));
            if (i < (l-1)) sb.append("\n");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog =
                builder.setTitle(title).
                setMessage(sb.toString()).
                setPositiveButton(R.string.ok, null).
                create();
        dialog.show();
    }

    protected void displayFormError(int title, String error)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog =
                builder.setTitle(title).
                setMessage(error).
                setPositiveButton(R.string.ok, null).
                create();
        dialog.show();
    }

    /**
     * Makes the field read-only to the keyboard (TYPE_NULL, not focusable), so a tap reaches the
     * click listener instead of starting text entry.
     */
    protected EditText initObservedEditTextField(View v, int id, View.OnClickListener listener)
    {
        EditText et = (EditText)v.findViewById(id);
        et.setInputType(InputType.TYPE_NULL);
        et.setFocusable(false);
        et.setOnClickListener(listener);
        observedEditTexts.put(String.valueOf(id), et);
        return et;
    }

    protected TitleEditText initObservedTitleEditTextField(View v, int id, View.OnClickListener listener)
    {
        TitleEditText tet = (TitleEditText)v.findViewById(id);
        tet.textview.setInputType(InputType.TYPE_NULL);
        tet.textview.setFocusable(false);
        tet.textview.setOnClickListener(listener);
        observedTitleEditTexts.put(String.valueOf(id), tet);
        return tet;
    }

    /**
     * Picks the input type from the field itself, and the password setting wins over multi-line. A
     * single-line field that is not a password gets plain TYPE_CLASS_TEXT.
     */
    protected TitleEditText initWatchedEditTextField(View v, int id, TextWatcher watcher)
    {
        int inputMode = InputType.TYPE_CLASS_TEXT;
        TitleEditText tet = (TitleEditText)v.findViewById(id);
        if (tet.password())
        {
            inputMode = inputMode | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        else if (!tet.isSingleLine())
        {
            inputMode = inputMode | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        return initWatchedEditTextField(v, id, watcher, inputMode);
    }

    /**
     * Stores both the field and its watcher, so that onDestroy can detach them.
     */
    protected TitleEditText initWatchedEditTextField(View v, int id, TextWatcher watcher, int inputMode)
    {
        TitleEditText tet = (TitleEditText)v.findViewById(id);
        tet.textview.addTextChangedListener(watcher);
        tet.textview.setInputType(inputMode);
        watchedEditTexts.put(String.valueOf(id), tet);
        editTextWatchers.put(tet, watcher);
        return tet;
    }

    protected RightCheckBox initObservedCheckBox(View v, int id, View.OnClickListener listener)
    {
        RightCheckBox rcb = (RightCheckBox)v.findViewById(id);
        rcb.setOnClickListener(listener);
        observedCheckBoxes.put(String.valueOf(id), rcb);
        return rcb;
    }

    protected ToggleButton initObservedToggle(View v, int id, View.OnClickListener listener)
    {
        ToggleButton rt = (ToggleButton)v.findViewById(id);
        rt.setOnClickListener(listener);
        observedToggles.put(String.valueOf(id), rt);
        return rt;
    }

    protected RightToggle initObservedRightToggle(View v, int id, View.OnClickListener listener)
    {
        RightToggle rt = (RightToggle)v.findViewById(id);
        rt.setOnClickListener(listener);
        observedRightToggles.put(String.valueOf(id), rt);
        return rt;
    }

    protected TitleSpinner initObservedSpinner(View v, int id, AdapterView.OnItemSelectedListener listener)
    {
        TitleSpinner ts = (TitleSpinner)v.findViewById(id);
        ts.spinnerview.setOnItemSelectedListener(listener);
        observedSpinners.put(String.valueOf(id), ts);
        return ts;
    }

    /**
     * Binds each value in list order, then restyles the whole view once all fields have been shown
     * or hidden.
     */
    protected void parseFormValues()
    {
        if (values == null) return;
        for (EAVOFormValue value : values) 
        {
            parseFormValue(value);
        }
        updateBackgrounds(null);
    }

    /**
     * Works on the whole inflated view when v is null. For each group it does two passes. The
     * first pass finds the first and last visible children tagged "setBG". The second pass gives
     * the tagged children rounded-edge backgrounds and top and bottom padding in pixels, and it
     * recurses into every child. For three visible tagged rows the result is top (10, 2), mid (2,
     * 2) and bottom (2, 10).
     */
    public void updateBackgrounds(View v)
    {
        if (v == null)
        {
            v = inflatedView;
        }
        if (v instanceof ViewGroup)
        {
            View child;
            ViewGroup vg = (ViewGroup)v;
            int count = vg.getChildCount();
            View firstChild = null;
            View lastChild = null;
            for (int i=0; i<count; i++)
            {
                child = vg.getChildAt(i);
                if (shouldAddBackground(child) && (child.getVisibility() == View.VISIBLE))
                {
                    if (firstChild == null) firstChild = child;
                    lastChild = child;
                }
            }
            for (int i=0; i<count; i++)
            {
                child = vg.getChildAt(i);
                if (shouldAddBackground(child))
                {
                    if (child.equals(firstChild) && (child.equals(lastChild)))
                    {
                        // A parent tagged "hasTitle" has a title above its rows, so its first row
                        // gets the middle shape and a lone row gets the bottom shape.
                        if ((v.getTag() != null) && (v.getTag().equals("hasTitle")))
                        {
                            child.setBackgroundResource(R.drawable.rounded_edges_bottom);
                        }
                        else
                        {
                            child.setBackgroundResource(R.drawable.rounded_edges_all);
                        }
                        child.setPadding(child.getPaddingLeft(), 10, child.getPaddingRight(), 10);
                    }
                    else if (child.equals(firstChild))
                    {
                        if ((v.getTag() != null) && (v.getTag().equals("hasTitle")))
                        {
                            child.setBackgroundResource(R.drawable.rounded_edges_mid);
                        }
                        else
                        {
                            child.setBackgroundResource(R.drawable.rounded_edges_top);
                        }
                        child.setPadding(child.getPaddingLeft(), 10, child.getPaddingRight(), 2);
                    }
                    else if (child.equals(lastChild))
                    {
                        child.setBackgroundResource(R.drawable.rounded_edges_bottom);
                        child.setPadding(child.getPaddingLeft(), 2, child.getPaddingRight(), 10);
                    }
                    else
                    {
                        child.setBackgroundResource(R.drawable.rounded_edges_mid);
                        child.setPadding(child.getPaddingLeft(), 2, child.getPaddingRight(), 2);
                    }
                }
                //Check each child for children
                updateBackgrounds(child);
            }
        }
    }

    /**
     * Child tags must be Strings or null, because the tag is cast before it is compared.
     */
    protected Boolean shouldAddBackground(View child)
    {
        String tag = (String)child.getTag();
        return ((tag != null) && (tag.equals("setBG")));
    }

    /**
     * Chooses one of three paths. A value with a task but no data yet starts the task, and its
     * widget stays hidden until completeTask calls this method again. A value that cannot be
     * edited and has no data is hidden. Any other value is shown and bound according to the kind
     * of widget found at value.layoutId.
     */
    protected void parseFormValue(EAVOFormValue value)
    {
        View comp = inflatedView.findViewById(value.layoutId);
        Boolean doTask = false;

        if (value.task != null)
        {
            // List types are judged loaded by eavoList and the other types by value.
            // parseEAVOResult stores "" or a list even for empty results, so a finished task is
            // never started a second time.
            if ((value.type == EAVOFormValueType.EAVO_LIST) || (value.type == EAVOFormValueType.EAVO_LIST_FIXED))
            {
                if (value.eavoList == null) doTask = true;
            }
            else if (value.value == null) doTask = true;
        }

        if (doTask)
        {
            comp.setVisibility(View.GONE);
            handleTask(value);
        }
        else if (!value.canEdit && ((value.value == null) || (value.value.equals(""))) && ((value.eavoList == null) || (value.eavoList.size() == 0)))
        {
            comp.setVisibility(View.GONE);
        }
        else
        {
            comp.setVisibility(View.VISIBLE);
            if (comp instanceof TextView)
            {
                TextView tv = (TextView)comp;
                if (value.value != null)
                {
                    tv.setText(String.valueOf(value.value));
                }
            }
            else if (comp instanceof TitleTextView)
            {
                TitleTextView ttv = (TitleTextView)comp;
                if (value.value != null)
                {
                    ttv.setText(String.valueOf(value.value));
                }
            }
            else if (comp instanceof TitleEditText)
            {
                TitleEditText tet = (TitleEditText)comp;
                if (value.value != null)
                {
                    tet.setText(String.valueOf(value.value));
                }
                tet.setEnabled(value.canEdit);
                if (value.hintId > 0)
                {
                    tet.setHint(getString(value.hintId));
                }
            }
            else if (comp instanceof CheckBox)
            {
                CheckBox cb = (CheckBox)comp;
                if (value.value != null)
                {
                    cb.setChecked((Boolean)value.value);
                }
                else
                {
                    cb.setChecked(false);
                }
                cb.setFocusable(value.canEdit);
                cb.setClickable(value.canEdit);
            }
            else if (comp instanceof RightCheckBox)
            {
                RightCheckBox rcb = (RightCheckBox)comp;
                if (value.value != null)
                {
                    rcb.setChecked((Boolean)value.value);
                }
                else
                {
                    rcb.setChecked(false);
                }
                rcb.setEnabled(value.canEdit);
            }
            else if (comp instanceof TitleSpinner)
            {
                TitleSpinner ts = (TitleSpinner)comp;
                ts.setEnabled(value.canEdit);
                if (value.hintId > 0)
                {
                    ts.setPrompt(getString(value.hintId));
                }
                populateSpinner(ts, value);
            }
            else if (comp instanceof ListView)
            {
                ListView lv = (ListView)comp;
                populateList(lv, value);
            }
            else if (comp instanceof LinearLayout)
            {
                LinearLayout ll = (LinearLayout)comp;
                populateLayout(ll, value);        
            }
            updateBackgrounds(null);
        }
    }

    /**
     * Fills a spinner according to the value type; a null value leaves the spinner unchanged for
     * the string and EAVO types.
     */
    protected void populateSpinner(TitleSpinner ts, EAVOFormValue value)
    {
        switch (value.type)
        {
            case STRING:
                if (value.value != null)
                {
                    String strValue = String.valueOf(value.value);
                    String[] strItems = {strValue};
                    ts.setStringItems(strItems, strValue, true);
                }
                break;
            case STRING_LIST:
            case STRING_LIST_FIXED:
                if (value.value != null)
                {
                    int i = 0;
                    // List values must be an Object[], or the String that parseEAVOResult joins
                    // from a task's result, shown as one item; each item is shown by its toString.
                    Object[] items = value.value instanceof String ? new Object[] {value.value} : (Object[])value.value;
                    String[] strlistItems = new String[items.length];
                    for (Object item : items) 
                    {
                        strlistItems[i++] = item.toString();
                    }
                    ts.setStringItems(strlistItems, null, false);
                }
                break;
            case EAVO:
                // An empty task result leaves "" here, which shows nothing.
                if (value.value instanceof EAVO)
                {
                    String eavoValue = ((EAVO)value.value).getDisplayName();
                    String[] eavoItems = { eavoValue };
                    ts.setStringItems(eavoItems, eavoValue, false);
                }
                break;
            case EAVO_LIST:
                // Adds an Empty entry at the start and an "add new" entry at the end, so the
                // loaded items move up by one. For data [A, B] with B chosen, the list becomes
                // [Empty, A, B, add new] and indexOf selects 2.
                value.eavoList.add(0, new Empty());
                value.eavoList.add(new SeizureType(getString(R.string.add_new)));
                ts.setEAVOItems(value.eavoList, null, R.layout.default_spinner_item, true);
                if (value.value != null) ts.setSelection(value.eavoList.indexOf(value.value));
                break;
            case EAVO_LIST_FIXED:
                if (value.eavoList != null)
                {
                    ts.setEAVOItems(value.eavoList, null, R.layout.default_spinner_item, false);
                    if (value.value != null) ts.setSelection(value.eavoList.indexOf(value.value));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the layout from scratch: one row for each EAVO in eavoList, or else one row for the
     * value's text. Nothing is added when both are null.
     */
    private void populateLayout(LinearLayout l, EAVOFormValue value)
    {
        l.removeAllViews();
        LayoutInflater inflater = getActivity().getLayoutInflater();

        if (value.eavoList != null)
        {
            for (EAVO eavo : value.eavoList)
            {
                addLayoutView(inflater, l, eavo.toString(), value.canEdit);
            }
        }
        else if (value.value != null)
        {
            addLayoutView(inflater, l, value.value.toString(), value.canEdit);
        }
    }
    
    /**
     * Tags the row "setBG" so updateBackgrounds styles it. One ListOnClickListener is created on
     * first use and shared by every editable row.
     */
    private void addLayoutView(LayoutInflater inflater, LinearLayout l, String text, Boolean canEdit)
    {
        View v = inflater.inflate(R.layout.default_list_item, null);
        v.setTag("setBG");
        
        TextView t = (TextView)v.findViewById(R.id.textview_spinner);
        t.setText(text);

        l.addView(v);

        if (canEdit)
        {
            if (layoutListener == null) layoutListener = new ListOnClickListener();
            v.setOnClickListener(layoutListener); 
        }
    }

    /**
     * Hook for subclasses, called with the tapped row and its index, or -1 when the row was not
     * found; it does nothing by default.
     */
    protected void onListClick(View v, int position)
    {

    }

    /**
     * Only list types fill the ListView, showing each EAVO by its toString; the other types log a
     * warning and leave the list without an adapter.
     */
    private void populateList(ListView lv, EAVOFormValue value)
    {
        ArrayAdapter<EAVO> adapter = new ArrayAdapter<EAVO>(getActivity(), android.R.layout.simple_list_item_1);
        switch (value.type)
        {
            case STRING:
            case STRING_LIST:
            case STRING_LIST_FIXED:
            case EAVO:
                Log.w("EAVOFormFragment", "Values for a listview must be declared as an EAVO_LIST");
                break;
            case EAVO_LIST:
            case EAVO_LIST_FIXED:
                EAVO eavo;
                for (Iterator<EAVO> i = value.eavoList.iterator(); i.hasNext();) 
                {
                    eavo = i.next();
                    adapter.add(eavo);
                }
                lv.setAdapter(adapter);
                break;
            default:
                break;
        }
    }

    /**
     * Stores a task's result on the form value. Empty results become "" for single and joined
     * types, which parseFormValue counts as loaded but empty. The first item is kept as text for
     * STRING and as the object itself for EAVO, and list types keep the whole list.
     */
    protected void parseEAVOResult(ArrayList<EAVO> data, EAVOFormValue value)
    {
        switch (value.type)
        {
            case STRING:
                if (data.size() == 0)
                {
                    value.value = "";
                }
                else
                {
                    value.value = data.get(0).toString();
                }
                break;
            case STRING_LIST:
            case STRING_LIST_FIXED:
                if (data.size() == 0)
                {
                    value.value = "";
                }
                else
                {
                    value.value = buildString(data);
                }
                break;
            case EAVO:
                if (data.size() == 0)
                {
                    value.value = "";
                }
                else
                {
                    value.value = data.get(0);
                }
                break;
            case EAVO_LIST:
            case EAVO_LIST_FIXED:
                value.eavoList = data;
                break;
            default:
                break;
        }
    }

    /**
     * Needs at least one item, which parseEAVOResult makes sure of. The list is sorted in place
     * with EAVOComparator when its first item has a list section. Display names are then joined
     * with ", ": for A, B and C the countdown len puts separators after A and B only, giving "A,
     * B, C".
     */
    protected String buildString(ArrayList<EAVO> data)
    {
        StringBuilder b = new StringBuilder();

        if (data.get(0).getListSection() != null)
        {
            Collections.sort(data, new EAVOComparator());
        }

        int len = data.size();
        for (EAVO item : data) 
        {
            len--;
            b.append(item.getDisplayName());
            if (len > 0) b.append(", ");
        }

        return b.toString();
    }

    /**
     * Casts every event it receives to EAVODataEvent, so only tasks that send that event may be
     * registered through handleTask.
     */
    protected void createDataListener()
    {
        dataListener = new EventListener()
        {
            @Override
            public void onEvent(Event event)
            {
                EAVODataEvent ede = (EAVODataEvent)event;
                completeTask(ede);
            }
        };
    }

    /**
     * The event names its task, which leads back to the form value it was started for; binding
     * again then takes the loaded path in parseFormValue.
     */
    protected void completeTask(EAVODataEvent ede)
    {
        EAVOTask task = ede.task;
        EAVOFormValue value = tasksMap.get(task);
        parseEAVOResult(ede.data, value);
        parseFormValue(value);
    }

    /**
     * The value's task must be an EAVOTask. The listener is added before the task is executed, so
     * its completion event cannot arrive unheard.
     */
    protected void handleTask(EAVOFormValue value)
    {
        AsyncTask<Void, ?, ?> task = value.task;
        EAVOTask eavoTask = (EAVOTask)task;
        tasksMap.put(eavoTask, value);
        eavoTask.addListener(eavoTask.getEventName(), dataListener);
        ModelFragment.executeAsyncTask(task);
    }

    /**
     * Reuses any dialog already present under the "CheckListDialog" tag and only shows it if it is
     * not added yet. It then sets the listener and starts both load tasks on every call.
     */
    protected void displayCheckListDialog(int titleId, GetEAVOTask listTask, GetEAVOTask selectedTask, Boolean allowMultiple)
    {
        FragmentManager fragMan = getActivity().getSupportFragmentManager();
        checkDialog = (CheckListDialog)FragmentFactory.getDialogByTag(this, "CheckListDialog", fragMan, titleId, R.string.done, -1, allowMultiple);
        if (!checkDialog.isAdded()) checkDialog.show(fragMan, "CheckListDialog");
        checkDialog.setListener(this);
        checkDialog.execute(listTask, selectedTask);
    }

    /**
     * Clears dialogTag when the dialog finishes; subclasses that override this should do the same.
     */
    @Override
    public void onCheckListDone(DialogInterface dialog, ArrayList<EAVO> eavos, ArrayList<EAVO> selected, ArrayList<EAVO> preSelected)
    {
        dialogTag = null;
    }

    @Override
    public void onCheckListDismiss(DialogInterface dialog)
    {
        dialogTag = null;
    }

    /**
     * Hook for subclasses; the default does nothing.
     */
    public void checkAndSave()
    {

    }

    /**
     * Returns true by default; subclasses override it to decide about discarding before going
     * back.
     */
    public boolean discardBeforeBack()
    {
        return true;
    }
}
