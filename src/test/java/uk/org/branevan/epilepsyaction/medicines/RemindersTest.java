/*
 * Follows a medicine reminder from its alarm to the screens that record it. Tests save medicines
 * with MedicinesTest.save, find a dose's alarm among the shadow AlarmManager's, and fire it: its
 * broadcast is resent and the service it starts is run on the test thread. The notification's
 * content intent opens RemindersListActivity; ReminderActivity, TakenDifferentlyActivity and
 * RemindMeLaterActivity are built from the intents each one starts, and back hands each result to
 * the activity before it. Assertions read MedicineDoseTaken rows, posted notifications and the
 * alarms still set. The last test calls AlarmScheduler directly to check the rules on period, end
 * date and do not disturb.
 */
package uk.org.branevan.epilepsyaction.medicines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.org.branevan.epilepsyaction.medicines.MedicinesTest.alarms;
import static uk.org.branevan.epilepsyaction.medicines.MedicinesTest.count;
import static uk.org.branevan.epilepsyaction.medicines.MedicinesTest.dose;
import static uk.org.branevan.epilepsyaction.medicines.MedicinesTest.save;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

import uk.org.branevan.epilepsyaction.App;
import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.RemindMeLaterActivity;
import uk.org.branevan.epilepsyaction.ReminderActivity;
import uk.org.branevan.epilepsyaction.RemindersListActivity;
import uk.org.branevan.epilepsyaction.TakenDifferentlyActivity;
import uk.org.branevan.epilepsyaction.model.DatabaseHelper;
import uk.org.branevan.epilepsyaction.model.alarms.AlarmScheduler;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDose;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDoseTaken;
import uk.org.branevan.epilepsyaction.model.vo.MyEpilepsy;
import uk.org.branevan.epilepsyaction.model.vo.Period;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
	/**
	 * A new database; tasks run at once, as App.start has them; and no MainActivity, as when an
	 * alarm starts the app.
	 */
	@Before
	public void newDatabaseAndNoMainActivity() {
		App.newDatabase();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		TaskFactory.activity = null;
	}

	@Test
	public void anAlarmPostsANotificationThatOpensTheUnrecordedReminders() throws Exception {
		save("Keppra", dose(Period.DAY), dose(Period.DAY));
		MainActivity a = App.start();
		App.tab(a, 2);
		App.click(a, R.id.medicines_view_new_reminders_button);
		// Only the intent the button starts is checked; the list is built later from the
		// notification's intent.
		assertEquals(RemindersListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		fire(alarm(1));
		fire(alarm(2));
		// Each firing adds one unrecorded MedicineDoseTaken row.
		assertEquals(2, count("MedicineDoseTaken WHERE recorded = 0 AND fullDose = 0"));
		List<Notification> notes = shadowOf(manager()).getAllNotifications();
		// The two reminders share one notification, whose text is the multiple_notifications
		// string with %n replaced by 2.
		assertEquals(1, notes.size());
		assertEquals(a.getString(R.string.multiple_notifications).replace("%n", "2"), shadowOf(notes.get(0)).getContentText());
		Intent open = shadowOf(notes.get(0).contentIntent).getSavedIntent();
		// The notification opens on the newest taken row, id 2.
		assertEquals(2, ((MedicineDoseTaken) open.getParcelableExtra(AlarmScheduler.DOSE_TAKEN)).id);

		RemindersListActivity list = Robolectric.buildActivity(RemindersListActivity.class, open).setup().get();
		ListView rows = rows(list);
		assertEquals(2, rows.getCount());
		// The row's text comes from the dose defaults: 1 tablet of 500.0mg of Keppra.
		assertEquals("Take 1 tablet(s) of 500.0mg of Keppra", ((TextView) rows.getChildAt(0).findViewById(R.id.text1)).getText().toString());
	}

	@Test
	public void aReminderIsRecordedAsTakenOrAsTakenDifferently() throws Exception {
		save("Keppra", dose(Period.DAY), dose(Period.DAY));
		fire(alarm(1));
		fire(alarm(2));
		RemindersListActivity list = list();

		ReminderActivity reminder = open(list);
		// Taken in full finishes the reminder; back then hands its result to the list so the list
		// refreshes.
		reminder.findViewById(R.id.takenFullButton).performClick();
		App.settle();
		assertTrue(reminder.isFinishing());
		back(list, reminder);
		assertEquals(1, count("MedicineDoseTaken WHERE id = 1 AND fullDose = 1"));
		assertEquals(1, rows(list).getCount());

		reminder = open(list);
		reminder.findViewById(R.id.takenDifferentlyButton).performClick();
		// The button starts TakenDifferentlyActivity for a result; start checks the class and
		// builds it.
		TakenDifferentlyActivity differently = start(reminder, TakenDifferentlyActivity.class);
		((EditText) differently.findViewById(R.id.dose_edit_text)).setText("250");
		((EditText) differently.findViewById(R.id.taken_differently_notes)).setText("half");
		shadowOf(differently).clickMenuItem(R.id.menu_save);
		App.settle();
		// Results pass up two steps: the taken-differently screen to the reminder, which then
		// finishes, and the reminder to the list.
		back(reminder, differently);
		assertTrue(reminder.isFinishing());
		back(list, reminder);
		// Row 2 is recorded, not as a full dose, with the entered quantity and notes.
		assertEquals(1, count("MedicineDoseTaken WHERE id = 2 AND recorded = 1 AND fullDose = 0 AND quantity = 250 AND notes = 'half'"));
		assertEquals(0, rows(list).getCount());
	}

	@Test
	public void remindMeLaterMovesTheAlarmAndItsNotificationCarriesTheNewReminder() throws Exception {
		save("Keppra", dose(Period.DAY));
		fire(alarm(1));
		RemindersListActivity list = list();
		ReminderActivity reminder = open(list);
		reminder.findViewById(R.id.remindMeLaterButton).performClick();
		RemindMeLaterActivity later = start(reminder, RemindMeLaterActivity.class);
		// Reminds again at 23:15 today.
		later.timePicker.setCurrentHour(23);
		later.timePicker.setCurrentMinute(15);
		shadowOf(later).clickMenuItem(R.id.menu_save);
		back(reminder, later);
		back(list, reminder);
		assertEquals(0, rows(list).getCount());
		// The reminder's row is only marked deleted, and it leaves the list.
		assertEquals(1, count("MedicineDoseTaken WHERE id = 1 AND deleted = 1"));

		ScheduledAlarm moved = null;
		for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
			// The rescheduled alarm is told apart by the flag on its intent.
			if (shadowOf(alarm.operation).getSavedIntent().getBooleanExtra(AlarmScheduler.NOTIFICATION_IS_RESCHEDULED, false)) moved = alarm;
		}
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(moved.triggerAtTime);
		assertEquals(23, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(15, at.get(Calendar.MINUTE));
		// The moved reminder fires once and does not repeat.
		assertEquals(0, moved.interval);

		fire(moved.operation);
		// Firing it adds a new taken row, id 2, and the notification with id 100 opens on it.
		Intent open = shadowOf(shadowOf(manager()).getNotification(100).contentIntent).getSavedIntent();
		assertEquals(2, ((MedicineDoseTaken) open.getParcelableExtra(AlarmScheduler.DOSE_TAKEN)).id);
		assertEquals(1, rows(list()).getCount());

		// moved to midnight, it is set beside the dose's daily alarm, not in its place
		list = list();
		reminder = open(list);
		reminder.findViewById(R.id.remindMeLaterButton).performClick();
		later = start(reminder, RemindMeLaterActivity.class);
		later.timePicker.setCurrentHour(0);
		later.timePicker.setCurrentMinute(0);
		shadowOf(later).clickMenuItem(R.id.menu_save);
		int daily = 0;
		for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) daily += alarm.interval == Period.DAY_MS ? 1 : 0;
		// Exactly one alarm still repeats daily, so the midnight reminder was set as a separate
		// alarm, and 3 alarms are set in all.
		assertEquals(1, daily);
		assertEquals(3, shadowOf(alarms()).getScheduledAlarms().size());
	}

	@Test
	public void bootReschedulesTheAlarmsOfEveryDose() throws Exception {
		save("Keppra", dose(Period.DAY), dose(Period.HOUR));
		save("Epilim", dose(Period.FOUR_HOURS));
		// Every alarm is cancelled first, so any alarm counted after the boot was set by the
		// boot's work.
		for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) alarms().cancel(alarm.operation);
		assertEquals(0, shadowOf(alarms()).getScheduledAlarms().size());

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		App.settle();
		// The boot receiver only starts a service; work runs it.
		work();
		// 3 alarms, one for each of the three doses.
		assertEquals(3, shadowOf(alarms()).getScheduledAlarms().size());
		// Dose 3 is Epilim's, and its message ends with the medicine's name.
		assertTrue(shadowOf(alarm(3)).getSavedIntent().getStringExtra(AlarmScheduler.NOTIFICATION_MESSAGE).endsWith("of Epilim"));
	}

	@Test
	public void alarmsFollowThePeriodTheEndDateAndDoNotDisturb() throws Exception {
		// The single MyEpilepsy row holds the do not disturb settings that quiet and the scheduler
		// use.
		MyEpilepsy my = (MyEpilepsy) TaskFactory.getMyEpilepsy(null).getEAVOs().get(0);
		Calendar now = Calendar.getInstance();

		// repeating: from the next whole hour, every hour, unless that is past its end
		MedicineDose hourly = stored(Period.HOUR, 1);
		assertEquals(1, schedule(hourly));
		ScheduledAlarm alarm = shadowOf(alarms()).getScheduledAlarms().get(0);
		Calendar first = Calendar.getInstance();
		first.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(Period.HOUR_MS, alarm.interval);
		assertEquals(0, first.get(Calendar.MINUTE));
		// The first alarm falls after now and at most one hour ahead, on minute 0.
		assertTrue(first.after(now) && alarm.triggerAtTime <= now.getTimeInMillis() + Period.HOUR_MS);
		hourly.hasEnd = true;
		hourly.ending = now;
		// With its end at now, the dose gets no alarm, and the count of 0 shows the earlier alarm
		// was cancelled too.
		assertEquals(0, schedule(hourly));

		// a single reminder: only in the future, before its end and outside the quiet hours
		MedicineDose once = stored(Period.DAY, 2);
		once.shouldRepeat = false;
		once.date = (Calendar) now.clone();
		once.date.add(Calendar.HOUR_OF_DAY, 2);
		// Two hours ahead: one alarm, set at exactly that time.
		assertEquals(1, schedule(once));
		assertEquals(once.date.getTimeInMillis(), shadowOf(alarms()).getScheduledAlarms().get(0).triggerAtTime);
		once.date.add(Calendar.HOUR_OF_DAY, -4);
		// Moved to two hours ago: no alarm.
		assertEquals(0, schedule(once));
		once.date.add(Calendar.HOUR_OF_DAY, 4);
		once.hasEnd = true;
		once.ending = now;
		// Two hours ahead again, but ending now: no alarm.
		assertEquals(0, schedule(once));
		once.hasEnd = false;
		// Quiet hours from an hour before to an hour after the reminder leave it no alarm.
		quiet(my, once.date, -1, 1);
		assertEquals(0, schedule(once));

		// do not disturb: off, or a window over midnight that holds the late evening and the early morning
		my.dndOn = false;
		// With do not disturb off, any time may disturb.
		assertTrue(AlarmScheduler.shouldDisturb(my, at(23, 30)));
		my.dndOn = true;
		my.dndStart = at(22, 0);
		my.dndEnd = at(6, 0);
		// The window from 22:00 to 06:00 crosses midnight: 23:30 and 3:00 fall inside it, and noon
		// falls outside.
		assertFalse(AlarmScheduler.shouldDisturb(my, at(23, 30)));
		assertFalse(AlarmScheduler.shouldDisturb(my, at(3, 0)));
		assertTrue(AlarmScheduler.shouldDisturb(my, at(12, 0)));

		// a fired alarm shows nothing in the quiet hours, nor twice for the same dose time;
		// a repeating dose past its end loses its alarms
		MedicineDose daily = dose(Period.DAY);
		// 9 + (current hour - 12) puts the dose three hours before now: at 15:00 it becomes 12:00;
		// near midnight the calendar rolls back to the day before.
		daily.atTime.add(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY) - 9 - 3);
		daily.hasEnd = true;
		daily.ending = (Calendar) now.clone();
		daily.ending.add(Calendar.DAY_OF_YEAR, 1);
		save("Keppra", daily);
		// The saved dose is id 1 in this test's new database.
		PendingIntent fired = alarm(1);
		// Now falls inside the quiet hours, so firing records nothing.
		quiet(my, now, -1, 1);
		fire(fired);
		assertEquals(0, count("MedicineDoseTaken"));
		// The quiet hours move to one to two hours ahead, so now falls outside them.
		quiet(my, now, 1, 2);
		// The end date moves to an hour ago while the alarm is still set.
		sql("UPDATE MedicineDose SET ending = " + (now.getTimeInMillis() - Period.HOUR_MS));
		fire(fired);
		assertEquals(1, shadowOf(manager()).getAllNotifications().size());
		// This firing posts its notification and cancels the alarms of a dose past its end.
		assertEquals(0, shadowOf(alarms()).getScheduledAlarms().size());
		fire(fired);
		// A third firing for the same dose time adds no second row.
		assertEquals(1, count("MedicineDoseTaken"));
	}

	/** A dose with the given id, as if stored. */
	private static MedicineDose stored(Period period, int id) {
		MedicineDose dose = dose(period);
		dose.id = id;
		return dose;
	}

	/** The alarms set for the dose. */
	private static int schedule(MedicineDose dose) {
		new AlarmScheduler().createAlarmsForDose(dose);
		// Returns the count of all alarms set, not only this dose's.
		return shadowOf(alarms()).getScheduledAlarms().size();
	}

	private static void sql(String sql) {
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(sql);
	}

	/** Saves do not disturb from hours before to hours after the given time. */
	private static void quiet(MyEpilepsy my, Calendar time, int from, int to) {
		my.dndOn = true;
		// Clones, so the time passed in is not changed.
		my.dndStart = (Calendar) time.clone();
		my.dndStart.add(Calendar.HOUR_OF_DAY, from);
		my.dndEnd = (Calendar) time.clone();
		my.dndEnd.add(Calendar.HOUR_OF_DAY, to);
		// The settings are stored in the database, not just set on the object.
		TaskFactory.updateAndGetEAVO(my, my.getTable(), null, null).updateEAVOs();
	}

	private static Calendar at(int hour, int minute) {
		// Today at that hour and minute; the seconds keep the current time's values.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		return cal;
	}

	/** The alarm set for the dose with this id. */
	private static PendingIntent alarm(int doseId) {
		for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
			// The first alarm whose intent names this dose id.
			if (shadowOf(alarm.operation).getSavedIntent().getIntExtra(AlarmScheduler.DOSE_ID, 0) == doseId) return alarm.operation;
		}
		// Fails the test when the dose has no alarm.
		throw new AssertionError("no alarm for dose " + doseId);
	}

	/**
	 * The device delivers a copy of the alarm's broadcast, then the wakeful service that AlarmReceiver
	 * starts does its work.
	 */
	private static void fire(PendingIntent alarm) throws Exception {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(shadowOf(alarm).getSavedIntent()));
		// The broadcast starts a service, which work then runs.
		App.settle();
		work();
	}

	private static void work() throws Exception {
		// The service that the receiver last started, with the intent it was given.
		Intent work = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The service is only created, not started, so nothing hands it the intent on its own.
		Service service = Robolectric.buildService(Class.forName(work.getComponent().getClassName()).asSubclass(Service.class), work).create().get();
		// onHandleIntent is protected in IntentService, so it is called through reflection on the
		// test thread.
		Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		handle.invoke(service, work);
		App.settle();
	}

	private static NotificationManager manager() {
		// Its shadow lists the notifications posted.
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The list as the notification opens it. */
	private static RemindersListActivity list() {
		// The notification posted with id 100 holds the intent the list is opened with.
		Intent open = shadowOf(shadowOf(manager()).getNotification(100).contentIntent).getSavedIntent();
		RemindersListActivity list = Robolectric.buildActivity(RemindersListActivity.class, open).setup().get();
		App.settle();
		return list;
	}

	private static ReminderActivity open(RemindersListActivity list) {
		// Clicking row 0 is expected to start ReminderActivity for a result.
		shadowOf(rows(list)).performItemClick(0);
		return start(list, ReminderActivity.class);
	}

	private static ListView rows(RemindersListActivity list) {
		ListView rows = (ListView) list.findViewById(R.id.listView);
		// populateItems makes the rows children of the list before they are read or clicked.
		shadowOf(rows).populateItems();
		return rows;
	}

	private static <T extends Activity> T start(Activity from, Class<T> type) {
		// The next intent started for a result, which must be for the expected class.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup runs the new activity through its lifecycle up to visible.
		T started = Robolectric.buildActivity(type, intent).setup().get();
		App.settle();
		return started;
	}

	/** The finished activity's result reaches the one that started it. */
	private static void back(Activity to, Activity finished) {
		assertTrue(finished.isFinishing());
		// receiveResult matches the pending request by its intent, and the finished activity was
		// built from that same intent.
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		App.settle();
	}
}
