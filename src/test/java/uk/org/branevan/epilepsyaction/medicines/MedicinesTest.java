/*
 * Exercises the medicines tab through MainActivity under Robolectric: adding, editing, searching
 * and deleting medicines and their doses, with each dose's days and alarms. Every test starts on a
 * new database, and some first store medicines with save, which writes through TaskFactory as the
 * form does. The tests fill TitleEditText fields, tap checkboxes and complete dialog fragments
 * found by their tags. They then count rows in Medicine, MedicineDose and MedicineDoseDays and
 * read the alarms held by the AlarmManager shadow. The package-visible helpers dose, save, alarms
 * and count are shared with RemindersTest.
 */
package uk.org.branevan.epilepsyaction.medicines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import uk.org.branevan.epilepsyaction.App;
import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.components.RightCheckBox;
import uk.org.branevan.epilepsyaction.components.TitleEditText;
import uk.org.branevan.epilepsyaction.components.TitleSpinner;
import uk.org.branevan.epilepsyaction.dialogs.CheckListDialog;
import uk.org.branevan.epilepsyaction.dialogs.DatePickerFragment;
import uk.org.branevan.epilepsyaction.dialogs.DateTimePickerDialog;
import uk.org.branevan.epilepsyaction.dialogs.DoseStrengthDialog;
import uk.org.branevan.epilepsyaction.dialogs.TimePickerFragment;
import uk.org.branevan.epilepsyaction.model.DatabaseHelper;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.Medicine;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDose;
import uk.org.branevan.epilepsyaction.model.vo.Period;

@RunWith(RobolectricTestRunner.class)
public class MedicinesTest {
	/** Rows saved before App.start go to this test's new database. */
	@Before
	public void newDatabase() {
		App.newDatabase();
	}

	@Test
	public void aMedicineAddedWithAWeekdayDoseIsSavedWithItsDaysAndAlarms() {
		// Started after the new database, so the ids asserted below count from 1.
		MainActivity a = App.start();
		// Tab 2 holds MedicinesFragment, as the later MedicinesHome checks show.
		App.tab(a, 2);
		App.menu(a, R.id.menu_add);
		App.menu(a, R.id.menu_save);
		// Saving an empty medicine shows an error whose message names the missing name field.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(a.getString(R.string.medicines_details_name_hint)));
		// Closes the error so the form can be used again.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		type(a, R.id.medicines_details_name, "Keppra");
		type(a, R.id.medicines_details_instructions, "After food");
		// One tap turns the epilepsy check off: the row is later found with forEpilepsy = 0.
		tap(a, R.id.medicines_details_for_epilepsy_check);
		App.click(a, R.id.medicines_details_add_dosages_button);
		assertEquals("EditMedicineDose", App.screen(a));

		// the form's checks come first: no doses, no strength, no days chosen
		tap(a, R.id.medicines_reminder_use_reminders_check);
		((TitleSpinner) view(a, R.id.medicines_reminder_every)).spinnerview.setSelection(Period.DAYS_OF_WEEK.index);
		App.settle();
		// A single save reports every failed check together, so each hint is looked for in the
		// same message.
		App.menu(a, R.id.menu_save);
		String errors = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		for (int hint : new int[] {R.string.medicines_reminder_doses_strength_hint, R.string.medicines_reminder_doses_hint, R.string.medicines_reminder_days_of_week_hint}) {
			assertTrue(errors, errors.contains(a.getString(hint)));
		}
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// Two doses of strength 500, the strength entered through its dialog.
		fill(a, "2", "500");
		tap(a, R.id.medicines_reminder_days_of_week);
		// Rows 0 and 2 of the days list are Monday and Wednesday.
		checkDays(a, 0, 2);
		assertEquals("Monday, Wednesday", ((TitleEditText) view(a, R.id.medicines_reminder_days_of_week)).getText().toString());
		App.menu(a, R.id.menu_save);
		assertEquals("EditMedicine", App.screen(a));
		// No MedicineDose row exists yet: a dose of a new medicine is held until the medicine
		// itself is saved.
		assertEquals(0, count("MedicineDose"));
		// the row opens the dose kept for the medicine; a second dose is kept beside it
		((LinearLayout) view(a, R.id.medicines_details_dosages_layout)).getChildAt(0).performClick();
		App.settle();
		assertEquals("Monday, Wednesday", ((TitleEditText) view(a, R.id.medicines_reminder_days_of_week)).getText().toString());
		App.menu(a, R.id.menu_save);
		// A second dose with no reminders is added beside the first.
		App.click(a, R.id.medicines_details_add_dosages_button);
		fill(a, "1", "100");
		App.menu(a, R.id.menu_save);
		assertEquals(2, ((LinearLayout) view(a, R.id.medicines_details_dosages_layout)).getChildCount());
		// This save stores the medicine with both of its doses.
		App.menu(a, R.id.menu_save);

		assertEquals("MedicinesHome", App.screen(a));
		assertEquals(1, ((MedicinesFragment) App.current(a)).listView.getCount());
		assertEquals(1, count("Medicine WHERE name = 'Keppra' AND instructions = 'After food' AND forEpilepsy = 0"));
		assertEquals(1, count("MedicineDose WHERE id = 1 AND medicine = 1 AND doses = 2 AND quantity = 500 AND period = 5 AND useReminders = 1"));
		assertEquals(1, count("MedicineDose WHERE id = 2 AND medicine = 1 AND doses = 1 AND useReminders = 0"));
		// Rows 0 and 2 are stored as days 1 and 3: each row index plus one.
		assertEquals(2, count("MedicineDoseDays WHERE medicineDose = 1 AND day IN (1, 3)"));
		ArrayList<Integer> weekdays = new ArrayList<Integer>();
		// Every alarm repeats weekly at hour 10; their weekdays are gathered to check which days
		// got one.
		for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
			assertEquals(Period.WEEK_MS, alarm.interval);
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.triggerAtTime);
			assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
			weekdays.add(at.get(Calendar.DAY_OF_WEEK));
		}
		// containsAll together with size 2 means exactly one Monday alarm and one Wednesday alarm.
		assertTrue(weekdays.containsAll(Arrays.asList(Calendar.MONDAY, Calendar.WEDNESDAY)) && weekdays.size() == 2);
	}

	@Test
	public void eachDoseAddedToANewMedicineKeepsItsOwnDaysAndAlarms() {
		MainActivity a = App.start();
		App.tab(a, 2);
		App.menu(a, R.id.menu_add);
		type(a, R.id.medicines_details_name, "Topiramate");
		// Tuesday and Thursday, Saturday alone, weekends, every hour
		Period[] periods = {Period.DAYS_OF_WEEK, Period.DAYS_OF_WEEK, Period.WEEKENDS, Period.HOUR};
		// Days rows for each dose in turn; an empty array skips the days dialog, as the weekend
		// and hourly doses need none.
		int[][] chosen = {{1, 3}, {5}, {}, {}};
		for (int i = 0; i < periods.length; i++) {
			App.click(a, R.id.medicines_details_add_dosages_button);
			fill(a, "1", "100");
			tap(a, R.id.medicines_reminder_use_reminders_check);
			((TitleSpinner) view(a, R.id.medicines_reminder_every)).spinnerview.setSelection(periods[i].index);
			App.settle();
			// Only doses with rows to choose open the picker.
			if (chosen[i].length > 0) {
				tap(a, R.id.medicines_reminder_days_of_week);
				checkDays(a, chosen[i]);
			}
			App.menu(a, R.id.menu_save);
		}
		// Only the first two doses show a day list to check.
		String[] shown = {"Tuesday, Thursday", "Saturday"};
		for (int i = 0; i < shown.length; i++) {
			((LinearLayout) view(a, R.id.medicines_details_dosages_layout)).getChildAt(i).performClick();
			App.settle();
			assertEquals(shown[i], ((TitleEditText) view(a, R.id.medicines_reminder_days_of_week)).getText().toString());
			App.menu(a, R.id.menu_save);
		}
		// The last save stores the medicine and its four doses.
		App.menu(a, R.id.menu_save);

		assertEquals("MedicinesHome", App.screen(a));
		assertEquals(4, count("MedicineDose WHERE medicine = 1"));
		// 5 day rows = 2 + 1 + 2: the weekend dose gets Saturday and Sunday without a choice, and
		// the hourly dose gets none.
		assertEquals(5, count("MedicineDoseDays"));
		// Rows 1 and 3 become days 2 and 4, and row 5 becomes day 6, again index plus one.
		assertEquals(2, count("MedicineDoseDays WHERE medicineDose = 1 AND day IN (2, 4)"));
		assertEquals(1, count("MedicineDoseDays WHERE medicineDose = 2 AND day = 6"));
		assertEquals(2, count("MedicineDoseDays WHERE medicineDose = 3 AND day IN (6, 7)"));
		// dose id and weekday of each weekly alarm; the hourly dose has one alarm of its own
		ArrayList<Integer> weekly = new ArrayList<Integer>();
		for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
			// Each alarm's intent carries the dose id it belongs to.
			int dose = shadowOf(alarm.operation).getSavedIntent().getIntExtra("doseId", 0);
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.triggerAtTime);
			// dose * 10 + weekday packs both into one number, so one sorted list checks all of
			// them; dose 1 on Tuesday (Calendar.TUESDAY is 3) gives 13.
			if (alarm.interval == Period.WEEK_MS) weekly.add(dose * 10 + at.get(Calendar.DAY_OF_WEEK));
			else assertEquals("4 " + Period.HOUR_MS, dose + " " + alarm.interval);
		}
		Collections.sort(weekly);
		// Sorted, the expected list is 13, 15, 27, 31, 37.
		assertEquals(Arrays.asList(10 + Calendar.TUESDAY, 10 + Calendar.THURSDAY, 20 + Calendar.SATURDAY,
				30 + Calendar.SUNDAY, 30 + Calendar.SATURDAY), weekly);
	}

	@Test
	public void searchingOpensTheMedicineAndEditingADoseSavesItsTimeAndSound() {
		// Keppra's dose gets id 1 and Epilim's doses get 2 and 3; the second Epilim row is
		// expected later to be id 3.
		save("Keppra", dose(Period.DAY));
		save("Epilim", dose(Period.HOUR), dose(Period.DAY));
		MainActivity a = App.start();
		App.tab(a, 2);
		MedicinesFragment home = (MedicinesFragment) App.current(a);
		home.searchBox.setText("epi");
		// The search filter does not apply at once, so this polls up to 100 times, 10 ms apart,
		// until only Epilim is listed.
		for (int i = 0; i < 100 && home.listView.getCount() != 1; i++) {
			sleep();
			App.settle();
		}
		home.listView.performItemClick(null, 0, 0);
		App.settle();
		assertEquals("ViewMedicine", App.screen(a));
		assertEquals("Epilim", ((TitleEditText) view(a, R.id.medicines_details_name)).getText().toString());
		assertEquals(2, ((LinearLayout) view(a, R.id.medicines_details_dosages_layout)).getChildCount());

		App.menu(a, R.id.menu_edit);
		assertEquals("EditMedicine", App.screen(a));
		((LinearLayout) view(a, R.id.medicines_details_dosages_layout)).getChildAt(1).performClick();
		App.settle();
		assertEquals("EditMedicineDose", App.screen(a));
		assertEquals(3, a.getModel().editingMedicineDose.id);

		tap(a, R.id.medicines_reminder_at_time);
		((TimePickerFragment) dialog(a, "TimePickerDialog")).onTimeSet(null, 7, 45);
		type(a, R.id.medicines_reminder_dose_notes, "with food");
		view(a, R.id.medicines_reminder_notification_sound).performClick();
		// The sound field starts the ringtone picker for a result; the intent is taken so the
		// reply can be matched to it.
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// The default notification URI is registered with ShadowMediaPlayer so that a MediaPlayer
		// given it under Robolectric finds media info.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a, sound), new ShadowMediaPlayer.MediaInfo());
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
		App.menu(a, R.id.menu_save);

		assertEquals("EditMedicine", App.screen(a));
		// Selecting by id and notes matches only if the notes were saved with the time and sound.
		Cursor c = DatabaseHelper.getInstance(a).getReadableDatabase().rawQuery("SELECT atTime, notificationSound FROM MedicineDose WHERE id = 3 AND notes = 'with food'", null);
		assertTrue(c.moveToFirst());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(c.getLong(0));
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(45, at.get(Calendar.MINUTE));
		String stored = c.getString(1);
		c.close();
		// The stored sound begins with the picked URI and a "|"; what follows is not checked.
		assertTrue(stored, stored.startsWith(sound + "|"));
		boolean found = false;
		for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
			Intent fired = shadowOf(alarm.operation).getSavedIntent();
			// The alarm must belong to dose 3, fire at the stored atTime, repeat daily and carry
			// the stored sound string.
			found |= fired.getIntExtra("doseId", 0) == 3 && alarm.triggerAtTime == at.getTimeInMillis()
					&& alarm.interval == Period.DAY_MS && stored.equals(fired.getStringExtra("notificationSound"));
		}
		assertTrue(found);
	}

	@Test
	public void aDoseOnASavedMedicineRemindsOnceAtItsDateOrDailyUntilItsEnd() {
		// A medicine with no doses, so the alarms counted below come only from this form.
		save("Keppra");
		MainActivity a = App.start();
		App.tab(a, 2);
		((MedicinesFragment) App.current(a)).listView.performItemClick(null, 0, 0);
		App.settle();
		App.menu(a, R.id.menu_edit);
		App.click(a, R.id.medicines_details_add_dosages_button);
		fill(a, "1", "100");
		tap(a, R.id.medicines_reminder_use_reminders_check);
		// Tapping repeat turns it off: only the second dose is later found with shouldRepeat = 1.
		tap(a, R.id.medicines_reminder_repeat_check);
		tap(a, R.id.medicines_reminder_remind_me_at);
		// The date and time are set on the dialog's own pickers: tomorrow at 8:30.
		DateTimePickerDialog when = (DateTimePickerDialog) dialog(a, "DateTimePickerDialog");
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DAY_OF_YEAR, 1);
		when.datePicker.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
		when.timePicker.setCurrentHour(8);
		when.timePicker.setCurrentMinute(30);
		ok(when);
		App.menu(a, R.id.menu_save);
		assertEquals("EditMedicine", App.screen(a));
		ScheduledAlarm once = shadowOf(alarms()).getScheduledAlarms().get(0);
		at.setTimeInMillis(once.triggerAtTime);
		// An interval of 0 means a single, non-repeating alarm.
		assertEquals(0, once.interval);
		// 8 * 60 + 30 = 510 minutes after midnight.
		assertEquals(8 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

		// a daily dose that ended yesterday sets no alarm
		App.click(a, R.id.medicines_details_add_dosages_button);
		fill(a, "1", "100");
		tap(a, R.id.medicines_reminder_use_reminders_check);
		// This tap gives the dose an end date, shown by hasEnd = 1 below.
		tap(a, R.id.medicines_reminder_until_further_notice_check);
		tap(a, R.id.medicines_reminder_ending);
		at = Calendar.getInstance();
		at.add(Calendar.DAY_OF_YEAR, -1);
		((DatePickerFragment) dialog(a, "DatePickerDialog")).onDateSet(null, at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
		App.menu(a, R.id.menu_save);
		assertEquals(2, ((LinearLayout) view(a, R.id.medicines_details_dosages_layout)).getChildCount());
		assertEquals(1, count("MedicineDose WHERE shouldRepeat = 1 AND hasEnd = 1 AND useReminders = 1"));
		// Still one alarm: the dose that has already ended added none.
		assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
	}

	@Test
	public void deletingADoseAndThenTheMedicineRemovesTheirDaysAndAlarms() {
		MedicineDose weekly = dose(Period.WEEKDAYS);
		// Rows 0 to 4, Monday to Friday, are set on the dose before it is saved.
		TaskFactory.updateMedicineDoseDays(weekly, new ArrayList<Integer>(Arrays.asList(0, 1, 2, 3, 4)), null).updateEAVOs();
		save("Keppra", dose(Period.DAY), weekly);
		// 6 alarms = 1 for the daily dose + 5 for the weekday dose.
		assertEquals(6, shadowOf(alarms()).getScheduledAlarms().size());
		MainActivity a = App.start();
		App.tab(a, 2);
		((MedicinesFragment) App.current(a)).listView.performItemClick(null, 0, 0);
		App.settle();
		App.menu(a, R.id.menu_edit);
		((LinearLayout) view(a, R.id.medicines_details_dosages_layout)).getChildAt(1).performClick();
		App.settle();
		assertEquals(2, a.getModel().editingMedicineDose.id);
		App.menu(a, R.id.menu_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();

		assertEquals("EditMedicine", App.screen(a));
		// The dose is only marked deleted, while its day rows are removed and its 5 alarms
		// cancelled, leaving the daily one.
		assertEquals(1, count("MedicineDose WHERE id = 2 AND deleted = 1"));
		assertEquals(0, count("MedicineDoseDays"));
		assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());

		App.menu(a, R.id.menu_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
		assertEquals("MedicinesHome", App.screen(a));
		// Both counts are 0: the medicine and its remaining dose are both marked deleted, and the
		// last alarm goes.
		assertEquals(0, count("Medicine WHERE deleted = 0") + count("MedicineDose WHERE deleted = 0"));
		assertEquals(0, shadowOf(alarms()).getScheduledAlarms().size());

		// a new dose is just left; one kept for a new medicine is dropped from it
		App.menu(a, R.id.menu_add);
		App.click(a, R.id.medicines_details_add_dosages_button);
		// A new dose that was never kept is just left, with no confirmation dialog.
		App.menu(a, R.id.menu_delete);
		assertEquals("EditMedicine", App.screen(a));
		App.click(a, R.id.medicines_details_add_dosages_button);
		fill(a, "1", "100");
		App.menu(a, R.id.menu_save);
		((LinearLayout) view(a, R.id.medicines_details_dosages_layout)).getChildAt(0).performClick();
		App.settle();
		// A dose kept for the unsaved medicine is dropped from its list straight away.
		App.menu(a, R.id.menu_delete);
		assertEquals(0, ((LinearLayout) view(a, R.id.medicines_details_dosages_layout)).getChildCount());
		type(a, R.id.medicines_details_name, "Epilim");
		App.menu(a, R.id.menu_save);
		// Still only Keppra's two dose rows: neither dropped dose was written.
		assertEquals(2, count("MedicineDose"));

		// a medicine never saved leaves no row behind
		App.menu(a, R.id.menu_add);
		// Deleting a medicine asks for confirmation even when it was never saved.
		App.menu(a, R.id.menu_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
		assertEquals("MedicinesHome", App.screen(a));
		// Medicine has 2 rows, the deleted Keppra and the saved Epilim; the discarded new one
		// added none.
		assertEquals(2, count("Medicine"));
	}

	@Test
	public void aDoseOnAMedicinesPageOpensItsOwnPageWhereItIsEditedAndDeleted() {
		MedicineDose hourly = dose(Period.HOUR);
		hourly.doses = 3;
		hourly.quantity = 250;
		hourly.notes = "after food";
		MedicineDose weekly = dose(Period.DAYS_OF_WEEK);
		TaskFactory.updateMedicineDoseDays(weekly, new ArrayList<Integer>(Arrays.asList(0, 2)), null).updateEAVOs();
		// Saved in this order, the weekly dose is id 1 and the hourly one is id 2.
		save("Epilim", weekly, hourly);
		MainActivity a = App.start();
		App.tab(a, 2);
		((MedicinesFragment) App.current(a)).listView.performItemClick(null, 0, 0);
		App.settle();
		((LinearLayout) view(a, R.id.medicines_details_dosages_layout)).getChildAt(1).performClick();
		App.settle();
		assertEquals("ViewMedicineDose", App.screen(a));
		// The strength is shown as a decimal number with "mg".
		assertEquals("3 250.0mg after food", text(a, R.id.medicines_reminder_doses) + " "
				+ text(a, R.id.medicines_reminder_dose_strength) + " " + text(a, R.id.medicines_reminder_dose_notes));

		App.menu(a, R.id.menu_edit);
		assertEquals("EditMedicineDose", App.screen(a));
		type(a, R.id.medicines_reminder_doses, "4");
		// Saving an existing dose writes it at once and returns to its view page.
		App.menu(a, R.id.menu_save);
		assertEquals("ViewMedicineDose", App.screen(a));
		assertEquals("4", text(a, R.id.medicines_reminder_doses));
		assertEquals(1, count("MedicineDose WHERE id = 2 AND doses = 4"));

		App.menu(a, R.id.menu_edit);
		App.menu(a, R.id.menu_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
		// Deleting from the dose's edit form returns to the medicine's view page, with one dose
		// left.
		assertEquals("ViewMedicine", App.screen(a));
		assertEquals(1, ((LinearLayout) view(a, R.id.medicines_details_dosages_layout)).getChildCount());
		((LinearLayout) view(a, R.id.medicines_details_dosages_layout)).getChildAt(0).performClick();
		App.settle();
		// Rows 0 and 2, set before saving, show as Monday and Wednesday.
		assertEquals("Monday, Wednesday", text(a, R.id.medicines_reminder_days_of_week));

		// moved to weekends, it keeps only the weekend days
		App.menu(a, R.id.menu_edit);
		((TitleSpinner) view(a, R.id.medicines_reminder_every)).spinnerview.setSelection(Period.WEEKENDS.index);
		App.settle();
		App.menu(a, R.id.menu_save);
		// After switching to weekends the dose has two day rows, 6 and 7; Monday and Wednesday are
		// gone.
		assertEquals(2, count("MedicineDoseDays WHERE medicineDose = 1"));
		assertEquals(2, count("MedicineDoseDays WHERE medicineDose = 1 AND day IN (6, 7)"));
	}

	@Test
	public void aMedicineAndADoseEditedAfterARotationSaveTheirNewText() {
		save("Keppra", dose(Period.DAYS_OF_WEEK));
		ActivityController<MainActivity> controller = App.launch();
		MainActivity a = controller.get();
		App.tab(a, 2);
		((MedicinesFragment) App.current(a)).listView.performItemClick(null, 0, 0);
		App.settle();
		App.menu(a, R.id.menu_edit);
		// From here on only the activity returned by rotate is used.
		a = rotate(controller);
		assertEquals("EditMedicine", App.screen(a));
		// Text typed after the rotation has to reach the saved row.
		type(a, R.id.medicines_details_name, "Epilim");
		type(a, R.id.medicines_details_instructions, "At night");
		((LinearLayout) view(a, R.id.medicines_details_dosages_layout)).getChildAt(0).performClick();
		App.settle();
		a = rotate(controller);
		assertEquals("EditMedicineDose", App.screen(a));
		type(a, R.id.medicines_reminder_doses, "3");
		type(a, R.id.medicines_reminder_dose_notes, "with water");
		// the days picker open at a rotation comes back with its days
		tap(a, R.id.medicines_reminder_days_of_week);
		// The days dialog is still open when the activity is recreated and is found again on the
		// new one.
		a = rotate(controller);
		checkDays(a, 0);
		// The stored dose had no days, so Monday alone is shown.
		assertEquals("Monday", text(a, R.id.medicines_reminder_days_of_week));
		App.menu(a, R.id.menu_save);
		// The first save stores the dose, the second the medicine, which returns to ViewMedicine
		// as it was already saved.
		App.menu(a, R.id.menu_save);

		assertEquals("ViewMedicine", App.screen(a));
		assertEquals(1, count("Medicine WHERE name = 'Epilim' AND instructions = 'At night'"));
		assertEquals(1, count("MedicineDose WHERE doses = 3 AND notes = 'with water'"));
		// One day row: the Monday picked after the rotation.
		assertEquals(1, count("MedicineDoseDays"));
	}

	private static MainActivity rotate(ActivityController<MainActivity> controller) {
		// recreate destroys the activity, so callers must switch to the one returned.
		controller.recreate();
		App.settle();
		return controller.get();
	}

	static MedicineDose dose(Period period) {
		// One dose of 500 with reminders on, due at 9:00 today; the seconds and milliseconds keep
		// the current time's values.
		MedicineDose dose = new MedicineDose();
		dose.doses = 1;
		dose.quantity = 500;
		dose.useReminders = true;
		dose.period = period;
		dose.periodString = "";
		dose.notes = "";
		dose.atTime = Calendar.getInstance();
		dose.atTime.set(Calendar.HOUR_OF_DAY, 9);
		dose.atTime.set(Calendar.MINUTE, 0);
		return dose;
	}

	/**
	 * Stores a medicine with its doses as the medicine form does, alarms included. The task takes
	 * the newest medicine by updatedAt as the one saved, and the test clock stands still: it moves on first.
	 */
	static void save(String name, MedicineDose... doses) {
		SystemClock.sleep(1000);
		// The doses are passed as a list of EAVO, the type the task takes.
		TaskFactory.updateMedicine(new Medicine(name), new ArrayList<EAVO>(Arrays.asList(doses)), null).updateEAVOs();
	}

	static AlarmManager alarms() {
		// The application's AlarmManager, whose shadow lists every alarm set and not cancelled.
		return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
	}

	static int count(String from) {
		// from is appended after FROM, so it may carry a WHERE clause; the single count row is
		// read.
		Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + from, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	private static View view(MainActivity a, int id) {
		// Looks only in the current fragment's view.
		return App.current(a).getView().findViewById(id);
	}

	private static String text(MainActivity a, int id) {
		// Reads the inner text view, not the title.
		return ((TitleEditText) view(a, id)).textview.getText().toString();
	}

	private static void type(MainActivity a, int id, String text) {
		((TitleEditText) view(a, id)).textview.setText(text);
	}

	private static void tap(MainActivity a, int id) {
		View v = view(a, id);
		(v instanceof RightCheckBox ? ((RightCheckBox) v).checkbox : ((TitleEditText) v).textview).performClick();
		App.settle();
	}

	/** Number of doses, and the strength through its dialog. */
	private static void fill(MainActivity a, String doses, String strength) {
		type(a, R.id.medicines_reminder_doses, doses);
		tap(a, R.id.medicines_reminder_dose_strength);
		DoseStrengthDialog dialog = (DoseStrengthDialog) dialog(a, "DoseStrengthDialog");
		// Sets the text in the dialog's field before OK.
		dialog.edittext.setText(strength);
		ok(dialog);
	}

	/** Checks these rows of the open days list, then OK. */
	private static void checkDays(MainActivity a, int... rows) {
		CheckListDialog days = (CheckListDialog) dialog(a, "CheckListDialog");
		// populateItems makes the rows the list's children, so getChildAt(row) finds them with no
		// layout pass.
		shadowOf(days.listview).populateItems();
		for (int row : rows) days.listview.getChildAt(row).findViewById(R.id.comps_right_checkbox).performClick();
		ok(days);
	}

	private static DialogFragment dialog(MainActivity a, String tag) {
		// Null if no dialog with this tag is showing.
		return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static void ok(DialogFragment d) {
		((AlertDialog) d.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
	}

	private static void sleep() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			// Wrapped unchecked so the polling loop needs no throws clause.
			throw new RuntimeException(e);
		}
	}
}
