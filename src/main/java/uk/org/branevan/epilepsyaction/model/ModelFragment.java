/*
 * Serves as a retained fragment holding the app's shared in-memory model. Screens read and write
 * its public "current" and "editing" fields to hand the selected record to one another, and they
 * use its dispatcher, database helper and ParseProxy. onActivityCreated creates each of those
 * three only when it is still null, so a retained instance keeps them when the activity is
 * recreated. When the proxy reports a login, the model turns the Parse user into its own User and
 * sends the login again on its own dispatcher. Static helpers run AsyncTasks, pick a default
 * record and check that an intent can be handled.
 */
package uk.org.branevan.epilepsyaction.model;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragment;
import com.telrolor.dispatcher.events.Event;
import com.telrolor.dispatcher.events.EventDispatcher;
import com.telrolor.dispatcher.events.EventListener;
import com.telrolor.dispatcher.events.SimpleEvent;

import java.util.ArrayList;
import java.util.List;

import uk.org.branevan.epilepsyaction.EAApplication;
import uk.org.branevan.epilepsyaction.NavigationMediator;
import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.Medicine;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDose;
import uk.org.branevan.epilepsyaction.model.vo.MedicineType;
import uk.org.branevan.epilepsyaction.model.vo.MyEpilepsy;
import uk.org.branevan.epilepsyaction.model.vo.News;
import uk.org.branevan.epilepsyaction.model.vo.Seizure;
import uk.org.branevan.epilepsyaction.model.vo.SeizureTrigger;
import uk.org.branevan.epilepsyaction.model.vo.SeizureType;
import uk.org.branevan.epilepsyaction.model.vo.SupportPage;
import uk.org.branevan.epilepsyaction.model.vo.User;

public class ModelFragment extends SherlockFragment {
	public static String MODEL = "model";
	public static Boolean ACCOUNTS_ENABLED = true;
	
	public EventDispatcher dispatcher;
	public DatabaseHelper eaDatabase;
	public ParseProxy parseProxy;
	
	public ArrayList<EAVO> currentCommonEffects, currentCommonLengths, currentCommonTriggers, currentCommonTypes, currentCommonWarnings, 
							currentSupportPages, days, currentSeizureTypeEffects, currentSeizureTypeLengths, currentSeizureTypeTriggers, 
							currentSeizureTypeTypes, currentSeizureTypeWarnings, currentMedicineTypes, currentMedicineDoses, 
							currentSeizureTriggers, currentSeizureTypes, currentNews, doseDays;
	public ArrayList<NavigationMediator.NavigationTransaction> navConfig;
	public ArrayList<EAVO> editingMedicineDoses;
	public User currentUser, editingUser;
	public MyEpilepsy myEpilepsy;
	public SupportPage currentSupportPage;
	public Medicine currentMedicine, editingMedicine;
	public MedicineDose currentMedicineDose, editingMedicineDose;
	public News currentNewsItem; 
	public SeizureType currentSeizureType, editingSeizureType;
	public SeizureTrigger currentSeizureTrigger, editingSeizureTrigger;
	public Seizure currentSeizure, editingSeizure;
	public MedicineType editingMedicineType;
	public String currentSupportSection, progressMessage, progressTitle;
	/**
	 * whatToDoVisibility starts as View.GONE and progressCount starts at 0.
	 */
	public int currentSupportSectionId, whatToDoVisibility = View.GONE, workingContactId, progressCount = 0;
	
	public Uri contactPicked;

	/**
	 * Rebuilds currentUser from the proxy's Parse user and then forwards USER_LOGGED_IN on the
	 * model's dispatcher, so screens can listen on the model instead of the proxy.
	 */
	private EventListener onUserLoggedIn = new EventListener() {
		@Override
		public void onEvent(Event event) {
			currentUser = User.createFromParse(parseProxy.currentUser);
			dispatcher.dispatchEvent(new SimpleEvent(ParseProxy.USER_LOGGED_IN));
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Retaining the instance keeps it across configuration changes, which is why each member
		// below is created only when it is null.
		setRetainInstance(true);
		
		if (dispatcher == null){
			dispatcher = new EventDispatcher();
		}
		if (eaDatabase == null){
			eaDatabase = DatabaseHelper.getInstance(EAApplication.getContext());
			// The database is opened once here, when the helper is first obtained; the returned
			// database object is not kept.
			eaDatabase.getReadableDatabase();
		}
		if (parseProxy == null){
			parseProxy = new ParseProxy();
			// The login listener is added only when the proxy is first created.
			parseProxy.addListener(ParseProxy.USER_LOGGED_IN, onUserLoggedIn);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static <T> void executeAsyncTask(AsyncTask<Void, ?, ?> task) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    else
	        task.execute();
	}
	
	/**
	 * Returns the element with the smallest id, keeping the first one on ties, and returns null
	 * for an empty list. For example, ids 5, 2 and 9 give the element with id 2. An id must be
	 * below 100000000 to be chosen.
	 */
	public static EAVO getDefault(ArrayList<EAVO> eavos){
		int lowestId = 100000000;
		EAVO defaultEAVO = null;
		for (EAVO eavo: eavos){
			if (eavo.getId() < lowestId){
				lowestId = eavo.getId();
				defaultEAVO = eavo;
			}
		}
		return defaultEAVO;
	}
	
	/**
	 * Asks for activities that match under MATCH_DEFAULT_ONLY. When there are none, it shows an
	 * alert built from the given string resources, with an OK button that only dismisses it, and
	 * returns false.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent, int failTitle, int failMessage) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		boolean isIntentSafe;
		if (list.size() > 0){
			isIntentSafe = true;
		} else {
			isIntentSafe = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(failTitle)
			.setMessage(failMessage)
			.setNegativeButton(R.string.ok, null)
			.show();
		}
		return isIntentSafe;
	}
	
	/**
	 * Re-adds the login listener before the proxy re-reads the cached user. If the proxy still
	 * finds no user, NO_USER is sent on the model's dispatcher instead.
	 */
	public void refreshCurrentUser(){
		parseProxy.addListener(ParseProxy.USER_LOGGED_IN, onUserLoggedIn);
		parseProxy.refreshCurrentUser();
		if (parseProxy.currentUser == null){
			dispatcher.dispatchEvent(new SimpleEvent(ParseProxy.NO_USER));
		}
	}
	
	/**
	 * Needs onActivityCreated to have run first, since both parseProxy and dispatcher are
	 * dereferenced without checks.
	 */
	public void destroy(){
		parseProxy.destroy();
		dispatcher.dispose();
	}
}
