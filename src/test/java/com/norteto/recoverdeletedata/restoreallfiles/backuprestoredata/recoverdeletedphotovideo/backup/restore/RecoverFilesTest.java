/*
 * Robolectric tests of the file path, from the launcher's files button through MediaScanTask and
 * DeletedFilesCache to the folders grid and the files grid, plus one SharedPrefsHelper check.
 * setUp grants storage read, makes AsyncTasks run inline and empties the cache, because its
 * statics outlive each test. Files are created under Robolectric's external storage directory, and
 * images are written as real PNGs so they can be decoded.
 */
package com.norteto.recoverdeletedata.restoreallfiles.backuprestoredata.recoverdeletedphotovideo.backup.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import unnamed.DeletedFilesCache;
import unnamed.MediaScanTask;
import unnamed.SharedPrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class RecoverFilesTest {

    private File root;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Runnable::run does each task's background work at once on the calling thread, so execute
        // returns with that work done. Only what it posts to the main looper waits for an idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        root = Environment.getExternalStorageDirectory();
        // Without this, files from a previous test would still count in folder lists and sizes.
        DeletedFilesCache.scannedFiles.clear();
        DeletedFilesCache.folderNames.clear();
        DeletedFilesCache.folderFileMap.clear();
    }

    @After
    public void tearDown() {
        // Clears the executor override set in setUp.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    private File file(String path) throws IOException {
        File file = new File(root, path);
        // Parents are created first, so nested paths such as Docs/inner/report.pdf work. The
        // result is an empty file.
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    private File image(String path, int width, int height) throws IOException {
        File file = file(path);
        // Writes a real PNG of the given size over the empty file, so the decoder has bounds to
        // sample from.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private ArrayList<String> names(String folder) {
        ArrayList<String> names = new ArrayList<>();
        // get gives null for a folder that forms no group, and the loop then throws, so a missing
        // folder fails the test.
        for (File file : DeletedFilesCache.folderFileMap.get(folder)) {
            names.add(file.getName());
        }
        return names;
    }

    // The launcher's files choice: the scan, then the folders screen 5 s later.
    private Intent scanFromLauncher() {
        Activity launcher = Robolectric.buildActivity(SelectContactOrFilesToRecoverActivity.class).setup().get();
        launcher.findViewById(R.id.btnRecoverFiles).performClick();
        // idle runs only what is due now; the folders screen must not have started yet, which
        // shows that it waits on the clock.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // Advancing the paused main looper by 5 s runs the delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    private Bitmap bitmapOf(ImageView view) {
        // Assumes any drawable is a BitmapDrawable; other kinds throw ClassCastException.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void scanGroupsKeptFilesByFolderNameThenOpensFolders() throws IOException {
        // The cases cover an upper-case extension (d.JPG kept), an unknown one (readme.xyz
        // dropped), a dot folder that is still scanned, a .nomedia file beside a scanned
        // subfolder, and two folders named DCIM at different depths.
        file("DCIM/b.mp4");
        file("DCIM/a.jpg");
        file("Music/song.mp3");
        file("Music/readme.xyz");
        file(".hidden/secret.png");
        file("Docs/.nomedia");
        file("Docs/inner/report.pdf");
        file("Backup/DCIM/c.gif");
        file("DCIM/d.JPG");

        Intent next = scanFromLauncher();

        assertEquals(RecoveredFoldersActivity.class.getName(), next.getComponent().getClassName());
        // Sorted by name, not by creation order (b.mp4 was made before a.jpg). c.gif from
        // Backup/DCIM joins the top-level DCIM because groups key on the parent's name alone.
        assertEquals(Arrays.asList("a.jpg", "b.mp4", "c.gif", "d.JPG"), names("DCIM"));
        assertEquals(Arrays.asList("song.mp3"), names("Music"));
        assertEquals(Arrays.asList("secret.png"), names(".hidden"));
        assertEquals(Arrays.asList("report.pdf"), names("inner"));
        // Four groups: DCIM, Music, .hidden and inner. Docs holds only .nomedia and forms none,
        // yet its subfolder inner is still scanned.
        assertEquals(4, DeletedFilesCache.folderNames.size());
    }

    @Test
    public void fileReachedThroughTwoRootsIsKeptOnce() throws IOException {
        file("DCIM/a.jpg");
        Activity launcher = Robolectric.buildActivity(SelectContactOrFilesToRecoverActivity.class).setup().get();
        ArrayList<String> roots = new ArrayList<>(Arrays.asList(root.getPath(), new File(root, "DCIM").getPath()));

        // Both the storage root and DCIM inside it are roots, so DCIM is walked twice; a.jpg must
        // still be kept once.
        new MediaScanTask(roots, launcher, launcher).execute();
        // No 5 s wait here, since only the cache is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("a.jpg"), names("DCIM"));
    }

    @Test
    public void foldersScreenShowsUpToFourThumbnailsAndOpensAFolder() throws IOException {
        for (int i = 1; i <= 5; i++) {
            // Five 800×600 images, one with an upper-case extension, so the thumbnails also come
            // from a mixed-case folder.
            image("Camera/p" + i + (i == 1 ? ".PNG" : ".png"), 800, 600);
        }
        file("Music/song.mp3");
        Intent next = scanFromLauncher();
        RecoveredFoldersActivity folders = Robolectric.buildActivity(RecoveredFoldersActivity.class, next).setup().get();
        GridView grid = folders.findViewById(R.id.gridView);
        // Two cells: Camera and Music.
        assertEquals(2, grid.getAdapter().getCount());

        // A cell's position is the folder's index in folderNames, whatever order the scan chose.
        int camera = DeletedFilesCache.folderNames.indexOf("Camera");
        View cell = grid.getAdapter().getView(camera, null, grid);
        // Each of the four slots must hold a 200×150 preview, the 800×600 image sampled by 4.
        for (int id : new int[]{R.id.grid_item_image1, R.id.grid_item_image2, R.id.grid_item_image3, R.id.grid_item_image4}) {
            Bitmap thumbnail = bitmapOf(cell.findViewById(id));
            assertEquals(200, thumbnail.getWidth());
            assertEquals(150, thumbnail.getHeight());
        }
        // The same cell, recycled for the one-file Music folder, keeps no Camera thumbnail.
        grid.getAdapter().getView(DeletedFilesCache.folderNames.indexOf("Music"), cell, grid);
        assertNull(((ImageView) cell.findViewById(R.id.grid_item_image2)).getDrawable());

        // Clicking Camera's cell must send that same position as the folder index.
        grid.performItemClick(cell, camera, 0);
        Intent files = shadowOf(folders).getNextStartedActivity();
        assertEquals(FilesActivity.class.getName(), files.getComponent().getClassName());
        assertEquals(camera, files.getIntExtra(FilesActivity.EXTRA_FOLDER_INDEX, -1));
    }

    @Test
    public void filesScreenShowsPreviewsAndTogglesSelection() throws IOException {
        // Under 200 px on each side, this image is expected back at its full width of 100.
        image("Camera/a.PNG", 100, 80);
        File video = file("Camera/b.mp4");
        // The retriever shadow returns only what is registered: width, height, a 1000 ms duration
        // and one 320×240 frame at 500000 µs, half that duration.
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 500000, frame);
        file("Camera/c.pdf");
        scanFromLauncher();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FilesActivity.class)
                .putExtra(FilesActivity.EXTRA_FOLDER_INDEX, DeletedFilesCache.folderNames.indexOf("Camera"));
        // A leftover selection; building FilesActivity must clear it.
        FilesActivity.selectedPositions.add(7);
        FilesActivity files = Robolectric.buildActivity(FilesActivity.class, open).setup().get();
        GridView grid = files.findViewById(R.id.gridView);
        assertTrue(FilesActivity.selectedPositions.isEmpty());

        View imageCell = grid.getAdapter().getView(0, null, grid);
        // The image cell gets the image badge, and the video cell gets the 240-high frame and the
        // video badge.
        assertEquals(100, bitmapOf(imageCell.findViewById(R.id.imagepreview)).getWidth());
        assertEquals(R.drawable.image_file_icon, resIdOf(imageCell.findViewById(R.id.ivFileType)));
        View videoCell = grid.getAdapter().getView(1, null, grid);
        assertEquals(240, bitmapOf(videoCell.findViewById(R.id.imagepreview)).getHeight());
        assertEquals(R.drawable.video_file_icon, resIdOf(videoCell.findViewById(R.id.ivFileType)));
        // Recycled for the document, the cell keeps neither the video's frame nor its badge.
        grid.getAdapter().getView(2, videoCell, grid);
        assertNull(((ImageView) videoCell.findViewById(R.id.imagepreview)).getDrawable());
        assertNull(((ImageView) videoCell.findViewById(R.id.ivFileType)).getDrawable());

        // Tapping the same cell twice puts position 0 into the list and then takes it out.
        // backgroundOf builds a fresh cell each time, so it shows what the adapter draws from the
        // current list.
        grid.performItemClick(imageCell, 0, 0);
        assertEquals(Arrays.asList(0), FilesActivity.selectedPositions);
        assertEquals(R.drawable.gridviewitemselected, backgroundOf(grid, 0));
        grid.performItemClick(imageCell, 0, 0);
        assertTrue(FilesActivity.selectedPositions.isEmpty());
        assertEquals(R.drawable.gridviewitem, backgroundOf(grid, 0));
    }

    /**
     * The drawable resource the view's drawable was created from, as Robolectric records it; the
     * view must have a drawable.
     */
    private int resIdOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private int backgroundOf(GridView grid, int position) {
        // Built without a recycled view, so the background follows the current selection only.
        View cell = grid.getAdapter().getView(position, null, grid);
        return shadowOf(cell.findViewById(R.id.llitembackground).getBackground()).getCreatedFromResId();
    }

    @Test
    public void settingsFlagIsStoredAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        // A key that was never set reads as false.
        assertFalse(SharedPrefsHelper.getBooleanPref("never_stored", context));
        SharedPrefsHelper.setBooleanPref("flag", true, context);
        assertTrue(SharedPrefsHelper.getBooleanPref("flag", context));
    }
}
