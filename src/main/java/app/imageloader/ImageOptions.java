/*
 * Mutable bag of options, filled in by callers and read by the decoder and by BaseTransformation.
 */
package app.imageloader;

import android.graphics.Bitmap;

import app.imageloader.transform.BaseTransformation;

/**
 * What app.image.ImageLoader.loadBitmap decodes and how.
 */
public class ImageOptions {
    /** Config of the decoded bitmap. */
    public Bitmap.Config config;
    /** Wanted size in pixels; 0 keeps the picture's own size. */
    public int width;
    /**
     * BaseTransformation skips scaling when width or height is 0 or less.
     */
    public int height;
    /** "assets" reads url from the app assets, "file" from the file system. */
    public String scheme;
    public String url;
    /** Applied to the decoded bitmap; may be null. */
    public BaseTransformation transformation;
}
