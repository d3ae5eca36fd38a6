/*
 * Center-crops a bitmap to Glide's target size through CenterCrop, then redraws it with rounded
 * corners of a fixed pixel radius into an ARGB_8888 bitmap. Equality, hash and cache key include
 * the radius, so different radii are cached separately.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.security.MessageDigest;

public class RoundedCornersTransform extends CenterCrop {
    private int radius;

    public RoundedCornersTransform(int radius) {
        this.radius = radius;
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap bitmap) {
        // A radius of zero or below returns the center-cropped bitmap with square corners.
        if (bitmap == null || this.radius <= 0) {
            return bitmap;
        }
        // A null from the pool falls back to a fresh allocation of the same size.
        Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the source only inside the rounded rectangle, so pixels outside the
        // corners are never drawn.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rectF = new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rectF, this.radius, this.radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(getCacheKey().getBytes(CHARSET));
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        return roundCorners(pool, super.transform(pool, bitmap, outWidth, outHeight));
    }

    /**
     * CenterCrop counts every CenterCrop as equal, so the radius must be compared here.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransform && ((RoundedCornersTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return getCacheKey().hashCode();
    }

    public String getCacheKey() {
        // For example, radius 12 gives app.image.RoundedCornersTransform12.
        return RoundedCornersTransform.class.getName() + this.radius;
    }
}
