/*
 * Offers two one-off orderings. The chosen one is computed on the AsyncRunner thread by sorting
 * the library's playlist sets, numbering them from 1 as their stored sort order and saving that.
 * MusicPlayer.refreshMusicSets then tells the screens to reload.
 */
package music.popup;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import audio.player.music.equalizer.musicplayer.R;
import data.AsyncRunner;
import data.MusicLibrary;
import player.MusicPlayer;
import popupbase.MenuItem;
import popupbase.MenuPopup;

/**
 * Puts the user's playlists in order once: by name or by song count. The new order is stored as
 * the playlists' own order, which dragging changes afterwards.
 */
public class PlaylistSortPopup extends MenuPopup<BaseActivity> {

    public PlaylistSortPopup(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected List<MenuItem> createItems() {
        List<MenuItem> items = new ArrayList<>();
        items.add(MenuItem.of(R.string.sort_name));
        items.add(MenuItem.of(R.string.sort_count));
        return items;
    }

    @Override
    protected void onItemClick(MenuItem menuItem) {
        dismissMenu();
        // Any click other than the name entry sorts by song count.
        final boolean byName = menuItem.getTitleRes() == R.string.sort_name;
        AsyncRunner.execute(() -> {
            MusicLibrary library = MusicLibrary.getInstance();
            List<MusicSet> playlists = library.getMusicSets(false);
            final Collator collator = Collator.getInstance();
            Collections.sort(playlists, new Comparator<MusicSet>() {
                @Override
                public int compare(MusicSet a, MusicSet b) {
                    // By count the order is descending: with a holding 12 songs and b holding 5, 5
                    // - 12 = -7 puts a first. Equal counts, and every pair when sorting by name,
                    // fall back to the locale collator on the names; String.valueOf turns a null
                    // name into the text "null".
                    int order = byName ? 0 : b.getMusicCount() - a.getMusicCount();
                    return order != 0 ? order : collator.compare(String.valueOf(a.getName()), String.valueOf(b.getName()));
                }
            });
            for (int i = 0; i < playlists.size(); i++) {
                // Positions start at 1, so the first playlist gets sort 1.
                playlists.get(i).setSort(i + 1);
            }
            library.updatePlaylistSort(playlists);
            MusicPlayer.getInstance().refreshMusicSets();
        });
    }
}
