/*
 * Collects crop settings as Intent extras and runs the crop in CropActivity on a background
 * thread. crop reads the source twice: first bounds only, to pick a power-of-two sample size
 * within maxBitmapSize, then the sampled pixels. It cuts the centred area from centerArea, scales
 * it down to fit the maximum result size, and writes it as JPEG at quality 90 to the output uri.
 * The activity returns the output uri when crop succeeds, and RESULT_CANCELED with no data
 * otherwise.
 */
package com.prisario.crop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops a picture to an aspect ratio: the largest centred part with that ratio, scaled down to the
 * maximum result size and written as JPEG to the output uri. start() runs the crop in
 * {@link CropActivity}, whose result carries the output uri (read it with getOutput).
 */
public class ImageCropper {

    private static final String EXTRA_SOURCE = "com.prisario.crop.source";
    private static final String EXTRA_OUTPUT = "com.prisario.crop.output";
    private static final String EXTRA_ASPECT_X = "com.prisario.crop.aspectX";
    private static final String EXTRA_ASPECT_Y = "com.prisario.crop.aspectY";
    private static final String EXTRA_MAX_WIDTH = "com.prisario.crop.maxWidth";
    private static final String EXTRA_MAX_HEIGHT = "com.prisario.crop.maxHeight";
    private static final String EXTRA_MAX_BITMAP_SIZE = "com.prisario.crop.maxBitmapSize";

    /**
     * Every option lives in this intent. start copies it, so the same ImageCropper can be started
     * more than once.
     */
    private final Intent intent = new Intent();

    private ImageCropper(Uri source, Uri output) {
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTRA_OUTPUT, output);
    }

    public static ImageCropper of(Uri source, Uri output) {
        return new ImageCropper(source, output);
    }

    public ImageCropper withAspectRatio(float x, float y) {
        // Both values must be positive for the ratio to apply; otherwise centerArea keeps the
        // whole picture.
        intent.putExtra(EXTRA_ASPECT_X, x);
        intent.putExtra(EXTRA_ASPECT_Y, y);
        return this;
    }

    public ImageCropper withMaxResultSize(int width, int height) {
        // Both values must be positive; if either is 0 or less, no scaling happens.
        intent.putExtra(EXTRA_MAX_WIDTH, width);
        intent.putExtra(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    public ImageCropper withOptions(CropOptions options) {
        // options must be non-null. Its size is read once here, so later changes to it are not
        // seen.
        intent.putExtra(EXTRA_MAX_BITMAP_SIZE, options.maxBitmapSize);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        // new Intent(intent) copies the extras, so setClass does not alter the stored intent.
        activity.startActivityForResult(new Intent(intent).setClass(activity, CropActivity.class), requestCode);
    }

    /**
     * @return the cropped picture of a successful result, or null
     */
    public static Uri getOutput(Intent result) {
        // result must be non-null. A cancelled crop returns no data intent, so check the result
        // code before calling this.
        return result.getParcelableExtra(EXTRA_OUTPUT);
    }

    public static class CropOptions {
        private int maxBitmapSize;

        /**
         * The source is decoded at most this many pixels wide and high; 0 means no limit.
         */
        public void setMaxBitmapSize(int maxBitmapSize) {
            this.maxBitmapSize = maxBitmapSize;
        }
    }

    /**
     * Crops in the background while showing a spinner, then returns RESULT_OK with the output uri,
     * or RESULT_CANCELED when the picture cannot be read or written.
     */
    public static class CropActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The spinner fills the screen while the work runs.
            setContentView(new ProgressBar(this));
            final Intent request = getIntent();
            // The resolver is taken from the application context, so the thread does not touch the
            // activity.
            final ContentResolver resolver = getApplicationContext().getContentResolver();
            new Thread(() -> {
                final boolean done = crop(resolver, request);
                // setResult and finish run back on the UI thread, where activity calls belong.
                runOnUiThread(() -> {
                    Uri output = request.getParcelableExtra(EXTRA_OUTPUT);
                    setResult(done ? RESULT_OK : RESULT_CANCELED,
                            done ? new Intent().putExtra(EXTRA_OUTPUT, output) : null);
                    finish();
                });
            }, "image-crop").start();
        }
    }

    static boolean crop(ContentResolver resolver, Intent request) {
        Uri source = request.getParcelableExtra(EXTRA_SOURCE);
        Uri output = request.getParcelableExtra(EXTRA_OUTPUT);
        // Missing uris fail at once, which ends as a cancelled result.
        if (source == null || output == null) {
            return false;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated. The stream is opened a second time for the real decode.
            decode(resolver, source, options);
            // Sizes that are still unset, or -1 after a failed decode, mean the source is not a
            // readable picture.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return false;
            }
            int maxBitmapSize = request.getIntExtra(EXTRA_MAX_BITMAP_SIZE, 0);
            int sampleSize = 1;
            // Doubles until the longer side divided by the sample size fits. For example, a 4000px
            // side with a limit of 1024 goes 4000, 2000, then 1000, so sampleSize is 4. A limit of
            // 0 skips the loop.
            while (maxBitmapSize > 0 && Math.max(options.outWidth, options.outHeight) / sampleSize > maxBitmapSize) {
                sampleSize *= 2;
            }
            // Fresh options are needed because the old ones still have inJustDecodeBounds set.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = decode(resolver, source, options);
            if (bitmap == null) {
                return false;
            }
            // The area is measured on the decoded size, which is smaller than the source after
            // sampling.
            Rect area = centerArea(bitmap.getWidth(), bitmap.getHeight(),
                    request.getFloatExtra(EXTRA_ASPECT_X, 0), request.getFloatExtra(EXTRA_ASPECT_Y, 0));
            Bitmap cropped = Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height());
            int maxWidth = request.getIntExtra(EXTRA_MAX_WIDTH, 0);
            int maxHeight = request.getIntExtra(EXTRA_MAX_HEIGHT, 0);
            float scale = 1f;
            if (maxWidth > 0 && maxHeight > 0) {
                // The scale fits both limits and is capped at 1, so small crops are never
                // enlarged. For example, 1200x800 into 600x600 gives min(0.5, 0.75) = 0.5, so
                // 600x400.
                scale = Math.min(1f, Math.min((float) maxWidth / cropped.getWidth(), (float) maxHeight / cropped.getHeight()));
            }
            if (scale < 1f) {
                // Math.max(1, ...) keeps each side at least one pixel after rounding.
                cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropped.getWidth() * scale)),
                        Math.max(1, Math.round(cropped.getHeight() * scale)), true);
            }
            // openOutputStream may return null. try-with-resources closes the stream whatever
            // compress returns.
            try (OutputStream stream = resolver.openOutputStream(output)) {
                return stream != null && cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
        } catch (IOException | RuntimeException e) {
            // Read errors, write errors and bitmap errors all end as false, which CropActivity
            // turns into RESULT_CANCELED.
            return false;
        }
    }

    /**
     * The largest centred rectangle of the ratio x:y inside width x height; all of it when the
     * ratio is not set.
     */
    static Rect centerArea(int width, int height, float x, float y) {
        if (x <= 0 || y <= 0) {
            return new Rect(0, 0, width, height);
        }
        int cropWidth = width;
        // Tries the full width first. For example, 1000x1000 at 16:9 gives a height of
        // round(1000*9/16) = 563, which fits, so the area is 1000x563 starting at top 218.
        int cropHeight = Math.round(width * y / x);
        // When the area is too tall, the full height is used and the width is derived. For
        // example, 1000x500 at 1:1 first gives 1000, which is capped to 500 with width 500, so
        // left is 250.
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.round(height * x / y);
        }
        // The clamps stop rounding from pushing past the edges and stop a side from becoming zero
        // at extreme ratios.
        cropWidth = Math.max(1, Math.min(cropWidth, width));
        cropHeight = Math.max(1, Math.min(cropHeight, height));
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream input = resolver.openInputStream(uri)) {
            // With a null stream nothing is decoded and the bounds keep their initial value, which
            // crop rejects.
            return input == null ? null : BitmapFactory.decodeStream(input, null, options);
        }
    }
}
