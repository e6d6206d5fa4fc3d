package uk.org.branevan.epilepsyaction;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import uk.org.branevan.epilepsyaction.model.DatabaseHelper;

/**
 * Drives the app as a person would, for the tests: starts MainActivity from the launcher intent
 * and lets its database tasks run to the end before each check.
 */
public final class App {
	private App() { }

	/**
	 * Starts the app on a new database; its AsyncTasks then run on the calling thread, their
	 * results on the main looper.
	 */
	public static MainActivity start() {
		return launch().get();
	}

	/** As start, keeping the controller that can recreate the activity. */
	public static ActivityController<MainActivity> launch() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		newDatabase();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		settle();
		return controller;
	}

	/** The helper is a singleton, so a test's rows would otherwise reach the next test. */
	public static void newDatabase() {
		DatabaseHelper db = ReflectionHelpers.getStaticField(DatabaseHelper.class, "instance");
		if (db != null) db.close();
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
	}

	public static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen shown in the activity's content. */
	public static EAFragment current(MainActivity activity) {
		activity.getSupportFragmentManager().executePendingTransactions();
		return (EAFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	public static String screen(MainActivity activity) {
		return current(activity).getTag();
	}

	public static void tab(MainActivity activity, int index) {
		activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(index));
		settle();
	}

	public static void menu(MainActivity activity, int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		settle();
	}

	public static void click(MainActivity activity, int viewId) {
		View view = current(activity).getView().findViewById(viewId);
		view.performClick();
		settle();
	}

	public static void back(MainActivity activity) {
		activity.onBackPressed();
		settle();
	}
}
