/*
 * Drives the seizure type and trigger settings screens through MainActivity under Robolectric and
 * checks the database rows behind them. The first test adds a seizure type, restores its open
 * check list across a recreate, finds the type by search, and deletes it, so that its seizure
 * moves to type 1 and its links go. The second test adds, renames and deletes triggers through a
 * text dialog. Static helpers reach the settings screen, run SQL and read single values on the
 * shared DatabaseHelper, and find views of the current fragment. Each tap or button press ends
 * with App.settle, so the next assertion sees its result.
 */
package uk.org.branevan.epilepsyaction.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;

import uk.org.branevan.epilepsyaction.App;
import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.components.SearchableListFragment;
import uk.org.branevan.epilepsyaction.components.TitleEditText;
import uk.org.branevan.epilepsyaction.dialogs.CheckListDialog;
import uk.org.branevan.epilepsyaction.model.DatabaseHelper;

/**
 * Seizure types and triggers from the settings screen, with the default of each kept.
 */
@RunWith(RobolectricTestRunner.class)
public class SeizureTypesTest {
	@Test
	public void aTypeIsAddedWithItsLinksFoundByItsSearchAndDeletedToTheDefault() throws Exception {
		// App.launch returns the controller, which is kept so the activity can be recreated later;
		// settings(activity) then works on that activity and does not start a second one.
		ActivityController<MainActivity> controller = App.launch();
		MainActivity activity = settings(controller.get());
		// The common types are the check list's items; checking row 1 later is expected to give
		// Generalised, the second one inserted.
		sql("INSERT INTO SeizureType (name, notes, rescueMedication) VALUES ('Tonic-clonic', '', '')",
				"INSERT INTO CommonType (name) VALUES ('Focal')", "INSERT INTO CommonType (name) VALUES ('Generalised')");
		App.click(activity, R.id.me_settings_types_button);
		App.menu(activity, R.id.menu_add);
		// Saving the empty new form is refused: an error dialog opens and the screen stays on
		// EditSeizureType.
		App.menu(activity, R.id.menu_save);
		assertEquals(activity.getString(R.string.diary_record_seizure_save_error_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("EditSeizureType", App.screen(activity));

		// A check list open when the activity is recreated comes back with its title and items.
		text(activity, R.id.me_view_seizure_type_official_name).textview.performClick();
		// Settling before recreate lets the dialog fragment attach, so it is saved with the
		// activity's state and comes back by its tag.
		App.settle();
		controller.recreate();
		App.settle();
		// After recreate the controller holds a new activity, and every later lookup must use it.
		activity = controller.get();
		CheckListDialog restored = (CheckListDialog) activity.getSupportFragmentManager().findFragmentByTag("CheckListDialog");
		assertEquals(activity.getString(R.string.me_view_seizure_type_type_hint), shadowOf(restored.getDialog()).getTitle());
		check(activity, 1);
		assertEquals("Generalised", text(activity, R.id.me_view_seizure_type_official_name).getText().toString());
		text(activity, R.id.me_view_seizure_type_name).setText("Drop");
		App.menu(activity, R.id.menu_save);
		assertEquals("SeizureTypesList", App.screen(activity));
		// group_concat of the link ids is "2", so Drop has one link, to the second common type.
		assertEquals("2", one("SELECT group_concat(commonType) FROM seizureTypeTypes WHERE seizureType = (SELECT id FROM SeizureType WHERE name = 'Drop')"));
		// No link row carries seizure type -1.
		assertEquals("0", one("SELECT count(*) FROM seizureTypeTypes WHERE seizureType = -1"));

		SearchableListFragment list = (SearchableListFragment) App.current(activity);
		list.searchBox.setText("dr");
		// Search filtering does not finish at once, so this polls up to 200 times, 10 ms apart,
		// settling each time, until only one row is left.
		for (int i = 0; i < 200 && list.listView.getCount() != 1; i++) {
			Thread.sleep(10);
			App.settle();
		}
		tap(activity, 0);
		assertEquals("ViewSeizureType", App.screen(activity));
		assertEquals("Generalised", text(activity, R.id.me_view_seizure_type_official_name).getText().toString());

		// A seizure that uses Drop, so the delete has a row to move to another type.
		sql("INSERT INTO Seizure (date, length, seizureType, seizureTrigger) VALUES (0, 1, (SELECT id FROM SeizureType WHERE name = 'Drop'), 1)");
		App.menu(activity, R.id.menu_edit);
		App.menu(activity, R.id.menu_delete);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("SeizureTypesList", App.screen(activity));
		// "1|1|0" reads as: Drop is marked deleted, the seizure now points at type 1, and no
		// seizureTypeTypes rows are left.
		assertEquals("1|1|0", one("SELECT (SELECT deleted FROM SeizureType WHERE name = 'Drop') || '|' || (SELECT seizureType FROM Seizure)"
				+ " || '|' || (SELECT count(*) FROM seizureTypeTypes)"));

		// Row 0 is now the type that is left after Drop's delete.
		tap(activity, 0);
		App.menu(activity, R.id.menu_edit);
		// The default type's form hides its delete item.
		RoboMenu menu = new RoboMenu(activity);
		activity.getMenuInflater().inflate(R.menu.save_delete, menu);
		App.current(activity).onPrepareOptionsMenu(new MenuWrapper(menu));
		assertFalse(menu.findItem(R.id.menu_delete).isVisible());
	}

	@Test
	public void triggersAreAddedRenamedAndDeletedToTheDefault() {
		MainActivity activity = settings();
		// The seizure points at trigger 2, which the later rename and delete expect to be Stress.
		sql("INSERT INTO SeizureTrigger (name) VALUES ('Unknown')", "INSERT INTO SeizureTrigger (name) VALUES ('Stress')",
				"INSERT INTO Seizure (date, length, seizureType, seizureTrigger) VALUES (0, 1, 1, 2)");
		App.click(activity, R.id.me_settings_triggers_button);
		App.menu(activity, R.id.menu_add);
		dialogText().setText("Alcohol");
		press(DialogInterface.BUTTON_POSITIVE);
		// Sorted by name the list is Alcohol, Stress, Unknown, so row 1 is Stress and row 2 is
		// Unknown.
		assertEquals("Alcohol, Stress, Unknown", one("SELECT group_concat(name, ', ') FROM (SELECT name FROM SeizureTrigger ORDER BY name)"));

		tap(activity, 2);
		// Unknown's dialog hides its delete view.
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editTextDelete).getVisibility());
		tap(activity, 1);
		dialogText().setText("Stress at work");
		press(DialogInterface.BUTTON_POSITIVE);
		// The count stays at 3, so the rename updated the row and did not add one.
		assertEquals("3", one("SELECT count(*) FROM SeizureTrigger"));
		tap(activity, 1);
		assertEquals("Stress at work", dialogText().getText().toString());
		// The delete view is clicked and then the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editTextDelete).performClick();
		App.settle();
		press(DialogInterface.BUTTON_POSITIVE);
		// "1|1" means trigger 2 is marked deleted and the seizure has moved to trigger 1.
		assertEquals("1|1", one("SELECT (SELECT deleted FROM SeizureTrigger WHERE id = 2) || '|' || (SELECT seizureTrigger FROM Seizure)"));
		// The deleted trigger drops out of the list, leaving 2 of the 3 rows.
		assertEquals(2, ((SearchableListFragment) App.current(activity)).listView.getCount());
	}

	/**
	 * Starts a fresh activity; the overload below reuses one that is already running.
	 */
	static MainActivity settings() {
		return settings(App.start());
	}

	static MainActivity settings(MainActivity activity) {
		// Two clicks: the home screen's epilepsy button, then its settings button.
		App.click(activity, R.id.me_home_epilepsy_button);
		App.click(activity, R.id.me_my_epilepsy_settings_button);
		return activity;
	}

	static void sql(String... statements) {
		// Each statement is run alone, as execSQL runs one statement per call.
		for (String s : statements) DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(s);
	}

	static String one(String query) {
		// stringForQuery returns the first column of the first row as text, so counts come back as
		// strings such as "2".
		return DatabaseUtils.stringForQuery(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase(), query, null);
	}

	static TitleEditText text(MainActivity activity, int id) {
		// The cast fails if the id is not a TitleEditText in the current fragment's view.
		return (TitleEditText) App.current(activity).getView().findViewById(id);
	}

	private static EditText dialogText() {
		return (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editText1);
	}

	private static void tap(MainActivity activity, int position) {
		ListView list = ((SearchableListFragment) App.current(activity)).listView;
		// No row view and id 0 are passed; the list's item listener gets only the position.
		list.performItemClick(null, position, 0);
		App.settle();
	}

	private static void press(int button) {
		// Works on the newest alert dialog, so the dialog meant must be the last one shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		App.settle();
	}

	/** Checks the row at position in the open check list and presses its done button. */
	private static void check(MainActivity activity, int position) {
		CheckListDialog dialog = (CheckListDialog) activity.getSupportFragmentManager().findFragmentByTag("CheckListDialog");
		// getView with no convertView builds a fresh row for the position from the adapter, so the
		// row need not be laid out in the list; clicking its checkbox is expected to mark that
		// item.
		dialog.listview.getAdapter().getView(position, null, dialog.listview).findViewById(R.id.comps_right_checkbox).performClick();
		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
	}
}
