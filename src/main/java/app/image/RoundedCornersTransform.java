package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import d2.i_2;

import java.security.MessageDigest;

/**
 * Runs the parent transform first, then clips the result to rounded corners. The radius is part of
 * the cache key.
 */
public class RoundedCornersTransform extends i_2 {
    private int radius;

    public RoundedCornersTransform(int radius) {
        this.radius = radius;
    }

    private Bitmap roundCorners(x1.e_2 pool, Bitmap bitmap) {
        // A null bitmap or a radius of zero or below passes through unchanged.
        if (bitmap == null || this.radius <= 0) {
            return bitmap;
        }
        Bitmap result = pool.d(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // If the pool yields nothing, a new ARGB_8888 bitmap of the same size is allocated.
        if (result == null) {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(1);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The rectangle covers exactly the source bounds, so only the area inside the rounded
        // outline is painted.
        RectF rectF = new RectF(0.0f, 0.0f, (float) bitmap.getWidth(), (float) bitmap.getHeight());
        int cornerRadius = this.radius;
        canvas.drawRoundRect(rectF, (float) cornerRadius, (float) cornerRadius, paint);
        return result;
    }

    @Override
    public void b(MessageDigest messageDigest) {
        messageDigest.update(getCacheKey().getBytes(u1.c_2.a));
    }

    @Override
    protected Bitmap c(x1.e_2 pool, Bitmap bitmap, int outWidth, int outHeight) {
        return roundCorners(pool, super.c(pool, bitmap, outWidth, outHeight));
    }

    /**
     * Class name plus radius, e.g. radius 12 gives ".../RoundedCornersTransform12"; the radius
     * must stay in the key.
     */
    public String getCacheKey() {
        String name = RoundedCornersTransform.class.getName();
        return name + this.radius;
    }
}
