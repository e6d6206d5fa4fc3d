package uk.org.branevan.epilepsyaction;

import android.app.Application;
import android.content.Context;

import com.parse.Parse;

/**
 * Holds the application context for the static helpers that have none of their own, the debug
 * log switches, and starts Parse once. The server address comes from the manifest meta-data
 * com.parse.SERVER_URL.
 */
public class EAApplication extends Application {
	public static boolean DEBUG_TASKS = false;
	public static boolean DEBUG_SYNC = false;
	public static boolean DEBUG_ALARMS = false;
	public static boolean DEBUG_FACTORY = false;
	public static boolean DEBUG_NAVIGATION = false;
	
	private static Context context;
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
	}
	
	public static Context getContext() {
		return context;
	}
}
