/*
 * Runs account and sync flows against a live Parse server. Each test signs up its own user, drives
 * the account screens through App, and checks both the local SQLite tables and the server's
 * objects. Parse replies arrive on other threads, so await waits for them by sleeping and settling
 * the main looper in turn. logOut after each test keeps one test's Parse session out of the next.
 * reinstall closes and deletes the database and clears preferences to act as a new install.
 */
package uk.org.branevan.epilepsyaction.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputType;
import android.widget.EditText;

import com.parse.ParseACL;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import uk.org.branevan.epilepsyaction.App;
import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.components.RightCheckBox;
import uk.org.branevan.epilepsyaction.components.TitleEditText;
import uk.org.branevan.epilepsyaction.model.DatabaseHelper;
import uk.org.branevan.epilepsyaction.model.SharedPreferenceHelper;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.parsers.ParserHelper;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.vo.SeizureTrigger;

/**
 * Account and sync against the local parse-server that run-tests.sh starts (stubs/parse-server).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Runs after every test, passed or failed, so no Parse user is left logged in for the next
	 * one.
	 */
	@After
	public void logOut() {
		ParseUser.logOut();
	}

	@Test
	public void logInShowsTheAccountAndForgotPasswordAsksTheServer() throws Exception {
		// newUser signs up, which also logs in; logging out makes the account screen show the
		// signup form.
		String name = newUser("secret");
		ParseUser.logOut();
		MainActivity activity = openAccount();
		assertEquals("MeAccountSignup", App.screen(activity));

		// With no username, the forgot-password button shows its message at once without a server
		// call, so message() is read straight away.
		App.click(activity, R.id.me_account_forgot_password_button);
		assertEquals(activity.getString(R.string.me_account_missing_username), message());
		text(activity, R.id.me_account_username_input).setText("nobody" + System.nanoTime());
		App.click(activity, R.id.me_account_forgot_password_button);
		// An unknown name and a known name get different answers from the server, and each answer
		// is awaited.
		awaitMessage(activity.getString(R.string.me_account_username_not_registered));
		text(activity, R.id.me_account_username_input).setText(name);
		App.click(activity, R.id.me_account_forgot_password_button);
		awaitMessage(activity.getString(R.string.me_account_password_sent));

		text(activity, R.id.me_account_password_input).setText("wrong");
		App.click(activity, R.id.me_account_login_button);
		// The dialog is expected to show the server's own error text here, not an app string.
		awaitMessage("Invalid username/password.");
		assertEquals("MeAccountSignup", App.screen(activity));

		text(activity, R.id.me_account_password_input).setText("secret");
		App.click(activity, R.id.me_account_login_button);
		await(() -> "ViewMeAccount".equals(App.screen(activity)));
		// Login fills the model's currentUser and the username field of the view screen.
		assertEquals(name, activity.getModel().currentUser.username);
		assertEquals(name, text(activity, R.id.me_account_username_input).getText().toString());
	}

	@Test
	public void signUpChecksTheFormAndEditKeepsTheChoices() throws Exception {
		MainActivity activity = openAccount();
		// The signup button opens the edit form, whose password field must mask its input.
		App.click(activity, R.id.me_account_signup_button);
		assertEquals("EditMeAccount", App.screen(activity));
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
				text(activity, R.id.me_account_password_input).textview.getInputType());
		// Saving an empty form lists four missing fields, one per line, after the generic error
		// prefix.
		App.menu(activity, R.id.menu_save);
		assertEquals(activity.getString(R.string.generic_form_error) + activity.getString(R.string.me_account_username_choose_hint) + "\n"
				+ activity.getString(R.string.me_account_email_hint) + "\n" + activity.getString(R.string.me_account_password_choose_hint) + "\n"
				+ activity.getString(R.string.me_account_password_confirm_hint), message());

		String name = "bob" + System.nanoTime();
		text(activity, R.id.me_account_username_input).setText(name);
		text(activity, R.id.me_account_email_input).setText(name + "@example.org");
		text(activity, R.id.me_account_password_input).setText("secret");
		// The confirmation differs by one letter, so only the mismatch message is expected.
		text(activity, R.id.me_account_password_confirm_input).setText("secrets");
		App.menu(activity, R.id.menu_save);
		assertEquals(activity.getString(R.string.generic_form_error) + activity.getString(R.string.me_account_password_mismatch), message());

		text(activity, R.id.me_account_password_confirm_input).setText("secret");
		check(activity, R.id.me_account_data_protection_check);
		App.menu(activity, R.id.menu_save);
		// editingUser is cleared once the signup finishes, so it marks the end of the async save.
		await(() -> activity.getModel().editingUser == null);
		// The new user is current, with the ticked data protection choice stored on the server,
		// and the Support table holds five rows.
		assertEquals(name, ParseUser.getCurrentUser().getUsername());
		assertTrue(ParseUser.getCurrentUser().getBoolean("dataProtect"));
		assertEquals(5, count("SELECT * FROM Support"));

		// After signup the screen is still MeAccountSignup. Back and the settings path then reach
		// ViewMeAccount for the logged-in user.
		assertEquals("MeAccountSignup", App.screen(activity));
		App.back(activity);
		App.click(activity, R.id.me_my_epilepsy_settings_button);
		App.click(activity, R.id.me_settings_my_account_button);
		assertEquals("ViewMeAccount", App.screen(activity));
		App.menu(activity, R.id.menu_edit);
		text(activity, R.id.me_account_email_input).setText("new-" + name + "@example.org");
		check(activity, R.id.me_account_share_data_check);
		// The use sync box is clicked once, and the stored SYNC_ACTIVE_KEY must then be 0. The
		// fallback of 1 passed to getInt makes a missing key fail the check.
		check(activity, R.id.me_account_use_sync_check);
		App.menu(activity, R.id.menu_save);
		await(() -> "ViewMeAccount".equals(App.screen(activity)));
		// fetch reloads the user from the server, so the checks see what was saved there and not
		// the local copy.
		ParseUser.getCurrentUser().fetch();
		assertEquals("new-" + name + "@example.org", ParseUser.getCurrentUser().getEmail());
		assertTrue(ParseUser.getCurrentUser().getBoolean("dataProtect"));
		assertTrue(ParseUser.getCurrentUser().getBoolean("shareData"));
		assertEquals(0, SharedPreferenceHelper.getInt(ParserHelper.SYNC_ACTIVE_KEY, 1));
		// Logging in again with "secret" shows that the edit left the password unchanged; logIn
		// throws if it fails.
		ParseUser.logOut();
		ParseUser.logIn(name, "secret");
	}

	@Test
	public void anEditLeftIsDroppedAndOneGoingOnAfterARecreationIsSaved() throws Exception {
		String name = newUser("secret");
		ActivityController<MainActivity> controller = App.launch();
		MainActivity activity = openAccount(controller.get());
		App.menu(activity, R.id.menu_edit);
		text(activity, R.id.me_account_email_input).setText("left-" + name + "@example.org");
		// Back on the edited form asks about unsaved changes. The negative button discards them,
		// so the old email shows again.
		App.back(activity);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.settle();
		assertEquals("ViewMeAccount", App.screen(activity));
		assertEquals(name + "@example.org", text(activity, R.id.me_account_email_input).getText().toString());

		// A second edit starts, a box is ticked, and the activity is rebuilt mid-edit. The tick
		// must survive and be saved together with the email typed on the restored activity.
		App.menu(activity, R.id.menu_edit);
		check(activity, R.id.me_account_share_data_check);
		controller.recreate();
		App.settle();
		// Views must be looked up on the new activity, because the old one was destroyed.
		MainActivity restored = controller.get();
		text(restored, R.id.me_account_email_input).setText("new-" + name + "@example.org");
		App.menu(restored, R.id.menu_save);
		await(() -> "ViewMeAccount".equals(App.screen(restored)));
		ParseUser.getCurrentUser().fetch();
		assertEquals("new-" + name + "@example.org", ParseUser.getCurrentUser().getEmail());
		assertTrue(ParseUser.getCurrentUser().getBoolean("shareData"));
	}

	@Test
	public void syncBringsTheServersPagesAndSendsTheUsersRowsBackToAFreshInstall() throws Exception {
		// Starting with a logged-in user syncs straight away: seven Day rows get server objectIds
		// and MyEpilepsy gets one too.
		String name = newUser("secret");
		MainActivity activity = App.start();
		assertEquals(7, count("SELECT * FROM Day WHERE objectId IS NOT NULL"));
		assertNotNull(activity.getModel().myEpilepsy.objectId);
		App.tab(activity, 3);
		// The first aid button must open a SupportPage screen.
		App.click(activity, R.id.support_home_first_aid_button);
		assertEquals("SupportPage", App.screen(activity));

		App.tab(activity, 0);
		App.click(activity, R.id.me_home_epilepsy_button);
		App.menu(activity, R.id.menu_edit);
		// The what-to-do text is saved so the new install below can check that it came back from
		// the server.
		text(activity, R.id.me_my_epilepsy_what_to_do).setText("Turn me on my side");
		App.menu(activity, R.id.menu_save);
		App.click(activity, R.id.me_my_epilepsy_settings_button);
		App.click(activity, R.id.me_settings_triggers_button);
		// A trigger added through this dialog is sent up at once. The server row must belong to
		// the user and not be publicly readable. The local row must carry its objectId with
		// syncStatus 2.
		App.menu(activity, R.id.menu_add);
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) add.findViewById(R.id.editText1)).setText("Late nights");
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
		ParseObject trigger = ParseQuery.getQuery("SeizureTrigger").whereEqualTo("name", "Late nights").getFirst();
		assertEquals(ParseUser.getCurrentUser().getObjectId(), trigger.getParseUser("user").getObjectId());
		assertFalse(trigger.getACL().getPublicReadAccess());
		assertEquals(1, count("SELECT * FROM SeizureTrigger WHERE syncStatus = 2 AND objectId = '" + trigger.getObjectId() + "'"));
		// Only the server copy is renamed; Sync now must bring the new name into the local table.
		trigger.put("name", "Very late nights");
		trigger.save();
		App.back(activity);
		App.click(activity, R.id.me_settings_my_account_button);
		App.click(activity, R.id.me_account_sync_now_button);
		assertEquals(1, count("SELECT * FROM SeizureTrigger WHERE name = 'Very late nights'"));

		// Logging out and wiping the database and preferences acts as a new install. Logging in
		// there must pull down the user's trigger and one MyEpilepsy row, and must not create a
		// second MyEpilepsy on the server.
		ParseUser.logOut();
		reinstall();
		MainActivity fresh = openAccount();
		text(fresh, R.id.me_account_username_input).setText(name);
		text(fresh, R.id.me_account_password_input).setText("secret");
		App.click(fresh, R.id.me_account_login_button);
		await(() -> "ViewMeAccount".equals(App.screen(fresh)));
		assertEquals(1, count("SELECT * FROM SeizureTrigger WHERE name = 'Very late nights'"));
		assertEquals(1, count("SELECT * FROM MyEpilepsy"));
		assertEquals(1, ParseQuery.getQuery("MyEpilepsy").count());
		// One back press returns to a screen holding the what-to-do field, which must show the
		// text restored from the server.
		App.back(fresh);
		assertEquals("Turn me on my side", text(fresh, R.id.me_my_epilepsy_what_to_do).getText().toString());
	}

	@Test
	public void syncKeepsTheNewerSideFollowsDeletesAndSendsOnlyTheUsersRows() throws Exception {
		newUser("secret");
		MainActivity activity = App.start();
		SQLiteDatabase db = DatabaseHelper.getInstance(activity).getWritableDatabase();
		// Five triggers are created locally with syncStatus 0 and no objectId, each to be sent up
		// on the first sync.
		for (String name : new String[]{"Kept", "Renamed here", "Renamed there", "Deleted here", "Deleted there"}) {
			db.execSQL("INSERT INTO SeizureTrigger (deleted, syncStatus, updatedAt, createdHere, name) VALUES (0, 0, ?, 1, ?)",
					new Object[]{System.currentTimeMillis(), name});
		}
		// A time one minute ahead, so local edits stamped with it are newer than the server
		// copies.
		long later = System.currentTimeMillis() + 60000;
		// Day 0 is renamed locally with the later time, yet after the sync the server's Day still
		// reads Monday, so this change is not sent up.
		db.execSQL("UPDATE Day SET name = 'Lundi', updatedAt = ?, syncStatus = 1 WHERE dayOrder = 0", new Object[]{later});
		// A server trigger with no user must not come down: it is absent from the final local
		// list.
		ParseObject noUser = new ParseObject("SeizureTrigger");
		noUser.put("name", "No user");
		noUser.save();
		activity.syncAll(true);
		// After the first sync, all five local triggers have objectIds and syncStatus 2.
		assertEquals(5, count("SELECT * FROM SeizureTrigger WHERE syncStatus = 2 AND objectId IS NOT NULL"));
		assertEquals("Monday", ParseQuery.getQuery("Day").whereEqualTo("order", 0).getFirst().getString("name"));

		// On the server one trigger is renamed and one is deleted. Locally, below, one is renamed
		// and one is marked deleted, both with the later time.
		ParseObject there = remote("Renamed there");
		there.put("name", "Changed there");
		there.save();
		remote("Deleted there").delete();
		db.execSQL("UPDATE SeizureTrigger SET name = 'Changed here', updatedAt = ?, syncStatus = 1 WHERE name = 'Renamed here'", new Object[]{later});
		db.execSQL("UPDATE SeizureTrigger SET deleted = 1, updatedAt = ?, syncStatus = 1 WHERE name = 'Deleted here'", new Object[]{later});
		// On the second sync each side's change wins and both deletions are followed. The server
		// keeps three user triggers, and the local table ends with the same three: Changed here,
		// Changed there and Kept.
		activity.syncAll(true);
		assertEquals(3, ParseQuery.getQuery("SeizureTrigger").whereExists("user").count());
		assertEquals("Changed here", remote("Changed here").getString("name"));
		Cursor c = db.rawQuery("SELECT name FROM SeizureTrigger ORDER BY name", null);
		StringBuilder local = new StringBuilder();
		while (c.moveToNext()) local.append(c.getString(0)).append(';');
		c.close();
		assertEquals("Changed here;Changed there;Kept;", local.toString());

		// With sync turned off, saving a trigger does not reach the server, so the count stays 3.
		// syncAll(true) then still sends it, raising the count to 4.
		SharedPreferenceHelper.storeInt(ParserHelper.SYNC_ACTIVE_KEY, 0);
		TaskFactory.updateAndGetEAVO(new SeizureTrigger("Saved with sync off"), Table.T_SEIZURE_TRIGGER, null, null).updateEAVOs();
		assertEquals(3, ParseQuery.getQuery("SeizureTrigger").whereExists("user").count());
		activity.syncAll(true);
		assertEquals(4, ParseQuery.getQuery("SeizureTrigger").whereExists("user").count());

		// More than a page of rows: all come down, and one stored after the first 1000 is not taken as deleted there.
		List<ParseObject> many = new ArrayList<>();
		// The new server rows get the user and an owner-only ACL, like the app's own rows, so the
		// sync treats them as this user's.
		for (int i = 0; i < 1000; i++) {
			ParseObject row = new ParseObject("SeizureTrigger");
			row.put("name", "Trigger " + i);
			row.put("user", ParseUser.getCurrentUser());
			row.setACL(new ParseACL(ParseUser.getCurrentUser()));
			many.add(row);
		}
		ParseObject.saveAll(many);
		TaskFactory.updateAndGetEAVO(new SeizureTrigger("After a thousand"), Table.T_SEIZURE_TRIGGER, null, null).updateEAVOs();
		activity.syncAll(true);
		// After two syncs the table must hold 1005 rows: 4 earlier triggers, 1000 from the server
		// and "After a thousand".
		activity.syncAll(true);
		assertEquals(1005, count("SELECT * FROM SeizureTrigger"));
	}

	@Test
	public void aDoseEnteredElsewhereWithoutItsMedicineOrStrengthComesDownWithItsPeriod() throws Exception {
		newUser("secret");
		// The dose is made on the server with only a period, the user and an owner-only ACL.
		// Starting the app must store it locally under the same objectId.
		ParseObject dose = new ParseObject("MedicineDose");
		dose.put("period", 6);
		dose.put("user", ParseUser.getCurrentUser());
		dose.setACL(new ParseACL(ParseUser.getCurrentUser()));
		dose.save();
		App.start();
		assertEquals(1, count("SELECT * FROM MedicineDose WHERE period = 6 AND objectId = '" + dose.getObjectId() + "'"));
	}

	@Test
	public void aSeizureTypesCommonChoicesGoUpAsRelationsAndComeBackOnAFreshInstall() throws Exception {
		newUser("secret");
		MainActivity activity = App.start();
		SQLiteDatabase db = DatabaseHelper.getInstance(activity).getWritableDatabase();
		// Local type 50 is linked to two common effects and to the common length 2. A link for
		// type 51, which has no SeizureType row, is added too, and the sync is expected to go
		// through with it present.
		db.execSQL("INSERT INTO SeizureType (id, deleted, syncStatus, updatedAt, createdHere, name) VALUES (50, 0, 0, ?, 1, 'My fits')",
				new Object[]{System.currentTimeMillis()});
		db.execSQL("INSERT INTO seizureTypeEffects SELECT 50, id FROM CommonEffect WHERE name IN ('Jerking', 'Staring')");
		db.execSQL("INSERT INTO seizureTypeLengths SELECT 50, id FROM CommonLength WHERE length = 2");
		db.execSQL("INSERT INTO seizureTypeEffects VALUES (51, 1)");
		activity.syncAll(true);
		// On the server the links become an effects relation holding two objects, sorted here so
		// Jerking comes first, plus a normalLength pointer. That pointer carries only its id until
		// fetched.
		ParseObject type = ParseQuery.getQuery("SeizureType").getFirst();
		List<ParseObject> effects = type.getRelation("effects").getQuery().orderByAscending("name").find();
		assertEquals(2, effects.size());
		assertEquals("Jerking", effects.get(0).getString("name"));
		type.getParseObject("normalLength").fetch();
		assertEquals(2, type.getParseObject("normalLength").getInt("duration"));

		// After a new install, the joins check by name that the type, its Staring effect and its
		// length-2 link came back.
		reinstall();
		App.start();
		assertEquals(1, count("SELECT * FROM seizureTypeEffects l JOIN SeizureType t ON t.id = l.seizureType JOIN CommonEffect e ON e.id = l.commonEffect"
				+ " WHERE t.name = 'My fits' AND e.name = 'Staring'"));
		assertEquals(1, count("SELECT * FROM seizureTypeLengths JOIN CommonLength ON CommonLength.id = commonLength WHERE length = 2"));
	}

	/**
	 * The first server trigger with exactly this name; getFirst throws if none matches.
	 */
	private static ParseObject remote(String name) throws Exception {
		return ParseQuery.getQuery("SeizureTrigger").whereEqualTo("name", name).getFirst();
	}

	/**
	 * The nanoTime suffix keeps names distinct across runs on the same server, and signUp also
	 * makes this the current user.
	 */
	private static String newUser(String password) throws Exception {
		String name = "ann" + System.nanoTime();
		ParseUser user = new ParseUser();
		user.setUsername(name);
		user.setPassword(password);
		user.setEmail(name + "@example.org");
		user.signUp();
		return name;
	}

	/**
	 * Starts the app on a new database and opens the account screen.
	 */
	private static MainActivity openAccount() {
		return openAccount(App.start());
	}

	/** Me -> My epilepsy -> Settings -> My account. */
	private static MainActivity openAccount(MainActivity activity) {
		App.click(activity, R.id.me_home_epilepsy_button);
		App.click(activity, R.id.me_my_epilepsy_settings_button);
		App.click(activity, R.id.me_settings_my_account_button);
		return activity;
	}

	/** Parse answers on its own threads and calls back on the main looper: idle it until done (10 s at most). */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Each round sleeps 50 ms and then idles the looper so Parse callbacks run; after 200
		// rounds the assert reports the timeout as a failure.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			App.settle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** A fresh install: the next App.start opens a new database, with no preferences. */
	private static void reinstall() {
		((DatabaseHelper) ReflectionHelpers.getStaticField(DatabaseHelper.class, "instance")).close();
		// The helper is closed first so the file is not in use. Its stale instance is cleared by
		// the newDatabase step of the next App.start.
		RuntimeEnvironment.getApplication().deleteDatabase("epilepsyaction.db");
		// commit writes at once, so the next start reads empty preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences(SharedPreferenceHelper.APP_KEY, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * Counts the rows returned by any query on the app's database.
	 */
	private static int count(String sql) {
		Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static void awaitMessage(String expected) throws InterruptedException {
		await(() -> expected.equals(message()));
	}

	/**
	 * String.valueOf turns a dialog with no message into the text "null" instead of throwing.
	 */
	private static String message() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * Fields on the account screens are TitleEditText wrappers; callers use setText and textview
	 * on them.
	 */
	private static TitleEditText text(MainActivity activity, int id) {
		return (TitleEditText) App.current(activity).getView().findViewById(id);
	}

	/**
	 * Clicks the inner checkbox rather than the wrapper, so the box's own click handling runs.
	 */
	private static void check(MainActivity activity, int id) {
		((RightCheckBox) App.current(activity).getView().findViewById(id)).checkbox.performClick();
		App.settle();
	}
}
