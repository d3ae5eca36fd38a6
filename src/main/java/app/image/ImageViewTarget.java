package app.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Both b and d put the given drawable straight into the view; l and m leave the view unchanged.
 */
public class ImageViewTarget extends n2.d_2<ImageView, Drawable> {
    public ImageViewTarget(ImageView imageView) {
        super(imageView);
    }

    @Override
    public void b(Drawable drawable, o2.b_2<? super Drawable> transition) {
        d.setImageDrawable(drawable);
    }

    @Override
    public void d(Drawable drawable) {
        d.setImageDrawable(drawable);
    }

    @Override
    protected void l(Drawable drawable) {}

    @Override
    protected void m(Drawable drawable) {}
}
