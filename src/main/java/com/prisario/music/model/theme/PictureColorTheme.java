/*
 * Describes a theme built from a picture: paths to the full image and its thumbnail, a blur
 * amount, a theme color and an overlay color, plus fixed text, icon and divider colors. Only those
 * five values go into a Parcel. The two bitmaps are loaded afterwards by loadBitmaps through
 * ThemeManager, and they back the background and preview drawables. Two themes are equal when
 * their image paths match.
 */
package com.prisario.music.model.theme;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import audio.player.music.equalizer.musicplayer.R;

import app.image.ImageLoader;
import app.theme.BlurredBitmapDrawable;
import com.lb.library.ApplicationHolder;
import com.lb.library.StringUtil;

import theme.ThemeManager;

public class PictureColorTheme implements ColorTheme, Parcelable {

	private String thumbPath;
	private String path;
	private int blur;
	private int themeColor;
	private int overlayColor;
	/**
	 * Not parcelled; both stay null after unparcelling until loadBitmaps runs.
	 */
	private Bitmap thumbBitmap, blurBitmap;

	public PictureColorTheme() {
	}

	protected PictureColorTheme(Parcel in) {
		thumbPath = in.readString();
		path = in.readString();
		blur = in.readInt();
		themeColor = in.readInt();
		// Reads in the order writeToParcel writes: thumbPath, path, blur, themeColor,
		// overlayColor.
		overlayColor=in.readInt();
	}

	public static final Creator<PictureColorTheme> CREATOR = new Creator<PictureColorTheme>() {
		@Override
		public PictureColorTheme createFromParcel(Parcel in) {
			return new PictureColorTheme(in);
		}

		@Override
		public PictureColorTheme[] newArray(int size) {
			return new PictureColorTheme[size];
		}
	};

	public String getThumbPath() {
		return thumbPath;
	}

	public String getPath() {
		return path;
	}
    
	public int getBlur() {
		return blur;
	}

	@Override
	public boolean isDarkTheme() {
		return false;
	}

	public int getThemeColor() {
		return themeColor;
	}

	@Override
	public int getTextColor() {
		return 0x33FFFFFF;
	}
	@Override
	public int getSubtextColor() {
		return 0x33000000;
	}

	@Override
	public PictureColorTheme getPictureTheme() {
		return this;
	}

	public void setBlur(int blur) {
		this.blur = blur;
	}

	public void setOverlayColor(int overlayColor) {
		this.overlayColor = overlayColor;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setThemeColor(int themeColor) {
		this.themeColor = themeColor;
	}

	public void setThumbPath(String thumbPath) {
		// Paths beginning with "skin" name bundled assets and are rewritten to a file-scheme
		// android_asset URI so ImageLoader can load them like any other address; other paths are
		// kept as given.
		this.thumbPath = thumbPath.startsWith("skin") ? ContentResolver.SCHEME_FILE + ":///android_asset/" + thumbPath
				: thumbPath;
	}

	public int getType() {
		// Classifies by the path prefix: "skin" gives 3, "http" gives 1, and anything else gives
		// 2.
		return path.startsWith("skin") ? 3
				: path.startsWith("http") ? 1 : 2;
	}

	@Override
	public int getOverlayColor() {
		return overlayColor;
	}

	public int getDividerColor() {
		return 0x1affffff;
	}

	@Override
	public Drawable getBackgroundDrawable() {
		// Falls back to the default_skin resource until loadBitmaps has produced the blurred
		// bitmap.
		return blurBitmap == null
				? ApplicationHolder.getInstance().getApplication().getResources().getDrawable(R.drawable.default_skin)
				: new BlurredBitmapDrawable(blurBitmap, overlayColor);
	}

	@Override
	public int getIconColor() {
		return 0xFFFFFFFF;
	}

	@Override
	public int getIconColorAlt() {
		return 0xFFFFFFFF;
	}

	@Override
	public int getAccentColor() {
		return 0x33FFFFFF;
	}
	
	@Override
	public int getTintColor() {
		return 0xFFFFFFFF;
	}

	@Override
	public int getBackgroundColor() {
		return 0x8AFFFFFF;
	}
	
	@Override
	public Drawable getPreviewDrawable() {
		// Wraps whatever preview bitmap loadBitmaps stored, so call loadBitmaps first.
		return new BlurredBitmapDrawable(thumbBitmap, overlayColor);
	}

	@Override
	public void loadThumbnail(ImageView imageView) {
		ImageLoader.loadUrl(imageView, thumbPath, R.drawable.default_pic_v, false);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "PictureColorTheme{" + "mThumbPath='" + thumbPath + '\'' + ", mPath='" + path + '\'' + ", mBlur=" + blur
				+ ", mThemeColor=" + themeColor + ", mOverlayColor=" + overlayColor + '}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(thumbPath);
		dest.writeString(path);
		dest.writeInt(blur);
		dest.writeInt(themeColor);
		dest.writeInt(overlayColor);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || PictureColorTheme.class != obj.getClass()) {
			return false;
		}

		PictureColorTheme other = (PictureColorTheme) obj;
		// Compares only path, so two themes with the same image but different blur or colors are
		// equal.
		return StringUtil.isEqual(path, other.path);
	}

	@Override
	public boolean loadBitmaps(Context context) {
		// Each bitmap is loaded once and kept; a later call retries only the one that is still
		// null.
		if (thumbBitmap == null) {
			thumbBitmap = ThemeManager.loadPreviewBitmap(context, this);
		}
		if (blurBitmap == null) {
			blurBitmap = ThemeManager.loadBackgroundBitmap(context, this);
		}
		// Success depends on the preview bitmap alone; the background may still be missing, in
		// which case getBackgroundDrawable uses the default.
		return thumbBitmap != null;
	}
	
	
}
