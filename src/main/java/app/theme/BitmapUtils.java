/*
 * Loads an image at a size derived from the screen and blurs it, returning null on any exception.
 * loadBlurredBitmap picks the size and the loader scheme and hands a BlurTransformation to
 * ImageLoader, which applies it to the decoded bitmap.
 */
package app.theme;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Build;

import app.image.FastBlur;
import app.image.RenderScriptBlur;

import app.downloader.DownloadManager;

import util.AppContext;
import util.AppDebug;
import util.ScreenUtil;

import app.image.ImageLoader;
import app.imageloader.ImageOptions;

import app.imageloader.transform.BaseTransformation;

public class BitmapUtils {

    public static Bitmap loadBlurredBitmap(String url, int radius) {
        try {
            Application application = AppContext.getInstance().getApplication();
            int width = ScreenUtil.getScreenWidth(application);
            int height = ScreenUtil.getScreenHeight(application);
            // Larger radii shrink the width, rounded down to a multiple of 40 with a floor of 80,
            // and the height keeps the screen ratio. Example: a 1080x1920 screen with radius 10
            // gives 1080 - 216 = 864, rounded to 840, and height 1493; any radius of 50 or more
            // gives width 80.
            if (radius > 0) {
                float screenWidth = width;
                width = (int) Math.max(80.0f, screenWidth - width * radius / 50.0f) / 40 * 40;
                height = (int) (width / screenWidth * height);
            }
            ImageOptions imageOptions = new ImageOptions();
            imageOptions.config = Bitmap.Config.ARGB_8888;
            imageOptions.width = width;
            imageOptions.height = height;
            // Remote URLs are read from the local file path DownloadManager maps them to; paths
            // starting with skin load from assets.
            if (url.startsWith("http")) {
                imageOptions.scheme = "file";
                url = DownloadManager.getLocalPath(url);
            } else if (url.startsWith("skin")) {
                imageOptions.scheme = "assets";
            } else {
                imageOptions.scheme = "file";
            }
            imageOptions.url = url;
            imageOptions.transformation = new BlurTransformation(radius);
            return ImageLoader.loadBitmap(application, imageOptions);
        } catch (Exception e) {
            AppDebug.logException("BitmapUtils", e);
        }
        return null;
    }

    public static class BlurTransformation extends BaseTransformation {
        private final int radius;

        public BlurTransformation(int radius) {
            this.radius = radius;
        }

        /**
         * The radius is part of the key, so results blurred with different radii are kept apart.
         */
        @Override
        public String getKey() {
            return "BlurTransformation.com.prisario.music.model.image" + this.radius;
        }

        @Override
        public Bitmap transform(Bitmap bitmap, ImageOptions imageOptions) {
            Bitmap transform = super.transform(bitmap, imageOptions);
            if (transform == null || transform.isRecycled()) {
                return null;
            }
            if (this.radius <= 0) {
                return transform;
            }
            Bitmap.Config config = transform.getConfig();
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            Bitmap blurred = null;
            // RenderScript is tried only on API 18 and later with a radius below 25; if it is
            // skipped, throws or returns null, FastBlur does the blur.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && this.radius < 25) {
                try {
                    blurred = RenderScriptBlur.blurBitmap(AppContext.getInstance().getApplication(), transform, this.radius);
                } catch (Throwable e) {
                    if (AppDebug.DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
            return blurred == null ? FastBlur.blur(transform, this.radius, false, config) : blurred;
        }
    }
}
