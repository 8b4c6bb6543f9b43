/*
 * Runs the first screen without a device. It registers ContactsProvider under the contacts
 * authority, grants contacts and storage permissions, and takes the launcher through its full
 * lifecycle. It then walks the window's view tree depth-first, printing texts in layout order.
 */
package com.norteto.recoverdeletedata.restoreallfiles.backuprestoredata.recoverdeletedphotovideo.backup.restore;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import contactsprovider.ContactsProvider;

/**
 * Starts the app in Robolectric, its host here, and prints the texts that the launcher shows.
 * Left out of the default test run; README has the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity launcher = Robolectric.buildActivity(SelectContactOrFilesToRecoverActivity.class).setup().get();
        printTexts(launcher.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // Buttons extend TextView, so their labels print too; a TextView is never searched for
        // children.
        if (view instanceof TextView) {
            System.out.println("[screen] " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
