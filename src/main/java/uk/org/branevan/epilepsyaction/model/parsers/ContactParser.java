/*
 * Maps contacts between Android contacts-provider Cursor rows, Parse objects and Contact value
 * objects, using only an id and a display name. Unlike the table-driven parsers, getItems returns
 * an empty array and every method copies the two fields by hand. The two-argument Parse methods
 * compare field by field and report whether anything changed, through a null result or a Boolean.
 */
package uk.org.branevan.epilepsyaction.model.parsers;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.parse.ParseObject;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.constants.DBC;
import uk.org.branevan.epilepsyaction.model.vo.Contact;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.ParseVO;

public class ContactParser implements Parser {

    @Override
    public ParserItem[] getItems() {
        // The table is empty, since no method here goes through ParserHelper.
        return new ParserItem[0];
    }

    @Override public ArrayList<EAVO> parse(Cursor c) {
        // Column indexes are looked up once, before the loop.
        int idIndex = c.getColumnIndex(ContactsContract.Contacts._ID);
        int nameIndex = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        ArrayList<EAVO> contacts = new ArrayList<EAVO>();
        while (c.moveToNext()) {
            Contact contact = new Contact();
            contact.id = c.getInt(idIndex);
            contact.displayName = c.getString(nameIndex);
            contacts.add(contact);
        }
        return contacts;
    }

    @Override
    public EAVO create() {
        return new Contact();
    }

    @Override
    public EAVO parseFromParseObject(ParseObject po) {
        Contact contact = new Contact();
        contact.id = po.getInt(DBC.ID);
        contact.displayName = po.getString("displayName");
        return contact;
    }

    @Override
    public ParseObject toParseObject(ParseVO pvo) {
        Contact contact = (Contact)pvo;
        ParseObject po = new ParseObject("contact");
        po.setObjectId(pvo.getObjectId());
        po.put(DBC.ID, contact.id);
        po.put("displayName", contact.displayName);
        return po;
    }

    /**
     * Copies remote values onto pvo and returns it only if something changed; otherwise it returns
     * null. A null remote displayName never overwrites the local one. Example: a local id of 5 and
     * a remote id of 7 set contact.id to 7, and the contact is returned.
     */
    @Override
    public EAVO parseFromParseObject(ParseVO pvo, ParseObject po) {
        Boolean hasUpdated = false;
        Contact contact = (Contact)pvo;
        int poId = po.getInt(DBC.ID);
        if (poId != contact.id) {
            contact.id = poId;
            hasUpdated = true;
        }
        String poDisplayName = po.getString("displayName");
        if (poDisplayName != null && !poDisplayName.equals(contact.displayName)) {
            contact.displayName = poDisplayName;
            hasUpdated = true;
        }
        if (!hasUpdated) {
            contact = null;
        }
        return contact;
    }

    /**
     * Writes local values into po where they differ and returns true if any were written; a null
     * local displayName is never pushed.
     */
    @Override
    public Boolean toParseObject(ParseVO pvo, ParseObject po) {
        Boolean hasUpdated = false;
        Contact contact = (Contact)pvo;
        int poId = po.getInt(DBC.ID);
        if (poId != contact.id) {
            po.put(DBC.ID, contact.id);
            hasUpdated = true;
        }
        String poDisplayName = po.getString("displayName");
        if (contact.displayName != null && !contact.displayName.equals(poDisplayName)) {
            po.put("displayName", contact.displayName);
            hasUpdated = true;
        }
        return hasUpdated;
    }
}
