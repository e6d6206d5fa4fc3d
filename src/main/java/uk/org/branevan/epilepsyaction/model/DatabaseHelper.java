package uk.org.branevan.epilepsyaction.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;

import uk.org.branevan.epilepsyaction.model.constants.DBC;
import uk.org.branevan.epilepsyaction.model.constants.Table;

/**
 * The one local database, shared by every task and service thread. Columns follow each VO's
 * getNames and its parser: dates are epoch milliseconds (INTEGER), booleans 1/0.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "epilepsyaction.db";
	private static final int DB_VERSION = 1;
	
	private static DatabaseHelper instance;
	
	/**
	 * BaseVO tables: the table and the columns after the base ones.
	 */
	private static final String[][] BASE_TABLES = new String[][]{
		{Table.T_COMMON_TRIGGER.id, "name TEXT"},
		{Table.T_COMMON_LENGTH.id, "length INTEGER"},
		{Table.T_COMMON_EFFECT.id, "name TEXT"},
		{Table.T_COMMON_TYPE.id, "name TEXT"},
		{Table.T_COMMON_WARNING.id, "name TEXT"},
		{Table.T_DAY.id, "name TEXT, dayOrder INTEGER"},
		{Table.T_MEDICINE.id, "name TEXT, forEpilepsy INTEGER, instructions TEXT"},
		{Table.T_MEDICINE_DOSE.id, "atTime INTEGER, date INTEGER, doses INTEGER, starting INTEGER, ending INTEGER, hasEnd INTEGER, notes TEXT, "
				+ "period INTEGER, periodString TEXT, quantity REAL, shouldRepeat INTEGER, units TEXT, useReminders INTEGER, medicine INTEGER, "
				+ "medicineType INTEGER, notificationSound TEXT"},
		{Table.T_MEDICINE_DOSE_TAKEN.id, "fullDose INTEGER, notes TEXT, quantity REAL, time INTEGER, units TEXT, medicineDose INTEGER, recorded INTEGER"},
		{Table.T_MEDICINE_TYPE.id, "name TEXT"},
		{Table.T_MY_EPILEPSY.id, "age INTEGER, consultant TEXT, consultantRefId INTEGER, country TEXT, dayReminderTime INTEGER, dndEnd INTEGER, "
				+ "dndStart INTEGER, dndOn INTEGER, emergency TEXT, gender TEXT, gp TEXT, gpRefId INTEGER, language TEXT, nurse TEXT, "
				+ "nurseRefId INTEGER, type TEXT, whatToDo TEXT"},
		{Table.T_SUPPORT.id, "supportOrder INTEGER, pageName TEXT, section TEXT, title TEXT, body TEXT"},
		{Table.T_SEIZURE.id, "date INTEGER, length REAL, notes TEXT, ambulanceCalled INTEGER, ambulanceNeeded INTEGER, awake INTEGER, "
				+ "menstrual INTEGER, warning INTEGER, seizureType INTEGER, seizureTrigger INTEGER, sectionIdentifier TEXT"},
		{Table.T_SEIZURE_TRIGGER.id, "name TEXT"},
		{Table.T_SEIZURE_TYPE.id, "name TEXT, notes TEXT, rescueMedication TEXT"}
	};
	
	/**
	 * Link tables: the table, its two columns and nothing else. MedicineDoseDays must have no
	 * deleted column, because the joined day query adds a bare "AND deleted=0".
	 */
	private static final String[][] LINK_TABLES = new String[][]{
		{Table.T_MEDICINE_DOSE_DAYS.id, "medicineDose", "day"},
		{Table.T_SEIZURE_TYPE_EFFECTS.id, "seizureType", "commonEffect"},
		{Table.T_SEIZURE_TYPE_LENGTHS.id, "seizureType", "commonLength"},
		{Table.T_SEIZURE_TYPE_TRIGGERS.id, "seizureType", "commonTrigger"},
		{Table.T_SEIZURE_TYPE_TYPES.id, "seizureType", "commonType"},
		{Table.T_SEIZURE_TYPE_WARNINGS.id, "seizureType", "commonWarning"}
	};
	
	private static final String[] DAY_NAMES = new String[]{ "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday" };
	
	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String base = DBC.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + DBC.DELETED + " INTEGER DEFAULT 0, "
				+ DBC.SYNC_STATUS + " INTEGER DEFAULT 0, " + DBC.UPDATED_AT + " INTEGER, "
				+ DBC.CREATED_HERE + " INTEGER, " + DBC.OBJECT_ID + " TEXT, ";
		
		for (String[] t : BASE_TABLES) {
			db.execSQL("CREATE TABLE " + t[0] + " (" + base + t[1] + ")");
		}
		for (String[] t : LINK_TABLES) {
			db.execSQL("CREATE TABLE " + t[0] + " (" + t[1] + " INTEGER, " + t[2] + " INTEGER, UNIQUE(" + t[1] + ", " + t[2] + "))");
		}
		// News is not a BaseVO; deleted is only there for the plain getNews filter.
		db.execSQL("CREATE TABLE " + Table.T_NEWS.id + " (" + DBC.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DBC.DELETED + " INTEGER DEFAULT 0, date INTEGER, title TEXT, content TEXT, url TEXT, guid TEXT)");
		
		seed(db);
	}
	
	/**
	 * Only the rows the code reads before any sync. Reference rows get updatedAt 0 so the server
	 * copy, matched by name, wins on the first sync and keeps the local id.
	 */
	private void seed(SQLiteDatabase db) {
		// Inserted in dayOrder, so they come back Monday to Sunday
		for (int i = 0; i < DAY_NAMES.length; i++) {
			ContentValues day = reference();
			day.put("name", DAY_NAMES[i]);
			day.put("dayOrder", i);
			db.insert(Table.T_DAY.id, null, day);
		}
		
		// id 1 is the default type of a new MedicineDose
		ContentValues type = reference();
		type.put(DBC.ID, 1);
		type.put("name", "Tablet");
		db.insert(Table.T_MEDICINE_TYPE.id, null, type);
		
		// What a new MyEpilepsy holds: reminder at 10:00, do not disturb 22:00 to 06:00, off.
		// updatedAt 0, like the reference rows, so the user's server row wins on the first sync.
		ContentValues me = new ContentValues();
		me.put(DBC.DELETED, 0);
		me.put(DBC.SYNC_STATUS, 0);
		me.put(DBC.UPDATED_AT, 0L);
		me.put(DBC.CREATED_HERE, 1);
		me.put("age", -1);
		me.put("consultantRefId", -1);
		me.put("gpRefId", -1);
		me.put("nurseRefId", -1);
		me.put("dayReminderTime", todayAt(10));
		me.put("dndStart", todayAt(22));
		me.put("dndEnd", todayAt(6));
		me.put("dndOn", 0);
		db.insert(Table.T_MY_EPILEPSY.id, null, me);
	}
	
	private ContentValues reference() {
		ContentValues values = new ContentValues();
		values.put(DBC.DELETED, 0);
		values.put(DBC.SYNC_STATUS, 0);
		values.put(DBC.UPDATED_AT, 0L);
		values.put(DBC.CREATED_HERE, 0);
		return values;
	}
	
	private long todayAt(int hour) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, 0);
		return cal.getTimeInMillis();
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Table table : Table.tables) {
			db.execSQL("DROP TABLE IF EXISTS " + table.id);
		}
		onCreate(db);
	}
}
