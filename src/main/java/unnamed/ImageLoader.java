/*
 * Fluent builder: with makes a fresh loader, one of the load methods sets what to show, and into
 * puts it in the view. A non-zero drawable id wins over a loaded bitmap. The file is decoded
 * inside load, on the calling thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;

/**
 * Puts a preview into an ImageView: a scaled-down bitmap of an image file, a frame of a video
 * file, or a drawable. Used as ImageLoader.with(context).load(file).into(view).
 */
public class ImageLoader {

    private static final int PREVIEW_SIZE = 200;

    private final Context context;
    private Bitmap bitmap;
    private int drawableId;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(File file) {
        String path = file.getAbsolutePath();
        // A file that is no video gives no frame, and is decoded as an image.
        bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size into options and gives no bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // The sample size is the longer side divided by 200, at least 1. An 800×600 image
            // gives 4 and decodes to 200×150; a 100×80 one gives 1 and stays full size.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / PREVIEW_SIZE);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        return this;
    }

    public ImageLoader load(int drawableId) {
        this.drawableId = drawableId;
        return this;
    }

    public void into(ImageView view) {
        if (drawableId != 0) {
            view.setImageDrawable(context.getDrawable(drawableId));
        } else {
            view.setImageBitmap(bitmap);
        }
    }
}
