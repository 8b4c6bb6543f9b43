/*
 * Launcher whose two buttons share one click handler. The contacts button opens the
 * deleted-contacts screen and finishes the launcher at once. The files button starts a
 * MediaScanTask over the external storage root. That task, not this class, later opens the folders
 * screen; the tests expect this after 5 s, with the launcher finishing.
 */
package com.norteto.recoverdeletedata.restoreallfiles.backuprestoredata.recoverdeletedphotovideo.backup.restore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.norteto.recoverdeletedata.restoreallfiles.backuprestoredata.recoverdeletedphotovideo.backup.restore.recover_contacts.DeletedContacts;

import java.util.ArrayList;

import unnamed.MediaScanTask;

/**
 * Launcher screen: recover contacts opens the deleted-contacts list, recover files scans the
 * external storage and then opens the folders screen.
 */
public class SelectContactOrFilesToRecoverActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact_or_files);
        findViewById(R.id.btnRecoverContacts).setOnClickListener(this);
        findViewById(R.id.btnRecoverFiles).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnRecoverContacts:
                startActivity(new Intent(this, DeletedContacts.class));
                // finish takes the launcher off the back stack, so the contacts screen's back
                // actions start it again, as DeletedContactsTest checks.
                finish();
                break;
            case R.id.btnRecoverFiles:
                ArrayList<String> folderPaths = new ArrayList<>();
                folderPaths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
                new MediaScanTask(folderPaths, this, this).execute();
                break;
        }
    }
}
