package uk.org.branevan.epilepsyaction.model.constants;

/**
 * Contains common column names which are shared by all tables.
 */
public class DBC {

	/**
	 * A change here alters the column name used by every table.
	 */
	public static String ID = "id";
	public static String OBJECT_ID = "objectId";
	public static String CREATED_HERE = "createdHere";
	public static String DELETED = "deleted";
	public static String UPDATED_AT = "updatedAt";
	public static String SYNC_STATUS = "syncStatus";
}
