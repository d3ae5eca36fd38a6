/*
 * A theme backed by a picture path. prepare decodes the picture into a main bitmap and a separate
 * blur bitmap using different sampling arguments, and both feed BlurredBitmapDrawable backgrounds
 * with an overlay color. Until prepare has loaded them, or if loading fails, a fixed solid color
 * is used instead. copyAsType is the single factory for copies and picks the subclass from a type
 * number, and equality depends only on the picture path.
 */
package app.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import audio.player.music.equalizer.musicplayer.R;

import util.AppContext;
import util.MusicUtil;
import resource.DrawableUtil;
import skin.BaseColorTheme;
import skin.ColorDrawableWrapper;

public class PictureColorTheme extends BaseColorTheme {
	protected int id;
	protected String thumbPath;
	protected int thumbRes;
	protected String picturePath;
	protected int pictureFrom;
	private Bitmap bitmap;
	private Bitmap blurBitmap;
	/**
	 * Passed to the main bitmap load in prepare; the blur bitmap always uses 120 instead.
	 */
	protected int sampleSize = 0;

	protected int themeColor;
	/**
	 * Starts equal to getDefaultOverlayColor() and is drawn over both bitmap backgrounds.
	 */
	protected int overlayColor = 0x33000000;
	/**
	 * Zero means unset, and getStatusColor then falls back to the theme color.
	 */
	protected int statusColor;

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public boolean isImageTheme() {
		return true;
	}

	@Override
	public boolean prepare(Context context) {
		// Each bitmap loads only while it is still null, so repeated calls and copies that share
		// bitmaps skip decoding. The result reflects the main bitmap only; a failed blur load
		// shows up later through isBlurMissing.
		if (this.bitmap == null) {
			this.bitmap = BitmapUtils.loadBlurredBitmap(this.picturePath, sampleSize);
		}
		if (this.blurBitmap == null) {
			this.blurBitmap = BitmapUtils.loadBlurredBitmap(this.picturePath, 120);
		}
		return this.bitmap != null;
	}

	@Override
	public Drawable getActivityBackground() {
		if (this.bitmap != null) {
			return new BlurredBitmapDrawable(this.bitmap, overlayColor);
		}
		return new ColorDrawable(0xFF262626);
	}

	@Override
	public boolean supportsBlur() {
		return true;
	}

	@Override
	public int getDefaultOverlayColor() {
		return 0x33000000;
	}

	@Override
	public int getStatusColor() {
		return statusColor == 0 ? getThemeColor() : statusColor;
	}

	@Override
	public int getDividerColor() {
		return 0x33FFFFFF;
	}

	@Override
	public int getThemeColor() {
		return themeColor;
	}

	public PictureColorTheme copyAsType(int type, boolean includeBitmap) {
		PictureColorTheme theme;
		// Type 99 builds a DarkTheme, 1 a GradientColorTheme and anything else a plain
		// PictureColorTheme. setId runs first so that a GradientColorTheme's override loads its
		// preset colors.
		if (type == 99) {
			theme = new DarkTheme();
		} else if (type == 1) {
			theme = new GradientColorTheme();
		} else {
			theme = new PictureColorTheme();
		}
		theme.setId(this.id);
		theme.themeColor = this.themeColor;
		theme.statusColor = this.statusColor;
		theme.thumbPath = this.thumbPath;
		theme.picturePath = this.picturePath;
		theme.pictureFrom = this.pictureFrom;
		theme.thumbRes = this.thumbRes;
		theme.sampleSize = this.sampleSize;
		theme.overlayColor = this.overlayColor;
		// The bitmaps are shared by reference, not duplicated; without includeBitmap they stay
		// null in the copy until its own prepare call loads them.
		if (includeBitmap) {
			theme.bitmap = this.bitmap;
			theme.blurBitmap = this.blurBitmap;
		}
		return theme;
	}

	public PictureColorTheme copy(boolean includeBitmap) {
		return copyAsType(getType(), includeBitmap);
	}

	@Override
	public boolean isDark() {
		return false;
	}

	@Override
	public boolean isLight() {
		return false;
	}

	@Override
	public String toString() {
		return "PictureColorTheme{" + "id=" + id + "type=" + getType() + "mThemeColor=" + themeColor + ", mThumbPath='"
				+ thumbPath + '\'' + ", mThumbRes=" + thumbRes + ", mPicturePath='" + picturePath + '\''
				+ ", mPictureFrom=" + pictureFrom + ", mBitmap=" + bitmap + ", mBlurBitmap=" + blurBitmap + '}';
	}

	@Override
	public boolean isStatusLight() {
		return isLight();
	}

	@Override
	public Drawable getDialogBackground() {
		return DrawableUtil.getDrawable(AppContext.getInstance().getContext(), R.drawable.popup_bg);
	}

	@Override
	public Drawable getTitleBackground() {
		// Uses the default overlay color rather than the per-instance overlayColor, so
		// setOverlayColor does not change the title background.
		return new ColorDrawable(getDefaultOverlayColor());
	}

	@Override
	public Drawable getPopupBackground() {
		return DrawableUtil.getDrawable(AppContext.getInstance().getContext(), R.drawable.popup_bg);
	}

	@Override
	public boolean isBlurMissing() {
		return this.blurBitmap == null;
	}

	public Drawable getBlurDrawable() {
		if (this.blurBitmap != null) {
			return new BlurredBitmapDrawable(this.blurBitmap, overlayColor);
		}
		return new ColorDrawable(0xFF262626);
	}

	@Override
	public int getRippleColor() {
		return isLight() ? 0x1A000000 : 0x26FFFFFF;
	}

	@Override
	public Drawable getAlphaBackground() {
		// Built from the blur bitmap at partial alpha, then wrapped so a fixed mask color can be
		// set over it.
		Drawable drawable = new BitmapDrawable(AppContext.getInstance().getContext().getResources(),
				this.blurBitmap);
		drawable.setAlpha(0xCC);
		ColorDrawableWrapper wrapper = new ColorDrawableWrapper(drawable);
		wrapper.setMaskColor(0xBF2A3139);
		return wrapper;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getSampleSize() {
		return sampleSize;
	}

	public int getId() {
		return id;
	}

	public int getOverlayColor() {
		return overlayColor;
	}

	public int getPictureFrom() {
		return pictureFrom;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public int getThumbRes() {
		return thumbRes;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setSampleSize(int sampleSize) {
		this.sampleSize = sampleSize;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setOverlayColor(int overlayColor) {
		this.overlayColor = overlayColor;
	}

	public void setPictureFrom(int pictureFrom) {
		this.pictureFrom = pictureFrom;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public void setStatusColor(int statusColor) {
		this.statusColor = statusColor;
	}

	public void setThemeColor(int themeColor) {
		this.themeColor = themeColor;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public void setThumbRes(int thumbRes) {
		this.thumbRes = thumbRes;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof PictureColorTheme))
			return false;

		PictureColorTheme target = (PictureColorTheme) o;

		// Only the picture path counts, so themes of different types or colors with the same path
		// compare equal; hashCode hashes the same path to stay consistent with this.
		return MusicUtil.isEqual(this.picturePath, target.picturePath);
	}

	@Override
	public int hashCode() {
		return picturePath != null ? picturePath.hashCode() : 0;
	}
}
