/*
 * Base of the bitmap transformations. Subclasses supply getKey and may build on transform, which
 * center-crops to the requested size.
 */
package app.imageloader.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.imageloader.ImageOptions;

/**
 * Turns a decoded bitmap into the one shown. The base scales it to fill options.width x
 * options.height and crops the overflow equally on both sides.
 */
public abstract class BaseTransformation {

    /**
     * @return a key naming this transformation's output, including its parameters
     */
    public abstract String getKey();

    public Bitmap transform(Bitmap bitmap, ImageOptions options) {
        if (bitmap == null) {
            return null;
        }
        int width = options.width;
        int height = options.height;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Nothing to do without a target size, or when the size already matches; the same bitmap
        // is returned.
        if (width <= 0 || height <= 0 || (bitmapWidth == width && bitmapHeight == height)) {
            return bitmap;
        }
        // The larger factor makes the bitmap cover both sides. For 200x100 into 100x100, max(0.5,
        // 1) = 1, so the width stays 200, and the translate of (100 - 200) / 2 = -50 crops 50 px
        // on each side.
        float scale = Math.max((float) width / bitmapWidth, (float) height / bitmapHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - bitmapWidth * scale) / 2f, (height - bitmapHeight * scale) / 2f);
        Bitmap.Config config = options.config != null ? options.config : Bitmap.Config.ARGB_8888;
        // A new bitmap is made; the source bitmap is not recycled here.
        Bitmap result = Bitmap.createBitmap(width, height, config);
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
