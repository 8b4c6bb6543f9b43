/*
 * Shows the files of the folder whose index arrives in the intent and toggles each tapped position
 * in a process-wide list. onCreate empties that list before the adapter is built, so selections
 * from an earlier visit never carry over. Each tap changes the list, then asks the adapter to
 * redraw every cell.
 */
package com.norteto.recoverdeletedata.restoreallfiles.backuprestoredata.recoverdeletedphotovideo.backup.restore;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import unnamed.FileGridAdapter;

/**
 * Grid of the files of one scanned folder. Tapping a file selects it or clears its selection.
 */
public class FilesActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public static final String EXTRA_FOLDER_INDEX = "folderIndex";
    // Positions of the selected cells; FileGridAdapter reads it to draw each cell's background.
    public static ArrayList<Integer> selectedPositions = new ArrayList<>();

    FileGridAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        selectedPositions.clear();
        // A missing extra gives folder 0.
        adapter = new FileGridAdapter(this, getIntent().getIntExtra(EXTRA_FOLDER_INDEX, 0));
        GridView gridView = findViewById(R.id.gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (selectedPositions.contains(position)) {
            // Integer.valueOf removes the value, not an index. remove(position) with an int would
            // remove by index, so removing 5 from a two-item list would throw.
            selectedPositions.remove(Integer.valueOf(position));
        } else {
            selectedPositions.add(position);
        }
        adapter.notifyDataSetChanged();
    }
}
