/*
 * Pins a launcher shortcut for a song set in two steps: the Activity overload hands the set and a
 * launcher-sized pixel size to ImageLoader, and the Context overload builds the intent, label and
 * icon and asks ShortcutManagerCompat to pin them. Nothing is stored between calls.
 */
package app.music.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.prisario.music.entity.MusicSet;

import app.image.ImageLoader;
import app.image.MusicSetBitmapTarget;
import util.AppDebug;
import util.DensityUtil;

/**
 * Pins a home-screen shortcut that opens a song set. The shortcut starts the app's launcher
 * activity with {@link #ACTION_OPEN_MUSIC_SET} and the set as JSON in {@link #EXTRA_MUSIC_SET}
 * (MusicSetHelper.toJson / parseMusicSet).
 */
public final class ShortcutUtil {

    public static final String ACTION_OPEN_MUSIC_SET = "audio.player.music.equalizer.musicplayer.action.OPEN_MUSIC_SET";
    public static final String EXTRA_MUSIC_SET = "music_set";

    /** Launcher icon size in dp. */
    private static final int ICON_SIZE_DP = 48;

    private ShortcutUtil() {
    }

    /**
     * Loads the set's artwork, then pins the shortcut (with a plain icon when there is none).
     */
    public static void createShortcut(Activity activity, MusicSet musicSet) {
        int size = DensityUtil.dp2px(activity, ICON_SIZE_DP);
        ImageLoader.loadSetBitmap(activity, new MusicSetBitmapTarget(musicSet), musicSet, size);
    }

    /**
     * Asks the launcher to pin a shortcut for the set, with {@code bitmap} (may be null) as icon.
     */
    public static void createShortcut(Context context, MusicSet musicSet, Bitmap bitmap) {
        // Returns without doing anything when an argument is null or the launcher cannot pin
        // shortcuts.
        if (context == null || musicSet == null || !ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Copies the launch intent so the package manager's instance is not changed; with no
        // launcher activity an empty intent is used, and setPackage keeps either one inside this
        // app.
        Intent intent = launch != null ? new Intent(launch) : new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(ACTION_OPEN_MUSIC_SET);
        intent.putExtra(EXTRA_MUSIC_SET, MusicSetHelper.toJson(musicSet));
        // NEW_TASK is needed because the launcher starts the intent from outside this app's tasks;
        // CLEAR_TOP closes activities above a running instance of the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        String label = MusicSetHelper.getDisplayPath(musicSet);
        if (label == null || label.isEmpty()) {
            // The short label may not be empty, so the set id is used as text instead, e.g. 7
            // becomes "7".
            label = String.valueOf(musicSet.getId());
        }
        // The shortcut id comes from getId, e.g. 7 gives music_set_7.
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "music_set_" + musicSet.getId())
                .setShortLabel(label)
                .setIcon(createIcon(context, bitmap))
                .setIntent(intent)
                .build();
        try {
            // A null callback means nothing is notified after pinning; failures are logged, not
            // thrown.
            ShortcutManagerCompat.requestPinShortcut(context, info, null);
        } catch (Exception e) {
            AppDebug.logError("ShortcutUtil", e);
        }
    }

    private static IconCompat createIcon(Context context, Bitmap bitmap) {
        // A recycled bitmap can no longer be drawn, so it is treated like a missing one.
        if (bitmap != null && !bitmap.isRecycled()) {
            return IconCompat.createWithBitmap(bitmap);
        }
        // The next choice is the app's own icon; 0 means the manifest sets none.
        int iconRes = context.getApplicationInfo().icon;
        if (iconRes != 0) {
            return IconCompat.createWithResource(context, iconRes);
        }
        int size = DensityUtil.dp2px(context, ICON_SIZE_DP);
        // The last choice is a dark grey square at launcher-icon size.
        Bitmap plain = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.DKGRAY);
        return IconCompat.createWithBitmap(plain);
    }
}
