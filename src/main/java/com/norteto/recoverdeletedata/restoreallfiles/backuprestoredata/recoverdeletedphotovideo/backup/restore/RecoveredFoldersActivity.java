/*
 * Lists the scanned folders in a grid and opens FilesActivity for the tapped one, sending the grid
 * position as the folder index. The grid's order must therefore match the order FilesActivity uses
 * to look folders up.
 */
package com.norteto.recoverdeletedata.restoreallfiles.backuprestoredata.recoverdeletedphotovideo.backup.restore;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import unnamed.FolderThumbnailAdapter;

/**
 * Grid of the folders that the scan found. Tapping a folder opens its files.
 */
public class RecoveredFoldersActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        GridView gridView = findViewById(R.id.gridView);
        gridView.setAdapter(new FolderThumbnailAdapter(this));
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, FilesActivity.class);
        // The position is the only link to the folder; tapping the third cell sends 2.
        intent.putExtra(FilesActivity.EXTRA_FOLDER_INDEX, position);
        startActivity(intent);
    }
}
