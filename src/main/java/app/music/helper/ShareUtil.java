/*
 * Builds ACTION_SEND or ACTION_SEND_MULTIPLE intents holding MediaStore audio URIs and shows them
 * through the system chooser, with a failure toast when no song is usable or the chooser cannot
 * start. share picks the single or multiple path, and both go through getMusicUri and
 * startChooser. The static activeActivity reference is the only shared state, written by setActive
 * and read by isActive; the rest are stateless helpers for menus, view heights and the navigation
 * bar.
 */
package app.music.helper;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import dialog.ListDialog;
import util.AppDebug;
import util.ToastUtil;

/**
 * Sharing songs with other apps, plus small helpers the music screens share.
 */
public final class ShareUtil {

    /** The drive-mode screen while it is started, else null. */
    private static WeakReference<Activity> activeActivity;

    private ShareUtil() {
    }

    /**
     * True when {@code value} is one of {@code values}.
     */
    public static boolean contains(int value, int... values) {
        // An empty values list, including a call with no extra arguments, returns false.
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    public static ListDialog.ListDialogBuilder createListDialogBuilder(Activity activity) {
        return DialogBuilders.createListBuilder(activity);
    }

    /**
     * Opens the system share sheet for one song's audio file.
     */
    public static void shareMusic(Activity activity, Music music) {
        // A null song or one with id 0 or below has no MediaStore row to point at, so a toast
        // replaces the share.
        if (music == null || music.getId() <= 0) {
            showErrorTip(activity);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, getMusicUri(music));
        // Grants the receiving app read access to the content URI it is handed.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(activity, intent);
    }

    /**
     * Opens the system share sheet for several songs' audio files.
     */
    public static void shareMusics(Activity activity, List<Music> musics) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (musics != null) {
            for (Music music : musics) {
                // Unusable songs are skipped quietly; the toast appears only when none is left.
                if (music != null && music.getId() > 0) {
                    uris.add(getMusicUri(music));
                }
            }
        }
        if (uris.isEmpty()) {
            showErrorTip(activity);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(activity, intent);
    }

    /**
     * Shares one song as a single item, several as a list.
     */
    public static void share(Activity activity, ArrayList<Music> musics) {
        // Exactly one song takes the single-item path; null, empty or longer lists go to
        // shareMusics, which toasts for null or empty.
        if (musics != null && musics.size() == 1) {
            shareMusic(activity, musics.get(0));
        } else {
            shareMusics(activity, musics);
        }
    }

    private static Uri getMusicUri(Music music) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId());
    }

    private static void startChooser(Activity activity, Intent intent) {
        // Any failure to start the chooser is logged and shown as the failure toast instead of
        // propagating.
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
        } catch (Exception e) {
            AppDebug.logError("ShareUtil", e);
            showErrorTip(activity);
        }
    }

    /**
     * The subtitle of the "clear" action for the sets that can be cleared (favourites, recently
     * played, most played); "" for every other set.
     */
    public static String getClearDesc(Activity activity, MusicSet musicSet) {
        // musicSet must not be null; its id alone chooses the text.
        switch (musicSet.getId()) {
            case MusicSet.FAVORITE:
                return activity.getString(R.string.clear_favorite);
            case MusicSet.RECENT_PLAY:
                return activity.getString(R.string.clear_recent_play);
            case MusicSet.MOST_PLAYED:
                return activity.getString(R.string.clear_most_play);
            default:
                return "";
        }
    }

    /**
     * Records whether the drive-mode screen is started (between onStart and onStop).
     */
    public static void setActive(Activity activity, boolean active) {
        if (active) {
            // A weak reference keeps this static field from holding a stopped activity in memory.
            activeActivity = new WeakReference<>(activity);
        } else if (activeActivity != null && activeActivity.get() == activity) {
            activeActivity = null;
        }
    }

    public static boolean isActive() {
        // Reads the field once so the null check and get use the same reference; a collected
        // activity also counts as inactive.
        WeakReference<Activity> ref = activeActivity;
        return ref != null && ref.get() != null;
    }

    public static void showErrorTip(Activity activity) {
        ToastUtil.show(activity, R.string.failed);
    }

    public static void setViewHeight(View view, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A view with no layout params gets new ones with matching-parent width and the
            // requested height.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, and the height is then
        // 0.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
