/*
 * Blurs bitmaps for Glide with a fixed radius. It tries the RenderScript blur first and falls back
 * to FastBlur when the platform or the radius rules RenderScript out, or when it throws. Equality,
 * hash and disk cache key all come from the radius, so Glide caches results for different radii
 * separately and reuses them for equal ones.
 */
package app.image;

import android.graphics.Bitmap;
import android.os.Build;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

import util.AppContext;
import util.AppDebug;

public class BlurTransformation extends BitmapTransformation {
    /**
     * With radius 40, above the RenderScript limit of 25, this shared instance always blurs
     * through FastBlur.
     */
    public static final BlurTransformation DEFAULT_BLUR = new BlurTransformation(40);
    private int radius;

    public BlurTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(getCacheKey().getBytes(CHARSET));
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        Bitmap blurred;
        // The input comes back untouched for these radii, where FastBlur would return null.
        if (this.radius <= 0) {
            return bitmap;
        }
        Bitmap.Config config = bitmap.getConfig();
        // A bitmap that reports no config is copied as ARGB_8888 on the fallback path.
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        // RenderScript blur supports radii up to 25; larger radii fall back to the software blur.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || this.radius > 25) {
            blurred = null;
        } else {
            try {
                // RenderScriptBlur writes the result back into bitmap and returns it, so on this
                // path the input itself is modified.
                blurred = RenderScriptBlur.blurBitmap(AppContext.getInstance().getContext(), bitmap, this.radius);
            } catch (Throwable e) {
                blurred = null;
                if (AppDebug.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
        if (blurred == null) {
            // Passing false makes FastBlur blur a mutable copy, leaving the input bitmap as it is.
            blurred = FastBlur.blur(bitmap, this.radius, false, config);
        }
        return blurred;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return getCacheKey().hashCode();
    }

    public String getCacheKey() {
        return "BlurTransformation.com.prisario.music.model.image" + this.radius;
    }
}
