/*
 * Two small picture helpers. One tells whether an ImageView holds a real bitmap; the other picks a
 * fresh file in the app's private skin folder for a cropped theme picture.
 */
package image;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;

import util.AppContext;

/**
 * Small helpers around shown and stored pictures.
 */
public class ImageUtil {

    /**
     * @return true when the view shows a loaded picture rather than a placeholder icon
     */
    public static boolean hasImage(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // Other drawable types and a BitmapDrawable without a bitmap both count as a placeholder.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null;
    }

    /**
     * A new file for a cropped theme picture. It lives in the app's files, since custom themes keep
     * its path.
     */
    public static File getCropOutputFile() {
        File dir = new File(AppContext.getInstance().getContext().getFilesDir(), "skin");
        // Creates the folder on first use; when the folder already exists this does nothing.
        dir.mkdirs();
        return new File(dir, "custom_" + System.currentTimeMillis() + ".jpg");
    }
}
