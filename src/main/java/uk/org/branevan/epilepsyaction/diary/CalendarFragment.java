/*
 * Shows a month grid with a seizure count on each day, plus a list of the seizures on the selected
 * day. The month Calendar is the shared state. The arrow listeners move it, refreshCalendar
 * redraws the grid and title from it, and updateSeizures fetches that month's seizures in the
 * background. When the fetch reports back, onSeizuresUpdated turns the seizures into per-day count
 * labels for the adapter and reselects the adapter's selected day, which fills the list. Tapping a
 * listed seizure stores it on the model and asks for the ViewSeizure screen.
 */
package uk.org.branevan.epilepsyaction.diary;

import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.telrolor.dispatcher.events.Event;
import com.telrolor.dispatcher.events.EventListener;

import java.util.ArrayList;
import java.util.Calendar;

import uk.org.branevan.epilepsyaction.EAFragment;
import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.adapters.CalendarAdapter;
import uk.org.branevan.epilepsyaction.adapters.EAVOListAdapter;
import uk.org.branevan.epilepsyaction.events.EAVODataEvent;
import uk.org.branevan.epilepsyaction.events.FragmentDisplayEvent;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.constants.MC;
import uk.org.branevan.epilepsyaction.model.tasks.GetEAVOTask;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.Seizure;

public class CalendarFragment extends EAFragment {
	public CalendarAdapter calendarAdapter;
	public Handler handler;
	public ImageButton previousArrow;
	public ImageButton nextArrow;
	public Calendar month;
	public GridView gridview;
	public TextView title;
	/**
	 * Count labels for days 1 to 31, at index day minus one; rebuilt on every fetch result.
	 */
	public String[] items; 
	public ListView listview;
	public ArrayAdapter<EAVO> seizureListAdapter;
	
	private GetEAVOTask getSeizuresTask;
	private EventListener seizuresListener;
	/**
	 * Seizures from the latest fetch, set in onSeizuresUpdated; getSeizuresForDay reads it when a
	 * day is selected.
	 */
	private ArrayList<EAVO> seizures;
	/**
	 * Day number taken from the adapter after each fetch or from a tapped cell; -1 until then.
	 */
	private int selectedDay = -1; 
	
	public static CalendarFragment newInstance() {
		CalendarFragment frag = new CalendarFragment();
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View result = inflater.inflate(R.layout.calendar, container, false);
		
		// Starts at the current time; setDate() then rewrites year, month and day through its
		// string form.
		month = Calendar.getInstance();
		setDate();
		
		calendarAdapter = new CalendarAdapter(getActivity(), month);
		
		gridview = (GridView) result.findViewById(R.id.calendar_gridview);
		gridview.setAdapter(calendarAdapter);
		
		listview = (ListView) result.findViewById(R.id.calendar_listview);
		
		handler = new Handler();
		
		title = (TextView) result.findViewById(R.id.calendar_title);
		previousArrow = (ImageButton) result.findViewById(R.id.calendar_previous);
		nextArrow = (ImageButton) result.findViewById(R.id.calendar_next);
		
		// The pattern gives the full month name and a four-digit year; refreshCalendar sets the
		// same text after each month change.
		title.setText(DateFormat.format("MMMM yyyy", month));
		
		previousArrow.setOnClickListener(new PreviousMonthTappedListener());
		
		nextArrow.setOnClickListener(new NextMonthTappedListener());
		
		gridview.setOnItemClickListener(new DayTappedListener());
		listview.setOnItemClickListener(new SeizureTappedListener());
		
		setHasOptionsMenu(true);
		
		return result;
	}
	
	@Override
	public void onDestroy() {
		// Destroying the pending fetch keeps its listener from calling onSeizuresUpdated on a
		// fragment that is going away.
		if (getSeizuresTask != null) {
			getSeizuresTask.destroy();
			getSeizuresTask = null;
			seizuresListener = null;
		}
		
		if (calendarAdapter != null) {
			calendarAdapter.destroy();
			calendarAdapter = null;
		}
		
		super.onDestroy();		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// refreshCalendar finds the title through getView(), which returns the view only after
		// onCreateView has returned, so the first refresh happens here.
		refreshCalendar();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.add_list, menu);     

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each branch falls through to the super call, so the returned value always comes from the
		// base class.
		switch(item.getItemId()){
			case R.id.menu_add:
	    		addSeizure();
	    		break;
			case R.id.menu_list:
				displaySeizuresList();
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}

	private void addSeizure() {
		dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, 
				"RecordSeizure", R.string.record_seizure, true));
	}
	
	private void displaySeizuresList() {
		dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, 
				"SeizureList", R.string.seizure_list, true));
	}

	/**
	 * Each call destroys a still-pending earlier task, so only the last month's result arrives.
	 * Fetches seizures for the month now held in month.
	 */
	public void updateSeizures() {
		// The new listener is made per call and clears both fields once its result arrives, so
		// onDestroy and later calls see no task once a fetch has finished.
		if (getSeizuresTask != null) getSeizuresTask.destroy();
		seizuresListener = new EventListener() {
			@Override
			public void onEvent(Event event) {
				EAVODataEvent aEvent = (EAVODataEvent)event;
				onSeizuresUpdated(aEvent.data);

				getSeizuresTask = null;
				seizuresListener = null;
			}
		};
		
		getSeizuresTask = TaskFactory.getSeizuresForDate(
				month, MC.GOT_SEIZURES);
		getSeizuresTask.addListener(MC.GOT_SEIZURES, seizuresListener);
		
		ModelFragment.executeAsyncTask(getSeizuresTask);
	}

	public void refreshCalendar() {
	    TextView title = (TextView) getView().findViewById(R.id.calendar_title);
	    
	    calendarAdapter.refreshDays();
	    calendarAdapter.notifyDataSetChanged();

	    // The fetch runs in the background, so counts and the day list are filled in later by
	    // onSeizuresUpdated, not here.
	    updateSeizures();
		
	    title.setText(DateFormat.format("MMMM yyyy", month));
	}
	
	public void setDate(){
		Calendar cal = Calendar.getInstance();
		
		// Calendar.MONTH is zero-based and the string keeps it that way, which is what set()
		// expects in setDate(String). March goes out as 2 and comes back as March.
		String date = cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.MONTH) + "-" + 
				cal.get(Calendar.DATE);
		
		setDate(date);
	
	}
	
	/**
	 * Expects "year-month-day" with a zero-based month; the time-of-day fields of month are left
	 * as they were.
	 */
	public void setDate(String date) {
		String[] dateArr = date.split("-");
		month.set(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]), Integer.parseInt(dateArr[2]));
	}
	
	private void selectDay(int day) {
		calendarAdapter.setSelected(day);
		
		// Depends on seizures having been set by a completed fetch.
		ArrayList<EAVO> daySeizures = getSeizuresForDay(day);
		
		// A fresh adapter is built on each selection, replacing the list's previous one.
		EAVOListAdapter adapter = new EAVOListAdapter(
				getActivity(), R.layout.searchable_list_item, false);
		adapter.setItems(daySeizures, true);
		
		listview.setAdapter(adapter);
	}
	
	private ArrayList<EAVO> getSeizuresForDay(int day) {
		ArrayList<EAVO> daySeizures = new ArrayList<EAVO>();
		
		// Matches on day of month alone, so the result is right only while seizures holds just the
		// displayed month's entries.
		int len = seizures.size();
		for (int i=0; i<len; i++) {
			Seizure seizure = (Seizure)seizures.get(i);
			int sDay = seizure.date.get(Calendar.DAY_OF_MONTH);
			
			if (sDay == day) {
				daySeizures.add(seizure);
			}
		}
		
		return daySeizures;
	}
	
	public void onSeizuresUpdated(ArrayList<EAVO> seizures) {
		this.seizures = seizures;
		
		int[] intItems = new int[31];
		items = new String[31];
		
		int len = seizures.size();
		for (int i=0; i<len; i++) {
			Seizure seizure = (Seizure)seizures.get(i);
			int day = seizure.date.get(Calendar.DAY_OF_MONTH);
			// A seizure on day 5 lands in slot 4. Three seizures that day give intItems[4] = 3,
			// shown as "3".
			intItems[day-1]++;
		}
		
		for (int i=0; i<31; i++) {
			int n = intItems[i];
			
			// Days with no seizures get an empty label. Counts above 99 show as "99+", so a day
			// with 120 reads "99+".
			if (n < 1) {
				items[i] = "";
			}
			else {
				if (n > 99) {
					items[i] = "99+";
				}
				else {
					items[i] = String.valueOf(n);
				}
			}
		}
		
		calendarAdapter.setItems(items);
		calendarAdapter.notifyDataSetChanged();

		// Reselecting the adapter's day rebuilds the seizure list from the new data. Without this,
		// the list would keep the previous month's entries.
		selectedDay = calendarAdapter.getSelectedDay();
		selectDay(selectedDay);
	}
	
	class PreviousMonthTappedListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// In January, the month wraps to December of the previous year. Otherwise it steps
			// back one month within the year.
			if(month.get(Calendar.MONTH)== month.getActualMinimum(Calendar.MONTH)) {				
				month.set((month.get(Calendar.YEAR)-1),
						month.getActualMaximum(Calendar.MONTH),1);
			} else {
				// Day 1 keeps a short month from rolling over into the next one
				month.set(month.get(Calendar.YEAR),
						month.get(Calendar.MONTH)-1,1);
			}
			// Redraws the grid and title, then starts a fetch for the new month.
			refreshCalendar();
		}
	}
	
	class NextMonthTappedListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// In December, the month wraps to January of the next year. Otherwise it steps forward
			// one month.
			if(month.get(Calendar.MONTH)== month.getActualMaximum(Calendar.MONTH)) {				
				month.set((month.get(Calendar.YEAR)+1),
						month.getActualMinimum(Calendar.MONTH),1);
			} else {
				// Day 1 keeps a short month from rolling over into the next one
				month.set(month.get(Calendar.YEAR),
						month.get(Calendar.MONTH)+ 1,1);
			}
			refreshCalendar();
		}
	}
	
	class DayTappedListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			TextView date = (TextView)v.findViewById(R.id.date);

			// A cell with empty date text is ignored. Any other text must parse as a day number,
			// and that number becomes the selection.
			if (!date.getText().equals("")) {
				selectedDay = Integer.parseInt(date.getText().toString());
				selectDay(selectedDay);
			}
		}
	}
	
	class SeizureTappedListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Seizure seizure = (Seizure)listview.getAdapter().getItem(position);
			// ViewSeizureFragment reads this model field when it builds its view, so it must be
			// set before the display event goes out.
			getMainActivity().getModel().currentSeizure = seizure;
			
			dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, 
					"ViewSeizure", R.string.seizure_details, true));
		}
	}
	
}
