/*
 * Covers the seizure diary end to end: recording through the form and its defaults dialog, the
 * type and trigger lists, per-day calendar counts, the filtered list, viewing, editing and
 * deleting. Rows are often written before start through TaskFactory and checked with raw SQL
 * through query. Dialogs are found by fragment tag and pressed, with the looper settled after each
 * step. Several tests recreate the activity mid-flow to check that forms, dialogs and filters
 * survive it.
 */
package uk.org.branevan.epilepsyaction.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import uk.org.branevan.epilepsyaction.App;
import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.components.RightCheckBox;
import uk.org.branevan.epilepsyaction.components.TitleEditText;
import uk.org.branevan.epilepsyaction.components.TitleSpinner;
import uk.org.branevan.epilepsyaction.dialogs.DateTimePickerDialog;
import uk.org.branevan.epilepsyaction.dialogs.SeizureDefaultsDialog;
import uk.org.branevan.epilepsyaction.model.DatabaseHelper;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.Seizure;
import uk.org.branevan.epilepsyaction.model.vo.SeizureTrigger;
import uk.org.branevan.epilepsyaction.model.vo.SeizureType;

/**
 * The diary: record, list, view, edit and delete seizures, and the calendar (issue 4).
 */
@RunWith(RobolectricTestRunner.class)
public class DiaryTest {
	/** Rows saved before App.start go to this test's new database. */
	@Before
	public void newDatabase() {
		// App.launch later resets the instance again, which closes the helper but keeps the file,
		// so rows saved by save are still there.
		App.newDatabase();
	}

	@Test
	public void recordingFromMeHomeAsksForTheFirstTypeAndTriggerAndSavesTheSeizure() {
		ActivityController<MainActivity> controller = App.launch();
		MainActivity activity = controller.get();
		App.click(activity, R.id.me_home_record_button);
		// With no types stored yet, tapping record shows the defaults dialog asking for a first
		// type and trigger.
		SeizureDefaultsDialog defaults = dialog(activity, "RecordSeizureDefaultsDialog");
		assertEquals(activity.getString(R.string.seizure_defaults_title), shadowOf(defaults.getDialog()).getTitle());
		defaults.typeInput.setText("Tonic");
		defaults.triggerInput.setText("Stress");
		press(defaults.getDialog(), DialogInterface.BUTTON_POSITIVE);

		// Tapping the date field opens the picker fragment; settling runs its transaction before
		// the picker is looked up.
		edit(activity, R.id.diary_record_seizure_date_input).performClick();
		App.settle();
		DateTimePickerDialog picker = dialog(activity, "DateTimePickerDialog");
		// Picks 29 February 2024, a leap day.
		picker.datePicker.updateDate(2024, Calendar.FEBRUARY, 29);
		press(picker.getDialog(), DialogInterface.BUTTON_POSITIVE);
		// A rotation keeps the form and its title, also when the activity is recreated: what is
		// typed after it still counts.
		String title = activity.getTitle().toString();
		// Switching to landscape is a configuration change, and recreate then rebuilds once more.
		// Each time the activity is fetched again from the controller.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		App.settle();
		activity = controller.get();
		assertEquals(title, activity.getTitle().toString());
		controller.recreate();
		App.settle();
		activity = controller.get();
		// 1 minute plus 75 seconds is expected to be saved as length 2.15, with 60 of the seconds
		// carried into the minutes.
		edit(activity, R.id.diary_record_seizure_length_input).setText("1");
		edit(activity, R.id.diary_record_seizure_length_secs_input).setText("75");
		edit(activity, R.id.diary_record_seizure_notes_input).setText("After lunch");
		((RightCheckBox) view(activity, R.id.diary_record_seizure_awake_check)).checkbox.performClick();
		assertEquals(View.VISIBLE, view(activity, R.id.diary_record_seizure_menstrual_check).getVisibility());
		App.menu(activity, R.id.menu_save);

		assertEquals("MeHome", App.screen(activity));
		// The columns are joined by spaces: length 2.15, the notes, ambulanceCalled 0, awake 1 and
		// menstrual 0. Then come the sectionIdentifier for the February 2024 date and the type and
		// trigger names from the dialog.
		assertEquals("2.15 After lunch 0 1 0 2024001 Tonic Stress", query("SELECT s.length, s.notes, s.ambulanceCalled, s.awake, "
				+ "s.menstrual, s.sectionIdentifier, t.name, g.name FROM Seizure s JOIN SeizureType t ON t.id = s.seizureType "
				+ "JOIN SeizureTrigger g ON g.id = s.seizureTrigger"));
	}

	@Test
	public void theRecordFormNamesEachMissingFieldAndSavesNothing() {
		MainActivity activity = App.start();
		App.click(activity, R.id.me_home_record_button);
		SeizureDefaultsDialog defaults = dialog(activity, "RecordSeizureDefaultsDialog");
		// Only a trigger is given, so the type is still missing.
		defaults.triggerInput.setText("Stress");
		press(defaults.getDialog(), DialogInterface.BUTTON_POSITIVE);
		App.menu(activity, R.id.menu_save);
		// Both the length and the type are named as missing, in that order.
		assertFormError(activity, R.string.diary_record_seizure_length_hint, R.string.diary_record_seizure_default_type_hint);

		// With no types yet, the list is blank and "Add new".
		((TitleSpinner) view(activity, R.id.diary_record_seizure_type_input)).spinnerview.setSelection(1);
		App.settle();
		defaults = dialog(activity, "RecordSeizureDefaultsDialog");
		defaults.typeInput.setText("Tonic");
		press(defaults.getDialog(), DialogInterface.BUTTON_POSITIVE);
		// A length of 0 seconds still counts as missing, so only the length error shows and no
		// Seizure row is written.
		edit(activity, R.id.diary_record_seizure_length_secs_input).setText("0");
		App.menu(activity, R.id.menu_save);
		assertFormError(activity, R.string.diary_record_seizure_length_hint);
		assertEquals("RecordSeizure", App.screen(activity));
		assertEquals("0", query("SELECT COUNT(*) FROM Seizure"));
	}

	@Test
	public void theTypeAndTriggerListsStartOnTheFirstAndAddNewOnesThroughTheDialog() {
		// Gone is marked deleted, so it must not appear in the list.
		save(new SeizureType("Tonic"), new SeizureType("Gone"), new SeizureTrigger("Stress"));
		query("UPDATE SeizureType SET deleted = 1 WHERE name = 'Gone'");
		ActivityController<MainActivity> controller = App.launch();
		MainActivity activity = controller.get();
		App.click(activity, R.id.me_home_record_button);
		// With a type and a trigger stored, record opens the form without the defaults dialog, and
		// each list starts on its first stored entry.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("RecordSeizureDefaultsDialog"));
		TitleSpinner types = (TitleSpinner) view(activity, R.id.diary_record_seizure_type_input);
		assertEquals("Tonic", types.spinnerview.getSelectedItem().toString());
		assertEquals("Stress", ((TitleSpinner) view(activity, R.id.diary_record_seizure_trigger_input)).spinnerview.getSelectedItem().toString());

		// The last entry, "Add new", asks for a type only; cancelling keeps the choice.
		types.spinnerview.setSelection(2);
		App.settle();
		SeizureDefaultsDialog defaults = dialog(activity, "RecordSeizureDefaultsDialog");
		assertEquals(activity.getString(R.string.seizure_defaults_add_title), shadowOf(defaults.getDialog()).getTitle());
		assertEquals(View.GONE, defaults.triggerInput.getVisibility());
		press(defaults.getDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Tonic", types.spinnerview.getSelectedItem().toString());

		// The dialog comes back as it was after a recreation, and OK still adds the type.
		types.spinnerview.setSelection(2);
		App.settle();
		controller.recreate();
		App.settle();
		activity = controller.get();
		defaults = dialog(activity, "RecordSeizureDefaultsDialog");
		assertEquals(activity.getString(R.string.seizure_defaults_add_title), shadowOf(defaults.getDialog()).getTitle());
		assertEquals(View.GONE, defaults.triggerInput.getVisibility());
		defaults.typeInput.setText("Absence");
		press(defaults.getDialog(), DialogInterface.BUTTON_POSITIVE);
		types = (TitleSpinner) view(activity, R.id.diary_record_seizure_type_input);
		// The new type is inserted before Add new and selected, and the model's editing seizure
		// takes it. The blank first entry prints as null.
		assertEquals("[null, Tonic, Absence, " + activity.getString(R.string.add_new) + "]", items(types));
		assertEquals("Absence", types.spinnerview.getSelectedItem().toString());
		assertEquals("Absence", activity.getModel().editingSeizure.type.name);
	}

	@Test
	public void theCalendarCountsEachDaysSeizuresAndOpensThem() {
		// Two seizures fall on day 3 of this month and one on day 10 of the month before.
		save(new SeizureType("Tonic"), new SeizureTrigger("Stress"),
				seizure(0, 3, "a"), seizure(0, 3, "b"), seizure(1, 10, "c"));
		MainActivity activity = App.start();
		App.tab(activity, 1);
		CalendarFragment calendar = (CalendarFragment) App.current(activity);
		View day3 = day(calendar, "3");
		assertEquals("2", ((TextView) day3.findViewById(R.id.date_icon)).getText().toString());
		// A day with no seizures shows an empty count, not 0.
		assertEquals("", ((TextView) day(calendar, "10").findViewById(R.id.date_icon)).getText().toString());

		// Quick taps: the first fetch, finishing last, leaves this month's counts.
		List<Runnable> fetches = new ArrayList<>();
		// Holding the tasks lets them run out of order. fetches.get(0) belongs to the previous
		// month and fetches.get(1) to this month. The executor is restored before they run, so any
		// task they start runs at once.
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
		calendar.previousArrow.performClick();
		calendar.nextArrow.performClick();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		fetches.get(1).run();
		fetches.get(0).run();
		App.settle();
		assertEquals("2", ((TextView) day(calendar, "3").findViewById(R.id.date_icon)).getText().toString());

		// Tapping day 3 lists its two seizures; the position is the index of "3" among the
		// adapter's days.
		calendar.gridview.performItemClick(day3, Arrays.asList(calendar.calendarAdapter.days).indexOf("3"), 0);
		assertEquals(2, calendar.listview.getAdapter().getCount());
		assertEquals("Tonic", ((Seizure) calendar.listview.getAdapter().getItem(0)).getDisplayName());

		calendar.previousArrow.performClick();
		App.settle();
		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, -1);
		assertEquals(android.text.format.DateFormat.format("MMMM yyyy", month).toString(), calendar.title.getText().toString());
		assertEquals("1", ((TextView) day(calendar, "10").findViewById(R.id.date_icon)).getText().toString());
		// Day 10 of last month holds seizure c. Opening its list row leads to ViewSeizure with c
		// as currentSeizure.
		calendar.gridview.performItemClick(day(calendar, "10"), Arrays.asList(calendar.calendarAdapter.days).indexOf("10"), 0);
		calendar.listview.performItemClick(null, 0, 0);
		App.settle();
		assertEquals("ViewSeizure", App.screen(activity));
		assertEquals("c", activity.getModel().currentSeizure.notes);

		App.back(activity);
		// The menu switches from the calendar to the list and back, and menu_add opens the record
		// form.
		App.menu(activity, R.id.menu_list);
		assertEquals("SeizureList", App.screen(activity));
		App.menu(activity, R.id.menu_calendar);
		App.menu(activity, R.id.menu_add);
		assertEquals("RecordSeizure", App.screen(activity));
	}

	@Test
	public void theSeizureListFiltersByTypeAndOpensTheTappedRow() throws InterruptedException {
		save(new SeizureType("Tonic"), new SeizureType("Absence"), new SeizureTrigger("Stress"),
				seizure(0, 1, "a"), seizure(1, 2, "b"), seizure(2, 3, "c"));
		// Seizure c is moved to type id 2, Absence, the second type saved.
		query("UPDATE Seizure SET seizureType = 2 WHERE notes = 'c'");
		ActivityController<MainActivity> controller = App.launch();
		App.tab(controller.get(), 1);
		App.menu(controller.get(), R.id.menu_list);
		// The search still filters once the activity is recreated.
		controller.recreate();
		App.settle();
		MainActivity activity = controller.get();
		SeizureListFragment list = (SeizureListFragment) App.current(activity);
		// All three seizures show before the search.
		assertEquals(3, list.listView.getAdapter().getCount());

		// "abs" matches only Absence, so only row c must remain.
		list.searchBox.setText("abs");
		// The filter runs on its own thread.
		for (int i = 0; i < 100 && list.listView.getAdapter().getCount() != 1; i++) {
			// The loop gives up after about a second, leaving the checks below to fail if the
			// filter has not finished.
			Thread.sleep(10);
			App.settle();
		}
		list.listView.performItemClick(null, 0, 0);
		App.settle();
		assertEquals("ViewSeizure", App.screen(activity));
		assertEquals("c", activity.getModel().currentSeizure.notes);
	}

	@Test
	public void viewingASeizureShowsItAndEditingUpdatesTheSameRow() {
		save(new SeizureType("Tonic"), new SeizureTrigger("Stress"), seizure(0, 1, "a"));
		MainActivity activity = App.start();
		// Marking the profile male hides the menstrual box in both view and edit.
		activity.getModel().myEpilepsy.gender = activity.getString(R.string.male);
		openFromList(activity);
		assertEquals("ViewSeizure", App.screen(activity));
		assertEquals("Tonic", ((TitleSpinner) view(activity, R.id.diary_record_seizure_type_input)).spinnerview.getSelectedItem());
		// The stored length 1.3 reads back as 1 minute and 30 seconds.
		assertEquals("1", edit(activity, R.id.diary_record_seizure_length_input).getText().toString());
		assertEquals("30", edit(activity, R.id.diary_record_seizure_length_secs_input).getText().toString());
		assertEquals(View.GONE, view(activity, R.id.diary_record_seizure_menstrual_check).getVisibility());

		App.menu(activity, R.id.menu_edit);
		assertEquals("RecordSeizure", App.screen(activity));
		// Edit reuses the RecordSeizure screen under the edit title.
		assertEquals(activity.getString(R.string.edit_seizure), activity.getTitle().toString());
		assertEquals(View.GONE, view(activity, R.id.diary_record_seizure_menstrual_check).getVisibility());
		assertEquals("Tonic", ((TitleSpinner) view(activity, R.id.diary_record_seizure_type_input)).spinnerview.getSelectedItem().toString());
		edit(activity, R.id.diary_record_seizure_notes_input).setText("edited");
		App.menu(activity, R.id.menu_save);
		assertEquals("ViewSeizure", App.screen(activity));
		assertEquals("edited", edit(activity, R.id.diary_record_seizure_notes_input).getText().toString());
		// The table still holds one row after the save, now with the new notes, so the edit
		// updated the row instead of adding one.
		assertEquals("1 edited", query("SELECT COUNT(*), MAX(notes) FROM Seizure"));
	}

	@Test
	public void deletingASeizureMarksItDeletedAndDropsItFromTheListAndCalendar() {
		save(new SeizureType("Tonic"), new SeizureTrigger("Stress"), seizure(0, 1, "a"));
		MainActivity activity = App.start();
		openFromList(activity);
		App.menu(activity, R.id.menu_edit);
		// Delete asks for confirmation; yes returns to the list, which no longer shows the
		// seizure.
		App.menu(activity, R.id.menu_delete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.diary_record_seizure_delete_dialog_title), shadowOf(confirm).getTitle());
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		assertEquals("SeizureList", App.screen(activity));
		assertEquals(0, ((SeizureListFragment) App.current(activity)).listView.getAdapter().getCount());
		// The row stays in the table, marked with deleted 1.
		assertEquals("1", query("SELECT deleted FROM Seizure"));
		App.menu(activity, R.id.menu_calendar);
		// Day 1 of this month no longer shows a count.
		assertEquals("", ((TextView) day((CalendarFragment) App.current(activity), "1").findViewById(R.id.date_icon)).getText().toString());

		// A seizure never saved is just left.
		App.menu(activity, R.id.menu_add);
		App.menu(activity, R.id.menu_delete);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Calendar", App.screen(activity));
		assertEquals("1", query("SELECT COUNT(*) FROM Seizure"));
	}

	/**
	 * Opens the first seizure in the list from the diary tab.
	 */
	private static void openFromList(MainActivity activity) {
		App.tab(activity, 1);
		App.menu(activity, R.id.menu_list);
		((SeizureListFragment) App.current(activity)).listView.performItemClick(null, 0, 0);
		App.settle();
	}

	/** A seizure of type 1 and trigger 1, 1 min 30 s long, on a day of a month before this one. */
	private static Seizure seizure(int monthsBack, int day, String notes) {
		// For example, on the 31st with monthsBack 1 and day 10, the date becomes the 1st, then
		// the 1st of last month, then the 10th of last month.
		Seizure seizure = new Seizure();
		seizure.date = Calendar.getInstance();
		seizure.date.set(Calendar.DAY_OF_MONTH, 1);
		seizure.date.add(Calendar.MONTH, -monthsBack);
		seizure.date.set(Calendar.DAY_OF_MONTH, day);
		// 1.3 reads back as 1 min 30 s, as the view test checks.
		seizure.length = 1.3f;
		// Ids 1 refer to the first type and trigger saved by the same test.
		seizure.typeId = 1;
		seizure.triggerId = 1;
		seizure.notes = notes;
		return seizure;
	}

	private static void save(EAVO... rows) {
		// Each row is written through TaskFactory into its own table.
		for (EAVO row : rows) TaskFactory.updateAndGetEAVO(row, row.getTable(), null, null).updateEAVOs();
	}

	/** Runs sql on the app's database and gives the first row's columns, joined by spaces. */
	private static String query(String sql) {
		// moveToFirst also makes UPDATE statements passed here run; they return no row, so the
		// result is empty.
		Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().rawQuery(sql, null);
		StringBuilder row = new StringBuilder();
		if (c.moveToFirst()) {
			for (int i = 0; i < c.getColumnCount(); i++) row.append(i > 0 ? " " : "").append(c.getString(i));
		}
		c.close();
		return row.toString();
	}

	@SuppressWarnings("unchecked")
	private static <T> T dialog(MainActivity activity, String tag) {
		// Unchecked cast to the type the caller assigns; it gives null when no fragment has that
		// tag.
		return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static void press(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		App.settle();
	}

	/**
	 * Expects the latest dialog to carry the save error title and a message of the generic error
	 * text followed by each given string, separated by newlines. It then closes the dialog with
	 * the positive button.
	 */
	private static void assertFormError(MainActivity activity, int... errors) {
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		StringBuilder message = new StringBuilder(activity.getString(R.string.generic_form_error));
		for (int i = 0; i < errors.length; i++) message.append(i > 0 ? "\n" : "").append(activity.getString(errors[i]));
		assertEquals(activity.getString(R.string.diary_record_seizure_save_error_title), shadowOf(error).getTitle());
		assertEquals(message.toString(), shadowOf(error).getMessage());
		press(error, DialogInterface.BUTTON_POSITIVE);
	}

	private static View view(MainActivity activity, int id) {
		return App.current(activity).getView().findViewById(id);
	}

	/**
	 * The inner EditText of a TitleEditText field.
	 */
	private static android.widget.EditText edit(MainActivity activity, int id) {
		return ((TitleEditText) view(activity, id)).textview;
	}

	/**
	 * Lists the spinner entries as "[a, b]", with a null entry shown as null.
	 */
	private static String items(TitleSpinner spinner) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < spinner.spinnerview.getCount(); i++) s.append(i > 0 ? ", " : "").append(spinner.spinnerview.getItemAtPosition(i));
		return "[" + s + "]";
	}

	/**
	 * Builds the grid cell for a day label straight from the adapter, so the check does not depend
	 * on which cells are on screen.
	 */
	private static View day(CalendarFragment calendar, String day) {
		int position = Arrays.asList(calendar.calendarAdapter.days).indexOf(day);
		return calendar.calendarAdapter.getView(position, null, calendar.gridview);
	}
}
