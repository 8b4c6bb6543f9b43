/*
 * Fills a grid with one cell per scanned folder, each cell previewing up to four of that folder's
 * files. Both the count and each cell read the static DeletedFilesCache. A position picks a folder
 * name from folderNames, and that name keys folderFileMap, so the two must stay in step and be
 * filled before the grid is shown. For each of the first four files, the extension decides whether
 * ImageLoader loads the file itself, the mp3 icon, or nothing.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norteto.recoverdeletedata.restoreallfiles.backuprestoredata.recoverdeletedphotovideo.backup.restore.R;

public class FolderThumbnailAdapter extends BaseAdapter {

    private Context context;
    /**
     * These point at the four slots of the cell bound most recently; getView reassigns them on
     * every call, so they carry nothing from one cell to the next.
     */
    private ImageView firstImage, secondImage, thirdImage, fourthImage;

    public FolderThumbnailAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        // Counts map keys while getView finds folders through folderNames, so the two agree only
        // while each key is listed there exactly once, as the scan adds them.
        return DeletedFilesCache.folderFileMap.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the folder's whole list of files, not a single file.
        return DeletedFilesCache.folderFileMap.get(DeletedFilesCache.folderNames.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell folders apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means the grid has no spare cell to recycle, so a new one is inflated
        // from gridviewlayout.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.gridviewlayout, parent, false);
        }
        firstImage = convertView.findViewById(R.id.grid_item_image1);
        secondImage = convertView.findViewById(R.id.grid_item_image2);
        thirdImage = convertView.findViewById(R.id.grid_item_image3);
        fourthImage = convertView.findViewById(R.id.grid_item_image4);
        // A recycled cell still shows the thumbnails of the folder it showed before, so every slot
        // is emptied before this folder's files are loaded.
        firstImage.setImageDrawable(null);
        secondImage.setImageDrawable(null);
        thirdImage.setImageDrawable(null);
        fourthImage.setImageDrawable(null);

        // With 0 files all four slots stay empty; with 2 files only the first two blocks run;
        // files past the fourth are never previewed.
        int fileCount = DeletedFilesCache.folderFileMap.get(DeletedFilesCache.folderNames.get(position)).size();

        if(fileCount >= 1) {
            String fileName = DeletedFilesCache.folderFileMap.get(DeletedFilesCache.folderNames.get(position)).get(0).getName();
            // Takes everything from the last dot on, so "trip.v2.MP4" gives ".MP4"; a name with no
            // dot makes lastIndexOf return -1 and substring throw.
            String extension = fileName.substring(fileName.lastIndexOf("."), fileName.length());
            // The match ignores case, so ".JPG" loads like ".jpg". Video and image files load their
            // own preview, while .webp and .mp3 both show the mp3 icon.
            switch (extension.toLowerCase()) {
                // Neither group holds .pdf, .txt or .bmp, and the switch has no default, so such a
                // file leaves its slot empty from the reset above.
                case ".mp4":
                case ".mkv":
                case ".avi":
                case ".3gp":
                case ".flv":
                case ".jpg":
                case ".jpeg":
                case ".png":
                case ".gif":
                    // Passes the File itself, whereas the branch below passes a drawable resource
                    // id.
                    ImageLoader.with(context).load(DeletedFilesCache.folderFileMap.get(DeletedFilesCache.folderNames.get(position)).get(0)).into(firstImage);
                    break;
                case ".webp":
                case ".mp3":
                    ImageLoader.with(context).load(R.drawable.mp3_icon).into(firstImage);
                    break;
            }
        }
        // The next three blocks repeat the same steps for indices 1, 2 and 3 into the second,
        // third and fourth slots.
        if(fileCount >= 2){
            String fileName2 = DeletedFilesCache.folderFileMap.get(DeletedFilesCache.folderNames.get(position)).get(1).getName();
            String extension2 = fileName2.substring(fileName2.lastIndexOf("."), fileName2.length());
            switch (extension2.toLowerCase()) {
                case ".mp4":
                case ".mkv":
                case ".avi":
                case ".3gp":
                case ".flv":
                case ".jpg":
                case ".jpeg":
                case ".png":
                case ".gif":
                    ImageLoader.with(context).load(DeletedFilesCache.folderFileMap.get(DeletedFilesCache.folderNames.get(position)).get(1)).into(secondImage);
                    break;
                case ".webp":
                case ".mp3":
                    ImageLoader.with(context).load(R.drawable.mp3_icon).into(secondImage);
                    break;
            }
        }
        if(fileCount >= 3){
            String fileName3 = DeletedFilesCache.folderFileMap.get(DeletedFilesCache.folderNames.get(position)).get(2).getName();
            String extension3 = fileName3.substring(fileName3.lastIndexOf("."), fileName3.length());
            switch (extension3.toLowerCase()){
                case ".mp4":
                case ".mkv":
                case ".avi":
                case ".3gp":
                case ".flv":
                case ".jpg":
                case ".jpeg":
                case ".png":
                case ".gif":
                    ImageLoader.with(context).load(DeletedFilesCache.folderFileMap.get(DeletedFilesCache.folderNames.get(position)).get(2)).into(thirdImage);
                    break;
                case ".webp":
                case ".mp3":
                    ImageLoader.with(context).load(R.drawable.mp3_icon).into(thirdImage);
                    break;
            }
        }
        if(fileCount >= 4){
            String fileName4 = DeletedFilesCache.folderFileMap.get(DeletedFilesCache.folderNames.get(position)).get(3).getName();
            String extension4 = fileName4.substring(fileName4.lastIndexOf("."), fileName4.length());
            switch (extension4.toLowerCase()){
                case ".mp4":
                case ".mkv":
                case ".avi":
                case ".3gp":
                case ".flv":
                case ".jpg":
                case ".jpeg":
                case ".png":
                case ".gif":
                    ImageLoader.with(context).load(DeletedFilesCache.folderFileMap.get(DeletedFilesCache.folderNames.get(position)).get(3)).into(fourthImage);
                    break;
                case ".webp":
                case ".mp3":
                    ImageLoader.with(context).load(R.drawable.mp3_icon).into(fourthImage);
                    break;
            }
        }

        return convertView;
    }
}
