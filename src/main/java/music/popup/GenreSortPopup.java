/*
 * Builds a checkable sort menu from two parallel arrays, one saved style string per title, and
 * adds a reverse toggle at the end. Subclasses pass their own arrays and override the four get/set
 * methods, so createItems and onItemClick run unchanged for every list. A click saves through
 * those methods, then posts LibraryChangedEvent through MusicPlayer so the registered screens
 * reload.
 */
package music.popup;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.music.helper.MusicPreferences;
import audio.player.music.equalizer.musicplayer.R;
import event.LibraryChangedEvent;
import player.MusicPlayer;
import popupbase.MenuItem;
import popupbase.MenuPopup;
import com.prisario.music.entity.MusicSet;

/**
 * Sort order of the genres list, with the current choice checked. A choice is saved and the
 * list reloads. The artists, albums and folders popups are the same with their own styles and
 * settings.
 */
public class GenreSortPopup extends MenuPopup<BaseActivity> {

    /**
     * styles[i] is the value saved for the entry titled titles[i]. Both arrays need the same
     * length, and index 0 is the fallback choice.
     */
    private final String[] styles;
    private final int[] titles;

    public GenreSortPopup(BaseActivity activity) {
        this(activity, new String[]{"name", "count", "date"},
                new int[]{R.string.sort_name, R.string.sort_count, R.string.sort_date});
    }

    protected GenreSortPopup(BaseActivity activity, String[] styles, int[] titles) {
        super(activity, false);
        this.styles = styles;
        this.titles = titles;
        // Called only after both arrays are assigned.
        init();
    }

    protected String getStyle() {
        return MusicPreferences.getInstance().getSortStyle(MusicSet.GENRE);
    }

    protected void setStyle(String style) {
        MusicPreferences.getInstance().setSortStyle(MusicSet.GENRE, style);
    }

    protected boolean isReverse() {
        return MusicPreferences.getInstance().isSortReverse(MusicSet.GENRE);
    }

    protected void setReverse(boolean reverse) {
        MusicPreferences.getInstance().setSortReverse(MusicSet.GENRE, reverse);
    }

    @Override
    protected List<MenuItem> createItems() {
        String current = getStyle();
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < styles.length; i++) {
            // A style this list does not offer sorts by name, the first entry.
            boolean checked = styles[i].equals(current) || (i == 0 && !contains(current));
            // Example: with a saved style of "album" in the genre list, no entry matches, so only
            // "name" at index 0 is checked.
            items.add(MenuItem.of(titles[i]).withChecked(checked));
        }
        items.add(MenuItem.of(R.string.sort_reverse).withChecked(isReverse()));
        return items;
    }

    /**
     * Linear scan. A null style never equals an entry, so a missing setting also leads to the
     * first entry being checked.
     */
    private boolean contains(String style) {
        for (String s : styles) {
            if (s.equals(style)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onItemClick(MenuItem menuItem) {
        dismissMenu();
        if (menuItem.getTitleRes() == R.string.sort_reverse) {
            // The reverse flag flips on top of whatever style is chosen; it never changes the
            // style itself.
            setReverse(!isReverse());
        } else {
            // Titles are distinct within each list, so at most one style is saved per click.
            for (int i = 0; i < styles.length; i++) {
                if (titles[i] == menuItem.getTitleRes()) {
                    setStyle(styles[i]);
                }
            }
        }
        // Posted after every click, including one on the entry that is already checked.
        MusicPlayer.getInstance().post(new LibraryChangedEvent());
    }
}
