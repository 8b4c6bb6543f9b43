package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norteto.recoverdeletedata.restoreallfiles.backuprestoredata.recoverdeletedphotovideo.backup.restore.FilesActivity;
import com.norteto.recoverdeletedata.restoreallfiles.backuprestoredata.recoverdeletedphotovideo.backup.restore.R;

/**
 * Grid adapter listing the files of a single folder, chosen by its index into
 * DeletedFilesCache.folderNames.
 */
public class FileGridAdapter extends BaseAdapter{

    Context context;
    int folderIndex;

    public FileGridAdapter(Context context, int folderIndex){
        this.context = context;
        this.folderIndex = folderIndex;
    }

    @Override
    public int getCount() {
        // folderIndex must be a valid index into folderNames whose name is present in
        // folderFileMap. Otherwise this lookup fails.
        return DeletedFilesCache.folderFileMap.get(DeletedFilesCache.folderNames.get(folderIndex)).size();
    }

    @Override
    public Object getItem(int position) {
        return DeletedFilesCache.folderFileMap.get(DeletedFilesCache.folderNames.get(folderIndex)).get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {// if it's not recycled, inflate a new item view
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.image_activity_grid_item, parent, false);
        }

        ImageView imageView = convertView.findViewById(R.id.imagepreview);
        ImageView fileTypeIcon = convertView.findViewById(R.id.ivFileType);
        LinearLayout linearLayout = convertView.findViewById(R.id.llitembackground);
        // Both branches set the background, because a recycled view still carries the highlight
        // from the position it last showed.
        if (FilesActivity.selectedPositions.contains(position)) {
            linearLayout.setBackgroundResource(R.drawable.gridviewitemselected);
        } else {
            linearLayout.setBackgroundResource(R.drawable.gridviewitem);
        }

        String fileName = DeletedFilesCache.folderFileMap.get(DeletedFilesCache.folderNames.get(folderIndex)).get(position).getName();
        // The name must contain a dot, or substring throws. The comparison ignores case.
        String extension = fileName.substring(fileName.lastIndexOf("."), fileName.length());
        // Videos and .gif get the video badge, and still images get the image badge. .mp3 and
        // .webp use the mp3 icon as both preview and badge. Other extensions, such as .pdf or
        // .bmp, empty both, so a recycled view keeps nothing of the file it showed before.
        switch (extension.toLowerCase()){
            case ".mp4":
            case ".mkv":
            case ".avi":
            case ".3gp":
            case ".flv":
            case ".gif":

                ImageLoader.with(context).load(DeletedFilesCache.folderFileMap.get(DeletedFilesCache.folderNames.get(folderIndex)).get(position)).into(imageView);
                fileTypeIcon.setImageResource(R.drawable.video_file_icon);


                break;
            case ".jpg":
            case ".jpeg":
            case ".png":

                ImageLoader.with(context).load(DeletedFilesCache.folderFileMap.get(DeletedFilesCache.folderNames.get(folderIndex)).get(position)).into(imageView);
                fileTypeIcon.setImageResource(R.drawable.image_file_icon);

                break;
            case ".mp3":
            case ".webp":

                ImageLoader.with(context).load(R.drawable.mp3_icon).into(imageView);
                fileTypeIcon.setImageResource(R.drawable.mp3_icon);

                break;
            default:
                imageView.setImageDrawable(null);
                fileTypeIcon.setImageDrawable(null);
                break;

        }

        return convertView;
    }
}
