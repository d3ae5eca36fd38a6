/*
 * Adds toolbar actions for a music set on song-list screens and runs them. prepareMenu decides
 * which items to add from the set's id, and handleMenuItem later recognizes those items by
 * matching their title resources, along with the layout's sort item. handleMenuItem finds the
 * hosting BaseActivity from the menu's context. It then opens the sort popup or the rename or
 * artwork dialog, or loads the set's songs on a background thread and hands them to the player on
 * the main thread.
 */
package lib.modules.music.logic.menu;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import java.util.List;

import app.dialog.ArtworkDialog;
import app.dialog.PlaylistDialog;
import audio.player.music.equalizer.musicplayer.R;
import data.AsyncRunner;
import data.MusicLibrary;
import music.popup.MusicSetSortPopup;
import player.MusicPlayer;
import util.TaskExecutor;
import util.ToastUtil;

/**
 * The set actions of a song-list screen's toolbar menu: prepareMenu adds play next, add to queue,
 * rename and artwork where the set allows them; handleMenuItem runs them and the menu's sort item.
 * An added item's id is its title resource.
 */
public final class MusicSetMenuHelper {

    private MusicSetMenuHelper() {
    }

    public static void prepareMenu(Menu menu, MusicSet set) {
        int id = set.getId();
        // The all-songs set gets no play-next or add-to-queue items; every other set gets both.
        if (id != MusicSet.ALL_SONGS) {
            add(menu, R.string.play_next);
            add(menu, R.string.add_to_queue);
        }
        // Rename is offered for album, artist and genre sets, and for any id above FAVORITE.
        if (id == MusicSet.ALBUM || id == MusicSet.ARTIST || id == MusicSet.GENRE || id > MusicSet.FAVORITE) {
            add(menu, R.string.rename);
        }
        // Artwork can be managed for album, artist, genre and folder sets.
        if (id == MusicSet.ALBUM || id == MusicSet.ARTIST || id == MusicSet.GENRE || id == MusicSet.FOLDER) {
            add(menu, R.string.dlg_manage_artwork);
        }
    }

    private static void add(Menu menu, int titleRes) {
        // Skips an item that is already present, so preparing the same menu again adds no
        // duplicates.
        if (menu.findItem(titleRes) == null) {
            menu.add(Menu.NONE, titleRes, Menu.NONE, titleRes);
        }
    }

    public static void handleMenuItem(Menu menu, int itemId, final MusicSet set) {
        final BaseActivity activity = findActivity(menu);
        // Without a BaseActivity no dialog or popup can be shown, so the item is ignored.
        if (activity == null) {
            return;
        }
        if (itemId == R.id.menu_sort) {
            View anchor = activity.findViewById(R.id.menu_sort);
            // Falls back to the toolbar as the anchor when the sort item has no view of its own,
            // for example when it sits in the overflow menu.
            new MusicSetSortPopup(activity, set).show(anchor != null ? anchor : activity.findViewById(R.id.toolbar));
        } else if (itemId == R.string.rename) {
            PlaylistDialog.newInstance(set, PlaylistDialog.MODE_RENAME).show(activity.getSupportFragmentManager(), null);
        } else if (itemId == R.string.dlg_manage_artwork) {
            ArtworkDialog.newInstance(ArtworkRequest.of(set)).show(activity.getSupportFragmentManager(), null);
        } else if (itemId == R.string.play_next || itemId == R.string.add_to_queue) {
            // Both queue actions share one path; this flag picks which player call runs.
            final boolean next = itemId == R.string.play_next;
            AsyncRunner.execute(() -> {
                // Songs are read on the AsyncRunner thread; only the player call is moved to the
                // main thread.
                final List<Music> musics = MusicLibrary.getInstance().getMusics(set);
                // An empty set shows a message and queues nothing.
                if (musics.isEmpty()) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                    return;
                }
                TaskExecutor.getInstance().runOnMain(() -> {
                    if (next) {
                        MusicPlayer.getInstance().playNext(musics);
                    } else {
                        MusicPlayer.getInstance().enqueue(musics);
                    }
                });
            });
        }
    }

    /**
     * The screen the menu belongs to, from the menu's context.
     */
    private static BaseActivity findActivity(Menu menu) {
        if (!(menu instanceof MenuBuilder)) {
            return null;
        }
        Context context = ((MenuBuilder) menu).getContext();
        // The menu's context may be a wrapper, such as a themed context around the activity. Base
        // contexts are unwrapped until a BaseActivity turns up or a context that is not a wrapper
        // ends the walk.
        while (context instanceof ContextWrapper) {
            if (context instanceof BaseActivity) {
                return (BaseActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
