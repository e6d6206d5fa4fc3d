package uk.org.branevan.epilepsyaction;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.telrolor.dispatcher.events.Event;
import com.telrolor.dispatcher.events.EventListener;

import uk.org.branevan.epilepsyaction.enums.TabTag;
import uk.org.branevan.epilepsyaction.events.EAVODataEvent;
import uk.org.branevan.epilepsyaction.factories.FragmentFactory;
import uk.org.branevan.epilepsyaction.me.MyEpilepsyFragment;
import uk.org.branevan.epilepsyaction.medicines.EditMedicineDoseFragment;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.ParseProxy;
import uk.org.branevan.epilepsyaction.model.constants.MC;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.tasks.GetEAVOTask;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.vo.MyEpilepsy;
import uk.org.branevan.epilepsyaction.shared.EAVOFormFragment;
import uk.org.branevan.epilepsyaction.support.NewsPagesFragment;

/**
 * The one activity that hosts every screen: it keeps the retained ModelFragment, the four tabs
 * and the NavigationMediator, and does the work only an activity can do (back, progress,
 * contacts, ringtone picker).
 */
public class MainActivity extends SherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	public static final int PICK_CONTACT = 100;
	public static final int PICK_RINGTONE = 101;
	public static final int BACK_STACK_SIZE = 10;
	
	private static final String[] CONTACT_COLUMNS = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
	
	private ModelFragment model;
	private NavigationMediator mediator;
	private ProgressDialog progressDialog;
	private Handler handler = new Handler();
	
	/** A login starts a sync; a sync reloads the row the model holds, which may have changed. */
	private EventListener onUserLoggedIn = new EventListener() {
		@Override
		public void onEvent(Event event) {
			syncAll(false);
		}
	};
	private EventListener onNoUser = new EventListener() {
		@Override
		public void onEvent(Event event) {
			model.currentUser = null;
		}
	};
	private EventListener onDataSync = new EventListener() {
		@Override
		public void onEvent(Event event) {
			loadMyEpilepsy();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TaskFactory.activity = this;
		
		FragmentManager fm = getSupportFragmentManager();
		model = (ModelFragment) fm.findFragmentByTag(ModelFragment.MODEL);
		if (model == null) {
			model = new ModelFragment();
			fm.beginTransaction().add(model, ModelFragment.MODEL).commit();
		}
		
		ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		TabListener tabListener = new TabListener();
		addTab(bar, TabTag.TAB_TAG_ME, R.string.me, tabListener);
		addTab(bar, TabTag.TAB_TAG_DIARY, R.string.diary, tabListener);
		addTab(bar, TabTag.TAB_TAG_MEDICINES, R.string.medicines, tabListener);
		addTab(bar, TabTag.TAB_TAG_SUPPORT, R.string.support, tabListener);
		
		mediator = new NavigationMediator(this, bar, BACK_STACK_SIZE);
		mediator.initWithConfig(model.navConfig);
		model.navConfig = null;
		// A restored page sets no title of its own.
		setTitle(getCurrentTitleId());
		
		if (model.progressCount > 0) {
			progressDialog = ProgressDialog.show(this, model.progressTitle, model.progressMessage, true);
		}
	}
	
	private void addTab(ActionBar bar, TabTag tag, int titleId, TabListener listener) {
		bar.addTab(bar.newTab().setText(titleId).setTag(tag).setTabListener(listener));
	}
	
	/**
	 * The model's dispatcher, database and proxy exist only once its onActivityCreated has run,
	 * so the data only this activity loads is fetched here, once per model.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		model.dispatcher.addListener(ParseProxy.USER_LOGGED_IN, onUserLoggedIn);
		model.dispatcher.addListener(ParseProxy.NO_USER, onNoUser);
		model.parseProxy.addListener(ParseProxy.DATA_SYNC, onDataSync);
		if (model.myEpilepsy == null) {
			loadMyEpilepsy();
			model.refreshCurrentUser();
		}
		if (model.currentNews == null) {
			GetEAVOTask getNews = TaskFactory.refreshNews(getString(R.string.news_feed_url), MC.GOT_NEWS);
			getNews.addListener(MC.GOT_NEWS, new EventListener() {
				@Override
				public void onEvent(Event event) {
					model.currentNews = ((EAVODataEvent) event).data;
					NewsPagesFragment news = (NewsPagesFragment) getSupportFragmentManager().findFragmentByTag(FragmentFactory.NEWS_PAGES);
					if (news != null) news.updateList();
				}
			});
			ModelFragment.executeAsyncTask(getNews);
		}
	}
	
	private void loadMyEpilepsy() {
		GetEAVOTask getMy = TaskFactory.getMyEpilepsy(MC.GOT_MY_EPILEPSY);
		getMy.addListener(MC.GOT_MY_EPILEPSY, new EventListener() {
			@Override
			public void onEvent(Event event) {
				model.myEpilepsy = (MyEpilepsy) ((EAVODataEvent) event).data.get(0);
			}
		});
		ModelFragment.executeAsyncTask(getMy);
	}
	
	@Override
	protected void onDestroy() {
		if (progressDialog != null) progressDialog.dismiss();
		model.dispatcher.removeListener(ParseProxy.USER_LOGGED_IN, onUserLoggedIn);
		model.dispatcher.removeListener(ParseProxy.NO_USER, onNoUser);
		model.parseProxy.removeListener(ParseProxy.DATA_SYNC, onDataSync);
		if (isFinishing()) {
			model.destroy();
		} else {
			// Kept in the retained model so the recreated activity shows the same page.
			model.navConfig = mediator.getConfig();
		}
		mediator.destroy();
		if (TaskFactory.activity == this) TaskFactory.activity = null;
		super.onDestroy();
	}
	
	public ModelFragment getModel() {
		return model;
	}
	
	public Integer getCurrentTitleId() {
		return mediator.currentTransaction.titleId;
	}
	
	/**
	 * A form with unsaved changes asks first: save (the form goes back itself once saved),
	 * discard, or stay.
	 */
	@Override
	public void onBackPressed() {
		if (!mediator.allowBack()) {
			new AlertDialog.Builder(this)
				.setTitle(R.string.save_changes_title)
				.setMessage(R.string.save_changes_message)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mediator.saveChangesBeforeBack();
					}
				})
				.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (mediator.discardBeforeBack()) {
							((EAVOFormFragment) mediator.currentFragment).warnBeforeBack = false;
							onBackPressed();
						}
					}
				})
				.setNeutralButton(R.string.cancel, null)
				.show();
		} else if (!mediator.goBack()) {
			super.onBackPressed();
		}
	}
	
	/**
	 * Calls nest, as tasks overlap: the dialog stays until each call has been dismissed.
	 */
	public void displayProgressDialog(String title, String message) {
		model.progressCount++;
		model.progressTitle = title;
		model.progressMessage = message;
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, title, message, true);
		} else {
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
		}
	}
	
	public void dismissProgressDialog() {
		if (model.progressCount > 0) model.progressCount--;
		if (model.progressCount == 0 && progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	public void syncAll(boolean forceSync) {
		getModel().parseProxy.syncAll(forceSync);
	}
	
	public void clearCurrentFragmentFromBackStack() {
		mediator.clearCurrentTransaction();
	}
	
	public void pickNotificationSound() {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		startActivityForResult(intent, PICK_RINGTONE);
	}
	
	/**
	 * Looks up the names of the contacts stored in my epilepsy; the results go to
	 * MyEpilepsyFragment.assignGetValues.
	 */
	public void initLoaders() {
		getSupportLoaderManager().restartLoader(PICK_CONTACT, null, this);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		MyEpilepsy my = model.myEpilepsy;
		String[] ids = {String.valueOf(my.consultantRefId), String.valueOf(my.gpRefId), String.valueOf(my.nurseRefId)};
		return new CursorLoader(this, ContactsContract.Contacts.CONTENT_URI, CONTACT_COLUMNS,
				ContactsContract.Contacts._ID + " IN (?,?,?)", ids, null);
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		MyEpilepsyFragment frag = (MyEpilepsyFragment) getSupportFragmentManager().findFragmentByTag(FragmentFactory.MY_EPILEPSY);
		if (frag != null && c != null && c.moveToFirst()) frag.assignGetValues(c);
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) return;
		
		if (requestCode == PICK_CONTACT && data.getData() != null) {
			model.contactPicked = data.getData();
			Cursor c = getContentResolver().query(model.contactPicked, CONTACT_COLUMNS, null, null, null);
			if (c == null) return;
			MyEpilepsyFragment frag = (MyEpilepsyFragment) getSupportFragmentManager().findFragmentByTag(FragmentFactory.MY_EPILEPSY);
			if (frag != null && c.moveToFirst()) {
				frag.assignPickValues(c);
				// Stored as the page's own save stores it.
				ModelFragment.executeAsyncTask(TaskFactory.updateAndGetEAVO(model.myEpilepsy, Table.T_MY_EPILEPSY,
						MC.MY_EPILEPSY_UPDATED, null));
			}
			c.close();
		} else if (requestCode == PICK_RINGTONE) {
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			EditMedicineDoseFragment frag = (EditMedicineDoseFragment) getSupportFragmentManager().findFragmentByTag(FragmentFactory.EDIT_MEDICINE_DOSE);
			if (uri != null && frag != null) {
				// A sound that can't be read has no Ringtone; its name is then the last part of its URI.
				Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
				frag.setRingtone(ringtone != null ? ringtone.getTitle(this) : uri.getLastPathSegment(), uri.toString());
			}
		}
	}
	
	/**
	 * The mediator is told after the selection has settled, so the selections it makes itself
	 * find the tab already current and do not start a second transaction.
	 */
	class TabListener implements ActionBar.TabListener {
		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			handler.post(new Runnable() {
				public void run() {
					if (mediator != null && mediator.activity != null) mediator.refreshTab();
				}
			});
		}
		
		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
		
		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}
}
