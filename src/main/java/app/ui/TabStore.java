/*
 * Reads and writes the library's tab list as one preference string, and turns tab types into
 * titles and fragments. getTabItems() parses the string and appends any type it lacks as shown,
 * and getTabs() keeps only the shown ones. A tab manager writes an edited list back with
 * setTabItems(). A tab's type indexes both TITLES and the switch in createFragment(), so types run
 * 0 to 6, and the constants, TITLES and the switch must change together.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import audio.player.music.equalizer.musicplayer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.fragment.MusicListFragment;
import app.fragment.MusicSetListFragment;
import app.fragment.PlaylistFragment;
import app.fragment.SuggestedFragment;
import app.music.helper.MusicPreferences;
import app.music.helper.MusicSetHelper;
import util.AppContext;
import com.prisario.music.entity.MusicSet;

/**
 * The library's tabs: their order and which are shown, saved in MusicPreferences as
 * "type:selected" pairs, e.g. "0:1,1:1,2:0". A tab's id is its type; type 0 (suggested) has no
 * "more" menu.
 */
public final class TabStore {

    public static final int TAB_SUGGESTED = 0;
    public static final int TAB_SONGS = 1;
    public static final int TAB_PLAYLISTS = 2;
    public static final int TAB_ARTISTS = 3;
    public static final int TAB_ALBUMS = 4;
    public static final int TAB_FOLDERS = 5;
    public static final int TAB_GENRES = 6;

    /**
     * Indexed by tab type, so its order must follow the TAB_ constants. Its length also sets how
     * many types getTabItems() fills in.
     */
    private static final int[] TITLES = {R.string.suggested, R.string.songs, R.string.playlists,
            R.string.artists, R.string.albums, R.string.folders, R.string.genres};

    /**
     * One tab as the tab manager edits it; id is always set to the type.
     */
    public static final class TabItem {
        public int id;
        public int type;
        public boolean selected;

        TabItem(int type, boolean selected) {
            this.id = type;
            this.type = type;
            this.selected = selected;
        }

        /**
         * Leaves id out and compares type and shown state, so two lists compare equal only when
         * they hold the same tabs, shown alike, in the same order.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof TabItem)) {
                return false;
            }
            TabItem other = (TabItem) o;
            return type == other.type && selected == other.selected;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, selected);
        }
    }

    private TabStore() {
    }

    /**
     * Every tab in its saved order, shown or not, as new objects each call: the tab manager edits
     * them in place and compares them with a fresh list to see whether anything changed.
     */
    public static List<TabItem> getTabItems() {
        List<TabItem> items = new ArrayList<>();
        String saved = MusicPreferences.getInstance().getTab();
        if (saved != null) {
            // For "1:1,0:0" this adds songs as shown and suggested as hidden, then the loop below
            // appends types 2 to 6 as shown.
            for (String pair : saved.split(",")) {
                String[] parts = pair.split(":");
                // Any second field other than "1" counts as hidden.
                items.add(new TabItem(Integer.parseInt(parts[0]), "1".equals(parts[1])));
            }
        }
        // Tabs missing from the saved list (or all of them, before anything is saved) are shown.
        for (int type = 0; type < TITLES.length; type++) {
            if (indexOfType(items, type) < 0) {
                items.add(new TabItem(type, true));
            }
        }
        return items;
    }

    public static void setTabItems(List<TabItem> items) {
        StringBuilder sb = new StringBuilder();
        for (TabItem item : items) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            // Writes in list order, so the saved order is the order the user arranged.
            sb.append(item.type).append(':').append(item.selected ? 1 : 0);
        }
        MusicPreferences.getInstance().setTab(sb.toString());
    }

    /** The shown tabs, in order. */
    public static List<TabItem> getTabs() {
        List<TabItem> tabs = new ArrayList<>();
        for (TabItem item : getTabItems()) {
            if (item.selected) {
                tabs.add(item);
            }
        }
        return tabs;
    }

    public static int getCount(List<TabItem> tabs) {
        return tabs == null ? 0 : tabs.size();
    }

    public static int getTabType(List<TabItem> tabs, int position) {
        // position must be a valid index into tabs.
        return tabs.get(position).type;
    }

    /** The position of the tab last shown, or 0 when it is hidden now. */
    public static int getDefaultIndex(List<TabItem> tabs) {
        // indexOfType gives -1 when the stored tab is hidden or missing, and max turns that into
        // the first position.
        return Math.max(0, indexOfType(tabs, MusicPreferences.getInstance().getTabId()));
    }

    public static String getTitle(Context context, int type, boolean fullTitle) {
        // type must be 0 to 6, the range TITLES covers.
        return context.getString(TITLES[type]);
    }

    public static CharSequence getTabTitle(Context context, int type, boolean fullTitle) {
        return getTitle(context, type, fullTitle);
    }

    /** The title of the tab the library last showed. */
    public static String getCurrentTabName() {
        // The stored tab id is used directly as a type to index TITLES.
        return getTitle(AppContext.getInstance().getContext(), MusicPreferences.getInstance().getTabId(), true);
    }

    public static Fragment createFragment(Activity activity, int type) {
        switch (type) {
            case TAB_SUGGESTED:
                return SuggestedFragment.newInstance();
            case TAB_SONGS:
                return MusicListFragment.newInstance(MusicSetHelper.createSongsSet(activity));
            case TAB_PLAYLISTS:
                return PlaylistFragment.newInstance();
            case TAB_ARTISTS:
                return MusicSetListFragment.newInstance(MusicSet.ARTIST);
            case TAB_ALBUMS:
                return MusicSetListFragment.newInstance(MusicSet.ALBUM);
            case TAB_FOLDERS:
                return MusicSetListFragment.newInstance(MusicSet.FOLDER);
            // Every type not matched above, TAB_GENRES included, gets the genre list.
            default:
                return MusicSetListFragment.newInstance(MusicSet.GENRE);
        }
    }

    /**
     * Linear scan that returns the first position whose type matches, or -1.
     */
    private static int indexOfType(List<TabItem> tabs, int type) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).type == type) {
                return i;
            }
        }
        return -1;
    }
}
