/*
 * Robolectric tests of the deleted-contacts screen and its fragment form, against
 * ContactsProvider. Each test seeds raw contacts with a deleted flag through the resolver and
 * opens the screen through the launcher. It then checks the list, the search box, restores, back
 * navigation or the permission request. setUp registers the provider and grants permissions before
 * any screen exists, and runs AsyncTasks inline; tearDown clears that override.
 */
package com.norteto.recoverdeletedata.restoreallfiles.backuprestoredata.recoverdeletedphotovideo.backup.restore.recover_contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norteto.recoverdeletedata.restoreallfiles.backuprestoredata.recoverdeletedphotovideo.backup.restore.R;
import com.norteto.recoverdeletedata.restoreallfiles.backuprestoredata.recoverdeletedphotovideo.backup.restore.SelectContactOrFilesToRecoverActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import contactsprovider.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class DeletedContactsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registered before any activity starts, since opening the screen leads to a contacts
        // query.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Background work runs inline, while what it posts to the main thread waits until a test
        // idles the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    /**
     * deleted is 1 for a contact the screen should list and 0 for a live one. A null number gives
     * ContactsProvider no phone row.
     */
    private void addContact(String name, String number, int deleted) {
        ContentValues values = new ContentValues();
        values.put(RawContacts.DISPLAY_NAME_PRIMARY, name);
        values.put(RawContacts.DELETED, deleted);
        if (number != null) {
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        }
        app.getContentResolver().insert(RawContacts.CONTENT_URI, values);
    }

    // Opens the screen as a user does: the launcher's contacts choice, then the load task.
    private DeletedContacts openFromLauncher() {
        Activity launcher = Robolectric.buildActivity(SelectContactOrFilesToRecoverActivity.class).setup().get();
        launcher.findViewById(R.id.btnRecoverContacts).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(DeletedContacts.class.getName(), intent.getComponent().getClassName());
        DeletedContacts screen = Robolectric.buildActivity(DeletedContacts.class, intent).setup().get();
        // Runs the load results that were posted to the main looper, before tests read the list.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private ListView list(Activity screen) {
        return screen.findViewById(R.id.lvDeletedContacts);
    }

    private View row(Activity screen, int position) {
        ListView list = list(screen);
        // Builds a fresh row on each call, so its texts follow the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private String name(Activity screen, int position) {
        return ((TextView) row(screen, position).findViewById(R.id.tvName)).getText().toString();
    }

    private int deletedCount() {
        // The selection is only the deleted column, so SQLite counts the rows whose flag is
        // non-zero.
        try (Cursor cursor = app.getContentResolver().query(RawContacts.CONTENT_URI, null, RawContacts.DELETED, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void listsDeletedContactsWithNumbersAfterTheProgressDialog() {
        // Cyd is live and must not appear. Bob has no number, so his number view must be gone, not
        // empty.
        addContact("Ann", "555-0101", 1);
        addContact("Bob", null, 1);
        addContact("Cyd", "555-0303", 0);

        DeletedContacts screen = openFromLauncher();

        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The latest dialog must be a ProgressDialog that the load has since dismissed; if no
        // dialog was shown, the next line throws.
        assertFalse(dialog.isShowing());
        // Ann and Bob appear in insert order; the row 0 and row 1 checks rely on that order.
        assertEquals(2, list(screen).getAdapter().getCount());
        View ann = row(screen, 0);
        assertEquals("Ann", ((TextView) ann.findViewById(R.id.tvName)).getText().toString());
        assertEquals("555-0101", ((TextView) ann.findViewById(R.id.tvNumber)).getText().toString());
        View bob = row(screen, 1);
        assertEquals("Bob", ((TextView) bob.findViewById(R.id.tvName)).getText().toString());
        assertEquals(View.GONE, bob.findViewById(R.id.tvNumber).getVisibility());
        EditText search = screen.findViewById(R.id.etSearch);
        assertTrue(search.isEnabled());
        // With contacts listed, the hint is the search prompt; the next test expects the
        // no_contact hint and a disabled box when none are listed.
        assertEquals(screen.getString(R.string.search_contact), search.getHint().toString());
    }

    @Test
    public void noDeletedContactDisablesSearch() {
        addContact("Cyd", "555-0303", 0);

        DeletedContacts screen = openFromLauncher();

        assertEquals(0, list(screen).getAdapter().getCount());
        EditText search = screen.findViewById(R.id.etSearch);
        assertFalse(search.isEnabled());
        assertEquals(screen.getString(R.string.no_contact), search.getHint().toString());
    }

    @Test
    public void searchNarrowsByNameInAnyCase() {
        addContact("Ann", null, 1);
        addContact("Bob", null, 1);
        DeletedContacts screen = openFromLauncher();
        EditText search = screen.findViewById(R.id.etSearch);

        // "aN" finds Ann but not Bob, so case is ignored. An unmatched query empties the list, and
        // an empty one gives back both contacts.
        search.setText("aN");
        assertEquals(1, list(screen).getAdapter().getCount());
        assertEquals("Ann", name(screen, 0));

        search.setText("zzz");
        assertEquals(0, list(screen).getAdapter().getCount());

        search.setText("");
        assertEquals(2, list(screen).getAdapter().getCount());
    }

    @Test
    public void tappingARowRestoresThatContact() {
        addContact("Ann", null, 1);
        addContact("Bob", null, 1);
        DeletedContacts screen = openFromLauncher();

        // Restoring Ann leaves one deleted flag (Bob's), shows a toast and leaves Bob alone in the
        // list.
        list(screen).performItemClick(row(screen, 0), 0, 0);

        assertEquals(1, deletedCount());
        assertEquals("Restored Successfully...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(screen).getAdapter().getCount());
        assertEquals("Bob", name(screen, 0));
    }

    @Test
    public void restoreAllClearsEveryFlag() {
        addContact("Ann", null, 1);
        addContact("Bob", "555-0202", 1);
        DeletedContacts screen = openFromLauncher();

        // ivMore restores every listed contact at once, then the empty list also disables search.
        screen.findViewById(R.id.ivMore).performClick();

        assertEquals(0, deletedCount());
        assertEquals("All Contacts Restored...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(screen).getAdapter().getCount());
        assertFalse(screen.findViewById(R.id.etSearch).isEnabled());
    }

    @Test
    public void backButtonAndSystemBackOpenTheLauncher() {
        // Both the on-screen back image and system back must start the launcher and finish the
        // screen, because the launcher finished itself when it opened this screen.
        DeletedContacts screen = openFromLauncher();
        screen.findViewById(R.id.ivBack).performClick();
        assertEquals(SelectContactOrFilesToRecoverActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // A second screen, because the first is already finishing.
        DeletedContacts other = openFromLauncher();
        other.onBackPressed();
        assertEquals(SelectContactOrFilesToRecoverActivity.class.getName(),
                shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        assertTrue(other.isFinishing());
    }

    @Test
    public void asksForContactsPermissionBeforeLoading() {
        addContact("Ann", null, 1);
        // Denied before opening, so the screen must ask instead of loading, with request code 100.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        DeletedContacts screen = openFromLauncher();
        assertEquals(100, shadowOf(screen).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Granted in the shadow first, since the callback's arguments do not change what the app's
        // permission checks report.
        screen.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ann", name(screen, 0));
    }

    // The fragment form, hosted as a screen would host it, with its load task on a worker thread.
    @Test
    public void fragmentFormAsksPermissionThenLoadsOnAWorkerThread() throws InterruptedException {
        addContact("Ann", "555-0101", 1);
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once. On a platform Activity, Robolectric records the
        // permission request as a started intent that carries the permission names.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new DeletedContactFragment()).commitNow();
        Intent request = shadowOf(host).getNextStartedActivity();
        assertEquals(Manifest.permission.READ_CONTACTS,
                request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ArrayList<Runnable> queued = new ArrayList<>();
        // From here, AsyncTask work is queued instead of run, so the test can run it on a real
        // second thread.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        host.getFragmentManager().beginTransaction().replace(android.R.id.content, new DeletedContactFragment()).commitNow();
        // Lets the fragment's start-up run, which queues the load task.
        shadowOf(Looper.getMainLooper()).idle();
        // Runs the queued background work on its own thread and waits for it, which shows the load
        // needs no main-thread access there.
        Thread worker = new Thread(queued.get(0));
        worker.start();
        worker.join();
        // Delivers the results that the worker posted back to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // The number comes from the phone row that ContactsProvider stored in its data table.
        assertEquals("555-0101", ((TextView) row(host, 0).findViewById(R.id.tvNumber)).getText().toString());
        assertTrue(host.findViewById(R.id.etSearch).isEnabled());
    }
}
