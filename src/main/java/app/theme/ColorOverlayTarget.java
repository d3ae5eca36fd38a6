/*
 * Glide bitmap target for an ImageView that shows a flat, optionally rounded overlay behind the
 * image until a bitmap is delivered.
 */
package app.theme;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import util.DensityUtil;
import util.ViewUtil;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import theme.ThemeManager;

/**
 * Keeps a flat overlay as the view background while loading and after a failure, and clears it
 * once a bitmap arrives.
 */
public class ColorOverlayTarget extends BitmapImageViewTarget {
    private GradientDrawable overlayDrawable;

    public ColorOverlayTarget(ImageView imageView, boolean applyRadius, boolean whiteOverlay) {
        super(imageView);
        this.overlayDrawable = new GradientDrawable();

        // The white option uses alpha 0x0f over white; otherwise the current theme's placeholder
        // colour is read once here, so later theme changes do not reach this target.
        this.overlayDrawable.setColor(whiteOverlay ? 0x0fffffff : ThemeManager.getInstance().getCurrentTheme().getPlaceholderColor());
        if (applyRadius) {
            // Corners of 4dp, converted to pixels for the view's display density.
            this.overlayDrawable.setCornerRadius(DensityUtil.dp2px(imageView.getContext(), 4.0f));
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        ViewUtil.setBackground(view, overlayDrawable);
    }

    @Override
    public void onLoadStarted(Drawable placeholderDrawable) {
        super.onLoadStarted(placeholderDrawable);
        ViewUtil.setBackground(view, overlayDrawable);
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        super.onResourceReady(bitmap, transition);
        // Removes the overlay so only the loaded bitmap is drawn.
        ViewUtil.setBackground(view, null);
    }
}
