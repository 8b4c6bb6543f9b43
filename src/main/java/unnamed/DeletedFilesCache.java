/*
 * Static lists and maps with no locking and no clearing of their own, so they live for the whole
 * process. Tests clear the first three in setUp. Each folder list gives the grids their order, and
 * each name keys its files in the matching map.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Process-wide results of MediaScanTask: the files found, and the same files grouped by the name
 * of their parent folder, with the folder names in the order the grids index them.
 */
public class DeletedFilesCache {
    public static ArrayList<File> scannedFiles = new ArrayList<>();
    public static ArrayList<String> folderNames = new ArrayList<>();
    public static HashMap<String, ArrayList<File>> folderFileMap = new HashMap<>();

    public static ArrayList<File> videoFiles = new ArrayList<>();
    public static ArrayList<String> videoFolderNames = new ArrayList<>();
    public static HashMap<String, ArrayList<File>> videoFolderFileMap = new HashMap<>();
}
