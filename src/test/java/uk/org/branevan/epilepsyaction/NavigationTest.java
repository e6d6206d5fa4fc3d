/*
 * Drives MainActivity through App and checks three parts of navigation. The first is how many back
 * presses remain after many tab switches. The second is the three answers of the dialog shown when
 * leaving an unsaved seizure form. The third is that a recreated activity keeps its page, tab,
 * title and back history. Dialog buttons are pressed on the latest AlertDialog, and the main
 * looper is settled after each action.
 */
package uk.org.branevan.epilepsyaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The rules navigation rests on: the back stack limit and the guard on unsaved forms.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	@Test
	public void theBackStackKeepsTheLatestPagesWithMeHomePutBackAtTheBottom() {
		MainActivity activity = App.start();
		// Five switches more than the limit, alternating tabs 1 and 2, so the oldest entries must
		// have been dropped.
		int switches = MainActivity.BACK_STACK_SIZE + 5;
		for (int i = 0; i < switches; i++) {
			App.tab(activity, 1 + i % 2);
		}
		int backs = 0;
		while (!App.screen(activity).equals("MeHome")) {
			App.back(activity);
			backs++;
		}
		// Reaching MeHome must take exactly BACK_STACK_SIZE + 1 presses, so the history is capped
		// with MeHome still below it, and tab 0 is selected again.
		assertEquals(MainActivity.BACK_STACK_SIZE + 1, backs);
		assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void backOnAnUnsavedFormAsksToSaveDiscardOrStay() {
		MainActivity activity = App.start();
		// Cancel on the first-time dialog just leaves.
		App.click(activity, R.id.me_home_record_button);
		// The first record tap shows the defaults dialog; its negative button leaves MeHome in
		// place, and a second tap is expected to open RecordSeizure.
		DialogFragment defaults = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RecordSeizureDefaultsDialog");
		((AlertDialog) defaults.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.settle();
		assertEquals("MeHome", App.screen(activity));
		App.click(activity, R.id.me_home_record_button);
		assertEquals("RecordSeizure", App.screen(activity));

		App.back(activity);
		// Neutral means stay: the form remains on screen.
		pressOnLatestDialog(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("RecordSeizure", App.screen(activity));

		// Saving an empty seizure fails its checks, so the form stays with the error shown.
		App.back(activity);
		// Kept so the check below can tell that a different dialog, the form's error, appeared
		// after the positive answer.
		AlertDialog guard = ShadowAlertDialog.getLatestAlertDialog();
		pressOnLatestDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != guard);
		assertEquals("RecordSeizure", App.screen(activity));

		App.back(activity);
		// Negative discards the form and returns to MeHome without finishing the activity.
		pressOnLatestDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("MeHome", App.screen(activity));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aRecreatedActivityShowsThePageItLeftWithItsBackStack() {
		ActivityController<MainActivity> controller = App.launch();
		App.tab(controller.get(), 1);
		// recreate destroys and rebuilds the activity. The tab 1 choice, the title and the
		// one-entry history must survive it.
		controller.recreate();
		App.settle();
		MainActivity activity = controller.get();
		assertEquals("Calendar", App.screen(activity));
		assertEquals(1, activity.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals(activity.getString(R.string.diary), activity.getTitle().toString());
		App.back(activity);
		assertEquals("MeHome", App.screen(activity));
	}

	/**
	 * Presses a button on the most recent AlertDialog and idles the main looper so its result is
	 * applied before the next check.
	 */
	private void pressOnLatestDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		App.settle();
	}
}
