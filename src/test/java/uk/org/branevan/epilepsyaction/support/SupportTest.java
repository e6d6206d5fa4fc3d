/*
 * Drives the Support tab of a started MainActivity through the App helpers. The first test stores
 * three SupportPage rows in the Support table. A section with one page then opens that page, a
 * section with two opens a list, and a section with none leaves the home showing. The second test
 * checks the talk confirmation and the donate SMS, first with no handler registered, which gives
 * alerts and starts nothing, then with handlers added by handle.
 */
package uk.org.branevan.epilepsyaction.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.App;
import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.tasks.UpdateEAVOTask;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.SupportPage;

/**
 * The Support tab: section pages from the Support table, the forum after a confirmation, and the
 * donation text.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

	@Test
	public void aSectionOpensItsOnlyPageOrAListOfSeveral() {
		MainActivity activity = App.start();
		// Reference data normally arrives by sync; stored here as a sync would
		ArrayList<EAVO> pages = new ArrayList<EAVO>();
		// First aid gets one page, epilepsy info gets two and the about section gets none,
		// covering all three outcomes.
		pages.add(page(SupportFragment.SECTION_FIRST_AID, "Recovery position", "<p>Roll them onto their side.</p>"));
		pages.add(page(SupportFragment.SECTION_EPILEPSY_INFO, "Causes", "<p>c</p>"));
		pages.add(page(SupportFragment.SECTION_EPILEPSY_INFO, "About seizures", "<p>a</p>"));
		// With sync off and updateEAVOs called directly, the rows exist before any button is
		// clicked.
		UpdateEAVOTask store = TaskFactory.updateAndGetEAVO(pages, Table.T_SUPPORT, null, null);
		store.params.sync = false;
		store.updateEAVOs();

		App.tab(activity, 3);
		App.click(activity, R.id.support_home_first_aid_button);
		assertEquals("SupportPage", App.screen(activity));
		SupportPageFragment page = (SupportPageFragment) App.current(activity);
		assertEquals("Recovery position", page.title.getText().toString());
		assertEquals("<p>Roll them onto their side.</p>", shadowOf(page.webView).getLastLoadDataWithBaseURL().data);

		App.back(activity);
		App.click(activity, R.id.support_home_epilepsy_info_button);
		assertEquals("SupportPages", App.screen(activity));
		ListView list = (ListView) App.current(activity).getView().findViewById(R.id.searchable_list);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 holds "Causes" although it was stored first, so the list does not keep
		// insertion order and shows "About seizures" first.
		list.performItemClick(null, 1, 1);
		App.settle();
		assertEquals("Causes", ((SupportPageFragment) App.current(activity)).title.getText().toString());

		// A section with no pages stays on the support home
		App.back(activity);
		App.back(activity);
		App.click(activity, R.id.support_home_about_button);
		assertEquals("SupportHome", App.screen(activity));
	}

	@Test
	public void talkConfirmsThenOpensTheForumAndDonateTextsOrSaysNoAppCan() {
		MainActivity activity = App.start();
		App.tab(activity, 3);

		// No browser or SMS app: an alert instead of leaving the app
		App.click(activity, R.id.support_home_talk_button);
		// Confirming the talk dialog with no browser registered shows the browser alert instead of
		// starting an activity.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.intent_browser_fail_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Donate shows its SMS alert at once, with no confirmation dialog before it.
		App.click(activity, R.id.support_home_donate_button);
		assertEquals(activity.getString(R.string.intent_sms_fail_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(activity).getNextStartedActivity());

		Intent forum = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.forum_url)));
		Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse(SupportFragment.DONATE_SMS));
		handle(activity, forum);
		handle(activity, sms);
		App.click(activity, R.id.support_home_talk_button);
		// The negative button cancels, so no intent is started even though a browser is now
		// registered.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(activity).getNextStartedActivity());
		App.click(activity, R.id.support_home_talk_button);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(forum.getData(), shadowOf(activity).getNextStartedActivity().getData());

		App.click(activity, R.id.support_home_donate_button);
		Intent text = shadowOf(activity).getNextStartedActivity();
		assertEquals(sms.getData(), text.getData());
		// The message text travels in the sms_body extra, alongside the SMS URI.
		assertEquals(activity.getString(R.string.sms_message), text.getStringExtra("sms_body"));
	}

	private static SupportPage page(String section, String title, String body) {
		SupportPage page = new SupportPage();
		page.section = section;
		page.title = title;
		// pageName is set to the title as well, so every stored field has a value.
		page.pageName = title;
		page.body = body;
		return page;
	}

	private static void press(int button) {
		// settle lets the effects of the button's click handler, such as a new alert or a started
		// intent, take place before the caller checks them.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		App.settle();
	}

	/** Registers an app that can open the intent, so isIntentAvailable passes. */
	private static void handle(MainActivity activity, Intent intent) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "other.app";
		info.activityInfo.name = "Handler";
		// Only this exact intent resolves, so the app's availability check passes for it and for
		// nothing else.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
	}
}
