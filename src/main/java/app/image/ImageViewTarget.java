package app.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Both a loaded and an error drawable go straight into the view; clearing and loading leave the
 * view unchanged.
 */
public class ImageViewTarget extends CustomViewTarget<ImageView, Drawable> {
    public ImageViewTarget(ImageView imageView) {
        super(imageView);
    }

    @Override
    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
        view.setImageDrawable(drawable);
    }

    @Override
    public void onLoadFailed(Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    @Override
    protected void onResourceCleared(Drawable drawable) {}

    @Override
    protected void onResourceLoading(Drawable drawable) {}
}
