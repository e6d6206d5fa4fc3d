/*
 * Static wrappers that read and write single values in one private SharedPreferences file named by
 * APP_KEY, fetched from the application context on every call. Calendars are saved as epoch
 * milliseconds in a long and rebuilt into a new Calendar when read. Writes use commit(), so each
 * store call blocks the calling thread until the value is written. The key constants name the
 * stored alarm time, the do-not-disturb start and end, and the notification setting.
 */
package uk.org.branevan.epilepsyaction.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Calendar;

import uk.org.branevan.epilepsyaction.EAApplication;

public class SharedPreferenceHelper {
	public static String APP_KEY = "uk.org.branevan.epilepsyaction";
	public static String GLOBAL_ALARM_TIME = "uk.org.branevan.epilepsyaction.model.SharedPreferenceHelper.globalAlarmTime";
	public static String DO_NOT_DISTURB_START = "uk.org.branevan.epilepsyaction.model.SharedPreferenceHelper.doNotDisturbStart";
	public static String DO_NOT_DISTURB_END = "uk.org.branevan.epilepsyaction.model.SharedPreferenceHelper.doNotDisturbEnd";
	public static String NOTIFICATION_KEY = "uk.org.branevan.epilepsyaction.model.SharedPreferenceHelper.notificationKey";
	
	public static String getString(String prefKey, String defaultValue){
		SharedPreferences prefs = EAApplication.getContext().getSharedPreferences(APP_KEY, Context.MODE_PRIVATE);
		return prefs.getString(prefKey, defaultValue);
	}

	public static int getInt(String prefKey, int defaultValue){
		SharedPreferences prefs = EAApplication.getContext().getSharedPreferences(APP_KEY, Context.MODE_PRIVATE);
		return prefs.getInt(prefKey, defaultValue);
	}

	/**
	 * defaultValue must be non-null, since its milliseconds are read even when the key exists. The
	 * result is always a new Calendar in the default time zone, never the passed-in instance.
	 */
	public static Calendar getCalendar(String prefKey, Calendar defaultValue){
		SharedPreferences prefs = EAApplication.getContext().getSharedPreferences(APP_KEY, Context.MODE_PRIVATE);
		long prefLong = prefs.getLong(prefKey, defaultValue.getTimeInMillis());
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(prefLong);
		return cal;
	}
	
	/**
	 * An absent key yields -1 ms, so the caller gets a Calendar one millisecond before the epoch
	 * rather than null.
	 */
	public static Calendar getCalendar(String prefKey){
		SharedPreferences prefs = EAApplication.getContext().getSharedPreferences(APP_KEY, Context.MODE_PRIVATE);
		long prefLong = prefs.getLong(prefKey, -1);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(prefLong);
		return cal;
	}

	public static void storeInt(String prefKey, int value){
		SharedPreferences prefs = EAApplication.getContext().getSharedPreferences(APP_KEY, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putInt(prefKey, value);
		editor.commit();
	}
	
	public static void storeString(String prefKey, String value){
		SharedPreferences prefs = EAApplication.getContext().getSharedPreferences(APP_KEY, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(prefKey, value);
		editor.commit();
	}
	
	/**
	 * The key counts as empty only when getString returns null, so an existing string is never
	 * overwritten. If the key holds a value of another type, SharedPreferences throws
	 * ClassCastException here.
	 */
	public static void storeStringIfNull(String prefKey, String value){
		SharedPreferences prefs = EAApplication.getContext().getSharedPreferences(APP_KEY, Context.MODE_PRIVATE);
		String pref = getString(prefKey, null);
		if (pref == null){
			Editor editor = prefs.edit();
			editor.putString(prefKey, value);
			editor.commit();
		}
	}
	
	public static void storeCalendar(String prefKey, Calendar value){
		SharedPreferences prefs = EAApplication.getContext().getSharedPreferences(APP_KEY, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putLong(prefKey, value.getTimeInMillis());
		editor.commit();
	}
	
	public static void storeCalendarIfNull(String prefKey, Calendar value){
		SharedPreferences prefs = EAApplication.getContext().getSharedPreferences(APP_KEY, Context.MODE_PRIVATE);
		// Only store when no value has been saved under this key yet
		if (!prefs.contains(prefKey)){
			Editor editor = prefs.edit();
			editor.putLong(prefKey, value.getTimeInMillis());
			editor.commit();
		}
	}
}
