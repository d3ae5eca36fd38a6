/*
 * Presents a plain-color theme derived from a picture theme. The theme color, the thumbnail and
 * equality come from the wrapped PictureColorTheme, while the background and preview are solid
 * color drawables. isDarkTheme returns true unconditionally, so every color getter here returns
 * the first branch of its conditional. Only the wrapped theme is parcelled.
 */
package com.prisario.music.model.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

public class PureColorTheme implements ColorTheme {

    private PictureColorTheme pictureTheme;

    protected PureColorTheme(Parcel in) {
        // Passes PictureColorTheme's class loader so the nested parcelable written by
        // writeToParcel can be recreated.
        pictureTheme=in.readParcelable(PictureColorTheme.class.getClassLoader());
    }

    public PureColorTheme(PictureColorTheme pictureTheme) {
        this.pictureTheme = pictureTheme;
    }

    @Override
    public int getTextColor() {
        return isDarkTheme()?0x33000000:0x33FFFFFF;
    }

    @Override
    public int getSubtextColor() {
        return isDarkTheme()?0xFFFAFAFA:0x33000000;
    }

    @Override
    public int getIconColor() {
        return isDarkTheme()?0xDE000000:0xFFFFFFFF;
    }

    @Override
    public int getIconColorAlt() {
        return isDarkTheme()?0xDE000000:0xFFFFFFFF;
    }

    @Override
    public int getTintColor() {
        return isDarkTheme()?0xDE000000:0xFFFFFFFF;
    }

    @Override
    public int getBackgroundColor() {
        return isDarkTheme()?0x61000000:0x8AFFFFFF;
    }

    @Override
    public int getOverlayColor() {
        return 0;
    }

    @Override
    public int getDividerColor() {
        return isDarkTheme() ? 0x0d000000 : 0x0dffffff;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return new ColorDrawable(0xFFFFFFFF);
    }

    @Override
    public Drawable getPreviewDrawable() {
        return new ColorDrawable(0xFFFFFFFF);
    }

    @Override
    public void loadThumbnail(ImageView imageView) {

        pictureTheme.loadThumbnail(imageView);
    }

    @Override
    public int getAccentColor() {
        return isDarkTheme() ? 0x33000000 : 0x33FFFFFF;
    }

    @Override
    public int getType() {
        // Type 0 keeps it apart from the picture types 1 to 3 that PictureColorTheme.getType
        // returns.
        return 0;
    }

    @Override
    public boolean isDarkTheme() {
        return true;
    }

    @Override
    public int getThemeColor() {
        return pictureTheme.getThemeColor();
    }

    @Override
    public PictureColorTheme getPictureTheme() {
        return pictureTheme;
    }

    @Override
    public boolean loadBitmaps(Context context) {
        // Nothing to load: the backgrounds are solid colors and the thumbnail goes through the
        // picture theme.
        return true;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(pictureTheme,flags);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Accepts any ColorTheme, not just this class, and compares picture themes by path; a
        // PictureColorTheme returns itself from getPictureTheme, so this equals one with the same
        // path.
        if (!(obj instanceof ColorTheme)) {
            return false;
        }

        ColorTheme other = (ColorTheme) obj;

        return getPictureTheme().equals(other.getPictureTheme());
    }

    public static final Creator<PureColorTheme> CREATOR = new Creator<PureColorTheme>() {
        @Override
        public PureColorTheme createFromParcel(Parcel in) {
            return new PureColorTheme(in);
        }

        @Override
        public PureColorTheme[] newArray(int size) {
            return new PureColorTheme[size];
        }
    };
}
