/*
 * Walks the given storage folders on a background thread and collects files with known media and
 * document extensions into DeletedFilesCache.scannedFiles. It then groups them by parent folder
 * name on the main thread. doInBackground calls the recursive scanDirectory for each root.
 * onPostExecute sorts the collected files, fills folderNames and folderFileMap, and groups
 * videoFiles the same way into videoFolderNames and videoFolderFileMap. Five seconds later it
 * opens RecoveredFoldersActivity and finishes the calling activity, and all results stay in the
 * static cache for the grid adapters to read.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.norteto.recoverdeletedata.restoreallfiles.backuprestoredata.recoverdeletedphotovideo.backup.restore.RecoveredFoldersActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaScanTask extends AsyncTask<Void,Integer,Void> {

    /**
     * Root paths to scan; doInBackground walks them in list order.
     */
    ArrayList<String> folderPaths;
    Activity activity;
    Context context;
    private String folderName;
    private String[] pathParts;
    /**
     * Reused for each new video folder in onPostExecute; the list put into the map stays there
     * after the field moves on to a newer list.
     */
    private ArrayList folderFiles;

    public MediaScanTask(ArrayList<String> folderPaths, Activity activity, Context context){
        this.folderPaths = folderPaths;
        this.activity = activity;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... voids) {

        for(int i = 0;i<folderPaths.size();i++){
            scanDirectory(folderPaths.get(i), false);
        }
        return null;

    }

    /**
     * Lists path and visits its entries in sorted order, adding matching files and recursing into
     * every subfolder. hiddenLevel becomes true under a folder whose name starts with a dot or one
     * holding a .nomedia file, and it is passed down to everything below.
     */
    public void scanDirectory(String path, boolean hiddenLevel){

        // listFiles returns null when path is not a readable directory, and then nothing is done.
        File[] files = new File(path).listFiles();

        if (files != null) {
            // Example: if /DCIM/Camera holds .nomedia, noMedia is set there, so /DCIM/Camera/Trip
            // is walked with hiddenLevel true even without its own .nomedia.
            boolean noMedia = hiddenLevel || new File(path + "/" + ".nomedia").exists(); //check for nomedia here coz we need it at all levels
            for (File currentFile : sortFiles(files)) {
                if (currentFile.isFile()) { //if item is file, we check for extension and append to list
                    // Lower-cased, so "IMG_1.JPG" passes the extension check like "IMG_1.jpg".
                    String fileName = currentFile.getName().toLowerCase();
                    Log.e("tempFile", currentFile.getName());
                    // Seventeen extensions pass; any other file is skipped.
                    if (fileName.endsWith(".mp3")||fileName.endsWith(".pdf")||fileName.endsWith(".docx")||fileName.endsWith(".doc")||fileName.endsWith(".xlsx")||fileName.endsWith(".txt")||fileName.endsWith(".mp4")||fileName.endsWith(".mkv")||fileName.endsWith(".avi")||fileName.endsWith(".3gp")||fileName.endsWith(".flv")||fileName.endsWith(".jpg")||fileName.endsWith(".jpeg")||fileName.endsWith(".png")||fileName.endsWith(".gif")||fileName.endsWith(".webp")||fileName.endsWith(".bmp")) {
                        Pattern p = Pattern.compile("(.*)((\\.(mp3||pdf||docx||doc||xlsx||txt||mp4||mkv||avi|3gp||flv||jpg||jpeg||png||gif||webp||bmp))$)", Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(fileName);
                        // A file that passed the suffix check is kept when the pattern matches the
                        // whole name or the walk is at a hidden or .nomedia level.
                        if (m.matches() || noMedia) {
                            // File.equals compares abstract paths, so a path reached twice, for
                            // example from overlapping roots, is stored once.
                            if (!DeletedFilesCache.scannedFiles.contains(currentFile)) { //check for duplicate file
                                DeletedFilesCache.scannedFiles.add(currentFile);
                            }
                    }

                    }
                }

                if (currentFile.isDirectory()) { //if a folder, we loop into that path too
                    String fileName = currentFile.getName();
                    Pattern p = Pattern.compile("(^\\.)(.*)", Pattern.CASE_INSENSITIVE);
                    Matcher m = p.matcher(fileName);
                    // Example: ".thumbnails" matches (^\.)(.*), so it and everything below are
                    // walked with hiddenLevel true; "Camera" at a normal level keeps the current
                    // noMedia.
                    if (m.matches() || noMedia) { //hidden folder or inside a .nomedia folder
                        scanDirectory(currentFile.getAbsolutePath(), true);
                    } else {
                        scanDirectory(currentFile.getAbsolutePath(), noMedia);
                    }
                }

            }
        }
    }

    /**
     * Runs on the main thread after doInBackground, so the folder maps are built there and not
     * during the walk.
     */
    @Override
    protected void onPostExecute(Void aVoid) {

        //converting to folder structure here
        File[] scannedArray = new File[DeletedFilesCache.scannedFiles.size()];
        DeletedFilesCache.scannedFiles.toArray(scannedArray);
        File[] sortedScannedFiles = sortFiles(scannedArray);
        for(int i = 0; i < sortedScannedFiles.length; i++){
            String[] path = sortedScannedFiles[i].getAbsolutePath().split("/");
            // The second-to-last path segment is the parent folder's name:
            // /storage/emulated/0/DCIM/Camera/a.jpg gives "Camera". Different folders with the
            // same name, such as two Camera folders, share one key.
            String folder = path[path.length - 2];
            if (DeletedFilesCache.folderFileMap.containsKey(folder)) {
                DeletedFilesCache.folderFileMap.get(folder).add(sortedScannedFiles[i]);
            }else {
                ArrayList<File> folderFiles = new ArrayList<>();
                folderFiles.add(sortedScannedFiles[i]);
                // A name enters folderNames only when its key is new, so the list holds each key
                // once, in the order first met, which is what the adapters index by position.
                DeletedFilesCache.folderNames.add(folder);
                DeletedFilesCache.folderFileMap.put(folder, folderFiles);

            }
        }

        // Same grouping for videoFiles, using the fields folderName, pathParts and folderFiles
        // instead of locals.
        File[] videoArray = new File[DeletedFilesCache.videoFiles.size()];
        DeletedFilesCache.videoFiles.toArray(videoArray);
        File[] sortedVideoFiles = sortFiles(videoArray);
        for (int i = 0; i < sortedVideoFiles.length; i++) {
            pathParts = sortedVideoFiles[i].getAbsolutePath().split("/");
            folderName = pathParts[pathParts.length - 2];
            if (DeletedFilesCache.videoFolderFileMap.containsKey(folderName)){
                DeletedFilesCache.videoFolderFileMap.get(folderName).add(sortedVideoFiles[i]);
            }else {
                folderFiles = new ArrayList<File>();
                folderFiles.add(sortedVideoFiles[i]);
                DeletedFilesCache.videoFolderNames.add(folderName);
                DeletedFilesCache.videoFolderFileMap.put(folderName, folderFiles);
            }

            Log.e("getName()_" + i, sortedVideoFiles[i].getName());

        }

        Log.e("video_file_size", String.valueOf(sortedVideoFiles.length));

        // Created on the main thread, so the delayed launch runs on it too.
        Handler handler = new Handler();
        handler.postDelayed(new FolderLaunchTask(), 5000);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Copies the array into a list and sorts it with FileNameComparator; if sorting throws, the
     * trace is printed and the list is returned as it stands.
     */
    File[] sortFiles(File[] files) {
        List<File> listFiles = new ArrayList<File>();//temp list
        for (File currentFile : files) {
            listFiles.add(currentFile);
        }
        try {
            Collections.sort(listFiles, new FileNameComparator());
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return listFiles.toArray(new File[listFiles.size()]);
    }

    /**
     * Posted by onPostExecute; starts RecoveredFoldersActivity and then finishes the calling
     * activity, so it replaces that activity.
     */
    class FolderLaunchTask implements Runnable{

        @Override
        public void run() {
            Intent foldersIntent = new Intent(activity, RecoveredFoldersActivity.class);
            activity.startActivity(foldersIntent);
            activity.finish();
        }
    }

}
