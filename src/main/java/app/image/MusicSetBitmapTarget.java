package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.prisario.music.entity.MusicSet;

import app.music.helper.ShortcutUtil;
import util.AppContext;

/**
 * Hands the loaded bitmap for one set to ShortcutUtil.createShortcut, at most once per target
 * instance.
 */
public class MusicSetBitmapTarget extends n2.c_2<Bitmap> {
    private boolean loaded;
    private final MusicSet musicSet;

    public MusicSetBitmapTarget(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    @Override
    public void b(Bitmap bitmap, o2.b_2<? super Bitmap> transition) {
        // d and j also route here with a null bitmap, so a failed or cleared load still creates
        // the shortcut. Only the first call of the three has effect.
        if (loaded) {
            return;
        }
        loaded = true;
        ShortcutUtil.createShortcut(AppContext.getInstance().getContext(), musicSet, bitmap);
    }

    @Override
    public void d(Drawable drawable) {
        b(null, null);
    }

    @Override
    public void j(Drawable drawable) {
        b(null, null);
    }
}
