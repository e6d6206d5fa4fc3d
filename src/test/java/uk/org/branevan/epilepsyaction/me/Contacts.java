/*
 * Serves a fixed set of contacts to the code under test as a content provider. Tests fill PEOPLE,
 * and each query returns the matching entries as a two-column cursor of id and display name.
 * Insert, update and delete change nothing.
 */
package uk.org.branevan.epilepsyaction.me;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The contacts app's provider for the tests: contacts by id, by a contact Uri or by "_id IN (?,?,?)".
 */
public class Contacts extends ContentProvider {
	/**
	 * Maps contact id to display name. It is static so a test can add or rename people at any
	 * point, and the insertion order sets the row order of every query.
	 */
	static final Map<Long, String> PEOPLE = new LinkedHashMap<Long, String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
		for (Map.Entry<Long, String> p : PEOPLE.entrySet()) {
			String id = String.valueOf(p.getKey());
			// A person matches when their id equals the Uri's last segment, as with a contact Uri
			// ending in "7", or is among the selection args. The selection text itself is never
			// read.
			if (id.equals(uri.getLastPathSegment()) || (args != null && Arrays.asList(args).contains(id))) {
				c.addRow(new Object[]{p.getKey(), p.getValue()});
			}
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
