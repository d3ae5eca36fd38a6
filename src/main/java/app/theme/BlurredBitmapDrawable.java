/*
 * Draws a bitmap fitted to its bounds through a matrix, optionally covered by a solid overlay
 * color. onBoundsChange rebuilds the matrix whenever the bounds change, and draw only applies it,
 * so the fit is computed once per size rather than on every frame.
 */
package app.theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class BlurredBitmapDrawable extends Drawable {

	private Bitmap bitmap;
	private Matrix matrix;
	private Paint paint;
	private ImageView.ScaleType scaleType;
	/**
	 * Zero, the value the one-argument constructor leaves, means no overlay is drawn.
	 */
	private int overlayColor;

	public BlurredBitmapDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.matrix = new Matrix();
		this.scaleType = ImageView.ScaleType.CENTER_CROP;
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public BlurredBitmapDrawable(Bitmap bitmap, int overlayColor) {
		this(bitmap);
		this.overlayColor = overlayColor;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		// The clip keeps a center-cropped bitmap, which extends past the bounds, from drawing
		// outside them; save and restore confine the clip to this call.
		canvas.clipRect(this.getBounds());
		if (this.bitmap != null) {
			canvas.drawBitmap(bitmap, this.matrix, paint);
		}
		if (this.overlayColor != 0) {
			canvas.drawColor(this.overlayColor);
		}
		canvas.restore();
	}

	@Override
	public void setAlpha(int alpha) {
		// Alpha and color filter reach only the bitmap paint; the overlay drawn with drawColor
		// ignores them.
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		matrix.reset();
		if (this.bitmap == null) {
			return;
		}
		int bitmapWidth = this.bitmap.getWidth();
		int bitmapHeight = this.bitmap.getHeight();
		if (this.scaleType == ImageView.ScaleType.CENTER_CROP) {
			float scale;
			float dx = 0, dy = 0;
			// This cross-multiplied aspect comparison is true when the bitmap is relatively wider
			// than the bounds, so height is matched and the extra width is cropped evenly. For a
			// 400x200 bitmap in 100x100 bounds, scale is 0.5 and dx is -50 before rounding,
			// leaving the middle 200 source columns visible.
			if (bitmapWidth * bounds.height() > bounds.width() * bitmapHeight) {
				scale = (float) bounds.height() / (float) bitmapHeight;
				dx = (bounds.width() - bitmapWidth * scale) * 0.5f;
			} else {
				scale = (float) bounds.width() / (float) bitmapWidth;
				dy = (bounds.height() - bitmapHeight * scale) * 0.5f;
			}
			matrix.setScale(scale, scale);
			matrix.postTranslate(bounds.left + (int) (dx + 0.5f), bounds.top + (int) (dy + 0.5f));
		} else if (this.scaleType == ImageView.ScaleType.CENTER) {
			matrix.setTranslate((int) ((bounds.width() - bitmapWidth) * 0.5f + 0.5f),
                    (int) ((bounds.height() - bitmapHeight) * 0.5f + 0.5f));
		} else if (this.scaleType == ImageView.ScaleType.CENTER_INSIDE) {
			float scaleX;
			float scaleY;
			// Bitmaps that already fit keep their own size, and only larger ones shrink by the
			// smaller ratio; a 50x50 bitmap in 100x100 bounds stays at scale 1 with offsets of 25.
			if (bitmapWidth <= bounds.width() && bitmapHeight <= bounds.height()) {
				scaleX = scaleY = 1.0f;
			} else {
				scaleX = scaleY = Math.min((float) bounds.width() / (float) bitmapWidth,
						(float) bounds.height() / (float) bitmapHeight);
			}
			float dx = (int) ((bounds.width() - bitmapWidth * scaleX) * 0.5f + 0.5f);
			float dy = (int) ((bounds.height() - bitmapHeight * scaleY) * 0.5f + 0.5f);
			matrix.setScale(scaleX, scaleY);
			matrix.postTranslate(dx, dy);
		}
	}
}
