package app.theme;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import util.DensityUtil;
import util.ViewUtil;

import theme.ThemeManager;

/**
 * Keeps a flat overlay as the view background in d and h, and clears it in b once a bitmap
 * arrives.
 */
public class ColorOverlayTarget extends n2.b_2 {
    private GradientDrawable overlayDrawable;

    public ColorOverlayTarget(ImageView imageView, boolean applyRadius, boolean whiteOverlay) {
        super(imageView);
        this.overlayDrawable = new GradientDrawable();

        // 0x0fffffff is white at alpha 0x0f, about 6% opacity; otherwise the theme's placeholder
        // colour is used. Corners round to 4dp only when applyRadius is set.
        this.overlayDrawable.setColor(whiteOverlay ? 0x0fffffff : ThemeManager.getInstance().getTheme().getPlaceholderColor());
        if (applyRadius) {
            this.overlayDrawable.setCornerRadius(DensityUtil.dp2px(imageView.getContext(), 4.0f));
        }
    }

    @Override
    public void d(Drawable placeholderDrawable) {
        super.d(placeholderDrawable);
        ViewUtil.setBackground(c, overlayDrawable);
    }

    @Override
    public void h(Drawable errorDrawable) {
        super.h(errorDrawable);
        ViewUtil.setBackground(c, overlayDrawable);
    }

    @Override
    public void b(Bitmap bitmap, o2.b_2<? super Bitmap> transition) {
        super.b(bitmap, transition);
        ViewUtil.setBackground(c, null);
    }
}
