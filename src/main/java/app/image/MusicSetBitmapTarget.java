package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.music.entity.MusicSet;

import app.music.helper.ShortcutUtil;
import util.AppContext;

/**
 * Hands the loaded bitmap for one set to ShortcutUtil.createShortcut, at most once per target
 * instance.
 */
public class MusicSetBitmapTarget extends CustomTarget<Bitmap> {
    private boolean loaded;
    private final MusicSet musicSet;

    public MusicSetBitmapTarget(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        // onLoadFailed and onLoadCleared also route here with a null bitmap, so a failed or
        // cleared load still creates the shortcut. Only the first call of the three has effect.
        if (loaded) {
            return;
        }
        loaded = true;
        ShortcutUtil.createShortcut(AppContext.getInstance().getContext(), musicSet, bitmap);
    }

    @Override
    public void onLoadFailed(Drawable drawable) {
        onResourceReady(null, null);
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
        onResourceReady(null, null);
    }
}
