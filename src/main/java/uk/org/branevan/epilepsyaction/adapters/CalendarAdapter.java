/*
 * Lays out one month as a grid of seven-column cells and draws each cell. refreshDays fills days
 * with blank strings before the 1st and after the last day and the day numbers between. getView
 * picks each cell's background by matching it against currentDate or selectedDate, and shows the
 * matching entry of items. items is indexed from zero by day of month, and refreshDays replaces it
 * with 31 empty slots, so setItems only takes effect after the last refreshDays call.
 */
package uk.org.branevan.epilepsyaction.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;

import uk.org.branevan.epilepsyaction.R;

public class CalendarAdapter extends BaseAdapter {
	
	static final int FIRST_DAY_OF_WEEK = 0;
	private Context mContext;
	private Calendar month;
	private Calendar selectedDate;
	private Calendar currentDate;
	public String[] days;
	public int firstDayOffset;
	private String[] items; 
	
	public CalendarAdapter(Context c, Calendar monthCalendar) {
		month = monthCalendar;
		// The copy is taken before the next lines move month to day 1, so currentDate keeps the
		// given day; month is the caller's own Calendar and is changed in place.
		currentDate = (Calendar) monthCalendar.clone();
		mContext = c;
		month.set(Calendar.DAY_OF_MONTH, 1);
		items = new String[31];
		refreshDays();
	}
	
	public void destroy() {
		mContext = null;
		month = null;
		currentDate = null;
		selectedDate = null;
		items = null;
		notifyDataSetInvalidated();
	}
	
	public void setItems(String[] lItems) {
		this.items = lItems;
	}

	@Override
	public int getCount() {
		return days.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public int  getSelectedDay() {
		// With nothing selected, this returns the day of the date the adapter was built with.
		return selectedDate == null ? currentDate.get(Calendar.DATE) : selectedDate.get(Calendar.DATE);
	}
	
	public void setSelected(int day) {
		selectedDate = Calendar.getInstance();
		selectedDate.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), day);
		notifyDataSetChanged();
	}
	
	static class DateHolder {
		TextView dayView;
		TextView countView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DateHolder holder;
		View v = convertView;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.calendar_item, null);
		
			holder = new DateHolder();
			
			holder.dayView = (TextView) v.findViewById(R.id.date);
			holder.countView = (TextView) v.findViewById(R.id.date_icon);
			v.setTag(holder);
		} else {
			holder = (DateHolder) v.getTag();
		}
		
		String date = days[position];
		if(date.equals("")) {
			v.setClickable(false);
			v.setFocusable(false);
			v.setBackgroundResource(R.drawable.calendar_item_background_empty);
		} else {
			// When both match the same cell, the current day's background wins over the
			// selection's.
			v.setBackgroundResource(
							isCurrent(date) ? R.drawable.calendar_item_background_current
					: isSelected(date) ? R.drawable.calendar_item_background_selected 
									   : R.drawable.calendar_list_item_background);
		}
		
		holder.dayView.setText(date);
		// Maps a grid cell to a zero-based day index. With the 1st on a Wednesday (offset 4),
		// position 3 gives p = 0, so items[0] belongs to day 1. The leading blanks give a negative
		// p and show nothing.
		int p = position - (firstDayOffset-1);
		holder.countView.setText(p > -1 && p < items.length ? items[p] : "");
		
		return v;
	}
	
	private Boolean isCurrent(String date){
		return  month.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR) &&
				month.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH) &&
				date.equals(String.valueOf(currentDate.get(Calendar.DATE))) ? true : false;
	}
	
	private Boolean isSelected(String date){
		return 	selectedDate == null ? false :
				month.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR) &&
				month.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH) &&
				date.equals(String.valueOf(selectedDate.get(Calendar.DATE))) ? true : false;
	}

	public void refreshDays() {
		items = new String[31];
		
		int lastDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		firstDayOffset = month.get(Calendar.DAY_OF_WEEK);
		
		// The cell count is the blanks before the 1st plus the days, rounded up to whole weeks. A
		// 31-day month starting on a Wednesday needs (4 + 31 - 1) / 7 = 4.86, so 5 rows and 35
		// cells.
		int rows = (int) Math.ceil(((double)(firstDayOffset + lastDay - 1) / 7.0d));
		int lastRealDay = firstDayOffset == Calendar.SUNDAY ? lastDay + 0:firstDayOffset + lastDay - 1;
		
		days = new String[rows * 7];
		
		int i = 1;
		
		// Empty tiles before the first day of the month
		if(firstDayOffset > 1) {
			while(i < FIRST_DAY_OF_WEEK + firstDayOffset) {
				days[i - 1] = "";
				i++;
			}
		} else {
			while(i < FIRST_DAY_OF_WEEK) {
				days[i - 1] = "";
				i++;
			}
		}
		
		int dayNumber = 1;
		while(i - 1 < lastRealDay) {
			days[i - 1] = "" + dayNumber;
			i++;
			dayNumber++;
		}
		
		// Remaining empty tiles
		while(i - 1 < days.length) {
			days[i - 1] = "";
			i++;
		}
	}
	
}
