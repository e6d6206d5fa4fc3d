/*
 * Tests the Me tab through the real activity with Robolectric. It moves between screens with App
 * helpers and checks saved values by reading the database through SeizureTypesTest. Intents sent
 * out are checked through the shadow activity. answer() makes an intent resolvable; without it the
 * app shows its own failure alert instead. Contact names come from the Contacts provider
 * registered under the contacts authority, whose PEOPLE map the test edits between steps.
 */
package uk.org.branevan.epilepsyaction.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import uk.org.branevan.epilepsyaction.App;
import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.components.SearchableListFragment;
import uk.org.branevan.epilepsyaction.components.TitleEditText;

/**
 * The Me tab: home, my epilepsy with its contacts, about me and settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
	@Test
	public void homeButtonsOpenMyEpilepsyTheGraphAndTheHelpline() {
		MainActivity activity = App.start();
		App.click(activity, R.id.me_home_graphs_button);
		Intent graph = shadowOf(activity).getNextStartedActivity();
		assertEquals(GraphActivity.class.getName(), graph.getComponent().getClassName());

		App.click(activity, R.id.me_home_helpline_button);
		// Nothing can handle ACTION_DIAL yet, so the tap shows the dialer failure alert instead of
		// starting an activity.
		assertEquals(activity.getString(R.string.intent_dialer_fail_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:01632960000"));
		answer(dial);
		// Once the dial intent resolves, the same tap starts it with the helpline number.
		App.click(activity, R.id.me_home_helpline_button);
		assertEquals(dial.getData(), shadowOf(activity).getNextStartedActivity().getData());

		App.click(activity, R.id.me_home_epilepsy_button);
		assertEquals("MyEpilepsy", App.screen(activity));
	}

	@Test
	public void myEpilepsyIsSavedInItsOneRowAndItsContactsComeFromTheContactsApp() throws Exception {
		// Registers the test provider under the contacts authority so the app's contact lookups
		// read PEOPLE.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Contacts.PEOPLE.put(7L, "Dr Jones");
		ActivityController<MainActivity> controller = App.launch();
		MainActivity activity = controller.get();
		App.click(activity, R.id.me_home_epilepsy_button);
		App.menu(activity, R.id.menu_edit);
		// What is typed after a recreation still reaches the saved row.
		controller.recreate();
		App.settle();
		activity = controller.get();
		text(activity, R.id.me_my_epilepsy_what_to_do).setText("Turn me on my side");
		text(activity, R.id.me_my_epilepsy_type).setText("Focal");

		Intent insert = new Intent(Intent.ACTION_INSERT_OR_EDIT).setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		answer(insert);
		// With an editor registered, tapping the consultant field starts an insert-or-edit request
		// for a result.
		text(activity, R.id.me_my_epilepsy_consultant).textview.performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, pick.intent.getAction());
		// The result carries the contact Uri ending in "7". The provider matches that last
		// segment, and the field fills with "Dr Jones".
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("Dr Jones", text(activity, R.id.me_my_epilepsy_consultant).getText().toString());

		App.menu(activity, R.id.menu_save);
		App.back(activity);
		// The contact is renamed after saving, so the field can show the new name only if it looks
		// the name up again by the stored id.
		Contacts.PEOPLE.put(7L, "Dr A Jones");
		App.click(activity, R.id.me_home_epilepsy_button);
		// The contacts loader reads on its own thread.
		for (int i = 0; i < 200 && text(activity, R.id.me_my_epilepsy_consultant).getText().length() == 0; i++) {
			Thread.sleep(10);
			App.settle();
		}
		assertEquals("Dr A Jones", text(activity, R.id.me_my_epilepsy_consultant).getText().toString());
		// A chosen contact is opened to view; with no contacts app the code's alert shows.
		text(activity, R.id.me_my_epilepsy_consultant).textview.performClick();
		assertEquals(activity.getString(R.string.intent_choose_contact_fail_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// A contact chosen is stored at once: it is there after a restart.
		Contacts.PEOPLE.put(8L, "Dr Patel");
		text(activity, R.id.me_my_epilepsy_gp).textview.performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "8")));
		// A fresh start reads the GP back from the database, although no save was tapped after
		// choosing it.
		activity = App.start();
		App.click(activity, R.id.me_home_epilepsy_button);
		for (int i = 0; i < 200 && text(activity, R.id.me_my_epilepsy_gp).getText().length() == 0; i++) {
			Thread.sleep(10);
			App.settle();
		}
		assertEquals("Dr Patel", text(activity, R.id.me_my_epilepsy_gp).getText().toString());
		// The single row holds the typed text, and the consultant is stored as the contact id 7
		// rather than a name.
		assertEquals("1 Turn me on my side Focal 7", SeizureTypesTest.one("SELECT count(*) || ' ' || whatToDo || ' ' || type || ' ' || consultantRefId FROM MyEpilepsy"));
	}

	@Test
	public void aboutMeIsSaved() {
		ActivityController<MainActivity> controller = App.launch();
		MainActivity activity = controller.get();
		App.click(activity, R.id.me_home_epilepsy_button);
		App.click(activity, R.id.me_my_epilepsy_about_me_button);
		// The form comes back after a recreation and saves what is typed there.
		controller.recreate();
		App.settle();
		activity = controller.get();
		MeAboutMeFragment about = (MeAboutMeFragment) App.current(activity);
		// Spinner position 2 is stored as "Female", as the query below expects.
		about.genderInput.spinnerview.setSelection(2);
		about.ageInput.setText("34");
		about.countryInput.setText("Wales");
		about.languageInput.setText("Welsh");
		App.menu(activity, R.id.menu_save);
		// Saving returns to the My Epilepsy screen.
		assertEquals("MyEpilepsy", App.screen(activity));
		assertEquals("1 Female 34 Wales Welsh", SeizureTypesTest.one("SELECT count(*) || ' ' || gender || ' ' || age || ' ' || country || ' ' || language FROM MyEpilepsy"));
	}

	@Test
	public void settingsKeepDoNotDisturbAndRetimeDailyDosesAndOpenTheLists() {
		MainActivity activity = SeizureTypesTest.settings();
		// Ticking the check shows the do not disturb times and writes dndOn = 1 at once, with no
		// save step.
		App.click(activity, R.id.me_settings_dnd_check);
		assertEquals(View.VISIBLE, App.current(activity).getView().findViewById(R.id.me_settings_dnd_layout).getVisibility());
		assertEquals("1", SeizureTypesTest.one("SELECT dndOn FROM MyEpilepsy"));

		// A weekday dose takes the daily reminder time; an hourly one keeps its own.
		SeizureTypesTest.sql("INSERT INTO Medicine (name) VALUES ('Keppra')",
				"INSERT INTO MedicineDose (medicine, medicineType, period, atTime, doses, quantity, useReminders) VALUES (1, 1, 6, 0, 1, 500, 0)",
				"INSERT INTO MedicineDose (medicine, medicineType, period, atTime, doses, quantity, useReminders) VALUES (1, 1, 1, 0, 1, 500, 0)");

		pickTime(App.current(activity).getView().findViewById(R.id.me_settings_dnd_input_from), 23, 15);
		pickTime(SeizureTypesTest.text(activity, R.id.me_settings_day_reminder_input).textview, 8, 30);
		// Times are stored in millis. Dividing by 1000 gives Unix seconds, which strftime formats
		// in local time.
		assertEquals("23:15", SeizureTypesTest.one("SELECT strftime('%H:%M', dndStart / 1000, 'unixepoch', 'localtime') FROM MyEpilepsy"));
		// Reads the day reminder time, then each dose's atTime, leaving 0 as 0. "08:30 08:30 0"
		// means the period 6 dose took the new time and the period 1 dose kept 0.
		assertEquals("08:30 08:30 0", SeizureTypesTest.one("SELECT strftime('%H:%M', (SELECT dayReminderTime FROM MyEpilepsy) / 1000, 'unixepoch', 'localtime')"
				+ " || ' ' || group_concat(CASE atTime WHEN 0 THEN 0 ELSE strftime('%H:%M', atTime / 1000, 'unixepoch', 'localtime') END, ' ') FROM MedicineDose"));

		App.click(activity, R.id.me_settings_medicines_button);
		assertEquals("MedicineTypesList", App.screen(activity));
		// One medicine type exists before the add.
		assertEquals(1, ((SearchableListFragment) App.current(activity)).listView.getCount());
		App.menu(activity, R.id.menu_add);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editText1)).setText("Liquid");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
		// The list refreshes to two entries, and the name is stored once.
		assertEquals(2, ((SearchableListFragment) App.current(activity)).listView.getCount());
		assertEquals("1", SeizureTypesTest.one("SELECT count(*) FROM MedicineType WHERE name = 'Liquid'"));
		App.back(activity);
		App.click(activity, R.id.me_settings_my_account_button);
		assertEquals("MeAccountSignup", App.screen(activity));
	}

	private static void pickTime(View field, int hour, int minute) {
		field.performClick();
		App.settle();
		// The field opens a TimePickerDialog. updateTime sets it, and the positive button hands
		// the time to the app as if the user picked it.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
	}

	private static TitleEditText text(MainActivity activity, int id) {
		// Looks the field up in the current fragment's view, so it always reads the screen shown
		// now.
		return (TitleEditText) App.current(activity).getView().findViewById(id);
	}

	private static void answer(Intent intent) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "other.app";
		info.activityInfo.name = "Other";
		// Makes the package manager resolve this intent to an activity named Other in package
		// other.app. The app then sees a handler and starts the intent rather than alerting.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
	}
}
