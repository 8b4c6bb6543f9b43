/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which is part of
 * the device. It keeps raw contacts (id, display name, deleted flag) and their numbers in an
 * in-memory SQLite database and answers what the contact screens ask: RawContacts query, update
 * and insert (to put contacts in), and RawContactsEntity query, where _id is the raw contact's id
 * and data1 its number. The start and the tests register it; the app's manifest does not.
 */
package contactsprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContactsEntity;

public class ContactsProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " deleted INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE phones (raw_contact_id INTEGER, number TEXT)");
        db.execSQL("CREATE VIEW raw_contacts_entities AS SELECT raw_contact_id AS _id, number AS data1 FROM phones");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = uri.equals(RawContactsEntity.CONTENT_URI) ? "raw_contacts_entities" : "raw_contacts";
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    // Puts a raw contact in; a Phone.NUMBER value among the values becomes its number.
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String number = row.getAsString(Phone.NUMBER);
        row.remove(Phone.NUMBER);
        long id = db.insert("raw_contacts", null, row);
        if (number != null) {
            db.execSQL("INSERT INTO phones (raw_contact_id, number) VALUES (?, ?)", new Object[]{id, number});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("raw_contacts", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete is not asked of this stand-in");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
