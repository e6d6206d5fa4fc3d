/*
 * Builds the support home screen, a set of buttons. Most buttons load the support pages for a
 * section; the others open the news list, ask before opening an outside forum, or start a donation
 * text message. Loading a section stores its key and title id in the shared model and runs an
 * async task. On the result, it stores the page list and dispatches a display event, for a single
 * page or for the list. The pending task and its listener are held in fields so onDestroy can drop
 * them. A non-null actionId at view creation jumps straight to the app help section.
 */
package uk.org.branevan.epilepsyaction.support;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.telrolor.dispatcher.events.Event;
import com.telrolor.dispatcher.events.EventListener;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.EAFragment;
import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.events.EAVODataEvent;
import uk.org.branevan.epilepsyaction.events.FragmentDisplayEvent;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.constants.MC;
import uk.org.branevan.epilepsyaction.model.tasks.GetEAVOTask;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.SupportPage;

public class SupportFragment extends EAFragment {

	/**
	 * sms: URI that sendDonateText parses into an ACTION_VIEW intent.
	 */
	public static final String DONATE_SMS = "sms:70700";
		
	public Button epilepsyInfoButton;
	public Button firstAidButton;
	public Button medicinesInfoButton;
	public Button talkButton;
	public Button donateButton;
	public Button aboutButton;
	public Button appHelpButton;
	public Button newsButton;

	/**
	 * Section keys stored in model.currentSupportSection. All but the news key are also passed to
	 * the task factory.
	 */
	public static final String SECTION_EPILEPSY_INFO = "epilepsyInformation";
	public static final String SECTION_FIRST_AID = "firstAid";
	public static final String SECTION_MEDICINE_INFO = "medicineInformation";
	public static final String SECTION_ABOUT = "about";
	public static final String SECTION_APP_HELP = "appHelp";
	public static final String SECTION_NEWS = "news";
	
	/**
	 * These are non-null only while a section load is pending. They are cleared when the result
	 * arrives or in onDestroy.
	 */
	private GetEAVOTask getSupportTask;
	private EventListener supportPagesListener;
	private TalkDialogListener dialogListener;
	
	public static SupportFragment newInstance() {
		SupportFragment frag = new SupportFragment();
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		// The view returned by super is discarded; this fragment inflates its own layout below.
		super.onCreateView(inflater, container, savedInstanceState);
		
		View result = inflater.inflate(R.layout.support_home, container, false);
		
		// A single listener serves all eight buttons and tells them apart by view id.
		Button_Listener listener = new Button_Listener();
		epilepsyInfoButton = initButton(result, R.id.support_home_epilepsy_info_button, listener);
		firstAidButton = initButton(result, R.id.support_home_first_aid_button, listener);
		medicinesInfoButton = initButton(result, R.id.support_home_medicines_info_button, listener);
		talkButton = initButton(result, R.id.support_home_talk_button, listener);
		donateButton = initButton(result, R.id.support_home_donate_button, listener);
		aboutButton = initButton(result, R.id.support_home_about_button, listener);
		appHelpButton = initButton(result, R.id.support_home_app_help_button, listener);
		newsButton = initButton(result, R.id.support_home_news_button, listener);
		
		dialogListener = new TalkDialogListener();
		
		setHasOptionsMenu(true);		
		
		// The pending action is handled after the buttons and dialog listener are set up. It is
		// then cleared so it runs only once.
		if (actionId != null) {
			displaySupport(R.string.app_help, SECTION_APP_HELP);
			actionId = null;
		}
		
		return result;
	}
	
	@Override
	public void onDestroy() {
		//Just in case we're waiting for the support pages list to load
		if (getSupportTask != null) {
			// Task and listener are dropped together, the same way the listener clears them itself
			// when a result arrives.
			getSupportTask.destroy();
			getSupportTask = null;
			supportPagesListener = null;
		}

		super.onDestroy();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds the record-seizure item. Selecting it dispatches the RecordSeizure display event.
		inflater.inflate(R.menu.record_seizure, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {
			case R.id.menu_record:				 
				addSeizure();
				break;
		}
		
		// The superclass is called for every item, including the record item after it has been
		// handled.
		return super.onOptionsItemSelected(item);
		
	}
	
	private void addSeizure() {
		dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, "RecordSeizure", R.string.record_seizure, true));
	}

	/**
	 * sectionId is the section's title string id. It is kept in the model and sent with every
	 * display event that follows.
	 */
	private void displaySupport(int sectionId, String section) {
		// A new listener is made on each call. It clears both fields before acting, so the next
		// tap starts from a clean state.
		supportPagesListener = new EventListener() {
			@Override
			public void onEvent(Event event) {
				getSupportTask = null;
				supportPagesListener = null;

				EAVODataEvent aEvent = (EAVODataEvent) event;
				displaySupportWithEAVOList(aEvent.data);
			}
		};

		ModelFragment model = this.getMainActivity().getModel();
		// The model is updated before the task runs, so the section is already set when the result
		// arrives.
		model.currentSupportSection = section;
		model.currentSupportSectionId = sectionId;
		
		// The same event name both builds the task and registers the listener, so the listener
		// receives this task's result.
		getSupportTask = TaskFactory.getSupportPagesForSection(section, MC.GOT_SUPPORT_PAGES);
		getSupportTask.addListener(MC.GOT_SUPPORT_PAGES, supportPagesListener);
		ModelFragment.executeAsyncTask(getSupportTask);
	}
	
	/**
	 * News needs no fetch here. It only records the section and dispatches NewsPages, whose list
	 * reads model.currentNews.
	 */
	private void displayNews(int sectionId, String section) {
		ModelFragment model = this.getMainActivity().getModel();
		model.currentSupportSection = section;
		model.currentSupportSectionId = sectionId;
		dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, "NewsPages", model.currentSupportSectionId, true));
	}

	/**
	 * Stores the fetched pages in the model and then picks the screen by count. With exactly one
	 * page, that page becomes current and SupportPage is shown. With two or more, the SupportPages
	 * list is shown.
	 */
	protected void displaySupportWithEAVOList(ArrayList<EAVO> data) {
		ModelFragment model = this.getMainActivity().getModel();
		model.currentSupportPages = data;
	
		if (data.size() == 1) {
			// The single entry is cast to SupportPage, so the task must return support pages.
			model.currentSupportPage = (SupportPage) data.get(0);
			dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, "SupportPage", model.currentSupportSectionId, true));
		} else if (data.size() != 0) {
			dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, "SupportPages", model.currentSupportSectionId, true));
		}
	}

	/**
	 * Opens a messaging app on the donation number with the message text under the sms_body extra,
	 * but only if isIntentAvailable returns true.
	 */
	public void sendDonateText() {
		
		 Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(DONATE_SMS));
		 i.putExtra("sms_body", getString(R.string.sms_message));
		 
		 if (ModelFragment.isIntentAvailable(getActivity(), i, R.string.intent_sms_fail_title, R.string.intent_sms_fail_message)) {
			 startActivity(i);
		 }
		 
	  }
	
	/**
	 * Both buttons share dialogListener, which acts only on the positive one.
	 */
	private void displayTalkAlert() {
		new AlertDialog.Builder(this.getActivity())
	    .setTitle(R.string.launch_external_website_title)
	    .setMessage(R.string.launch_external_website_body)
	    .setPositiveButton(R.string.yes, dialogListener)
	    .setNegativeButton(R.string.no, dialogListener)
	    .show();	
	}

	class Button_Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Ids not listed here are ignored.
			switch (v.getId()) {
				case R.id.support_home_epilepsy_info_button:
					displaySupport(R.string.epilepsy_info, SECTION_EPILEPSY_INFO);
					break;
				case R.id.support_home_first_aid_button:
					displaySupport(R.string.first_aid, SECTION_FIRST_AID);
					break;
				case R.id.support_home_medicines_info_button:
					displaySupport(R.string.medicines_info, SECTION_MEDICINE_INFO);
					break;
				// Talk asks for confirmation first, because it leaves the app for the forum URL.
				case R.id.support_home_talk_button:
					displayTalkAlert();
					break;
				case R.id.support_home_donate_button:
					sendDonateText();
					break;
				case R.id.support_home_about_button:
					displaySupport(R.string.about, SECTION_ABOUT);
					break;
				case R.id.support_home_app_help_button:
					displaySupport(R.string.app_help, SECTION_APP_HELP);
					break;
				case R.id.support_home_news_button:
					displayNews(R.string.news, SECTION_NEWS);
					break;	
			}
		}
	}

	class TalkDialogListener implements DialogInterface.OnClickListener {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only "yes" opens the forum URL taken from resources. "No" just lets the dialog
			// close.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				String url = getString(R.string.forum_url);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				if (ModelFragment.isIntentAvailable(SupportFragment.this.getActivity(), i,
						R.string.intent_browser_fail_title, R.string.intent_browser_fail_message)) {
					startActivity(i);
				}		
			}
		}
   	
	}

}
