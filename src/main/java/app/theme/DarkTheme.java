/*
 * Fixed dark variant of the gradient colour theme: it turns off blur, overlay, customisation and
 * image use, always reports itself available, and draws dialogs and popups with the night popup
 * drawable and plain backgrounds with opaque 0xFF222222. Its type 99 is what lets a saved dark
 * theme be restored as this class.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import audio.player.music.equalizer.musicplayer.R;

import util.AppContext;
import util.MusicUtil;

public class DarkTheme extends GradientColorTheme {
    @Override
    public boolean supportsBlur() {
        return false;
    }

    @Override
    public Drawable getDialogBackground() {
        return AppCompatResources.getDrawable(AppContext.getInstance().getApplication(), R.drawable.popup_bg_night);
    }

    @Override
    public Drawable getAlphaBackground() {
        return new ColorDrawable(0xFF222222);
    }

    @Override
    public boolean isCustomizable() {
        return false;
    }

    @Override
    public int getType() {
        // ColorThemeFactory.getCurrentTheme maps a stored type of 99 back to DarkTheme.
        return 99;
    }

    @Override
    public boolean isOverlayEnabled() {
        return false;
    }

    @Override
    public boolean isAvailable(Context context) {
        return true;
    }

    @Override
    public Drawable getPopupBackground() {
        return AppCompatResources.getDrawable(AppContext.getInstance().getApplication(), R.drawable.popup_bg_night);
    }

    @Override
    public Drawable getActivityBackground() {
        return new ColorDrawable(0xFF222222);
    }

    /**
     * Returns the stored themeColor field as it is.
     */
    @Override
    public int getThemeColor() {
        return this.themeColor;
    }

    @Override
    public boolean isDark() {
        return true;
    }

    @Override
    public boolean isImageTheme() {
        return false;
    }

    /**
     * Equality looks only at picturePath, so two dark themes with different colours are equal when
     * their paths match or are both null; an object that is not a DarkTheme is never equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DarkTheme)) {
            return false;
        }
        DarkTheme darkTheme = (DarkTheme) obj;
        return MusicUtil.isEqual(this.picturePath, darkTheme.picturePath);
    }

    /**
     * Built from picturePath alone, matching equals; a null path hashes to 0.
     */
    @Override
    public int hashCode() {
        String str = this.picturePath;
        int hash = 0;
        if (str != null) {
            hash = str.hashCode();
        }
        return hash;
    }

    /**
     * Printed by ColorThemeFactory's debug log when a saved theme is restored.
     */
    @Override
    public String toString() {
        return "DarkTheme{mThemeColor=" + this.themeColor + ", mThumbPath='" + this.thumbPath + "', mThumbRes=" + this.thumbRes + ", mPicturePath='" + this.picturePath + "', mPictureFrom=" + this.pictureFrom + '}';
    }
}
