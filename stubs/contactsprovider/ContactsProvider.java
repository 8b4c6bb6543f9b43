/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which is part of
 * the device. It keeps raw contacts (id, display name, deleted flag) and their data rows (a name
 * row, then a phone row) in an in-memory SQLite database and answers what the contact screens ask:
 * RawContacts query, update and insert (to put contacts in), and RawContactsEntity query, where _id
 * is the raw contact's id, and mimetype and data1 tell the row's kind and value. Like the phone's
 * provider, it answers no query without READ_CONTACTS. The start and the tests register it; the
 * app's manifest does not.
 */
package contactsprovider;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;

public class ContactsProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " deleted INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE data (raw_contact_id INTEGER, mimetype TEXT, data1 TEXT)");
        db.execSQL("CREATE VIEW raw_contacts_entities AS SELECT raw_contact_id AS _id, mimetype, data1 FROM data");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("READ_CONTACTS is required");
        }
        String table = uri.equals(RawContactsEntity.CONTENT_URI) ? "raw_contacts_entities" : "raw_contacts";
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    // Puts a raw contact in; its display name becomes a name row, and a Phone.NUMBER value among the
    // values a phone row after it.
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String number = row.getAsString(Phone.NUMBER);
        row.remove(Phone.NUMBER);
        long id = db.insert("raw_contacts", null, row);
        String name = row.getAsString(RawContacts.DISPLAY_NAME_PRIMARY);
        if (name != null) {
            db.execSQL("INSERT INTO data VALUES (?, ?, ?)", new Object[]{id, StructuredName.CONTENT_ITEM_TYPE, name});
        }
        if (number != null) {
            db.execSQL("INSERT INTO data VALUES (?, ?, ?)", new Object[]{id, Phone.CONTENT_ITEM_TYPE, number});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // No WRITE_CONTACTS check and the uri is ignored, unlike the phone's provider, which
        // throws SecurityException without that permission.
        return db.update("raw_contacts", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Always throws, unlike the phone's provider, which deletes the matching rows.
        throw new UnsupportedOperationException("delete is not asked of this stand-in");
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every uri, unlike the phone's provider, which returns the contacts MIME
        // types.
        return null;
    }
}
