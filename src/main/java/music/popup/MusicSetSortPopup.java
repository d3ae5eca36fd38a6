/*
 * Builds a sort menu whose entries depend on the set: getStyles decides which styles the set
 * offers and getTitleRes maps each to its title, so a click is mapped back by comparing titles.
 * Style and reverse flag are saved per set id in MusicPreferences. MusicPlayer.refreshMusicList
 * then reloads the library in the background and notifies the screens.
 */
package music.popup;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.music.helper.MusicPreferences;
import audio.player.music.equalizer.musicplayer.R;
import player.MusicPlayer;
import popupbase.MenuItem;
import popupbase.MenuPopup;

/**
 * Sort order of the songs of a set, kept per set id, with the current choice checked. A choice
 * is saved and the song lists reload.
 */
public class MusicSetSortPopup extends MenuPopup<BaseActivity> {

    /**
     * Set once in the constructor; its id selects both the offered styles and the preference
     * entries.
     */
    private MusicSet musicSet;

    public MusicSetSortPopup(BaseActivity activity, MusicSet musicSet) {
        super(activity, false);
        this.musicSet = musicSet;
        init();
    }

    /**
     * The styles offered for this set: an album adds track order, top rated its rating time, and
     * the user's lists their own order.
     */
    private List<String> getStyles() {
        // The order here is the menu order: "custom" first when offered, and "date" and "duration"
        // always last.
        List<String> styles = new ArrayList<>();
        if (musicSet.getId() >= MusicSet.FAVORITE) {
            styles.add("custom");
        }
        styles.add("title");
        styles.add("artist");
        styles.add("album");
        if (musicSet.getId() == MusicSet.ALBUM) {
            styles.add("track");
        }
        if (musicSet.getId() == MusicSet.TOP_RATED) {
            styles.add("rate_time");
        }
        styles.add("date");
        styles.add("duration");
        return styles;
    }

    /**
     * "title" and any style this switch does not know share sort_title, so a click on that entry
     * saves "title".
     */
    private static int getTitleRes(String style) {
        switch (style) {
            case "custom":
                return R.string.sort_custom;
            case "artist":
                return R.string.sort_artist;
            case "album":
                return R.string.sort_album;
            case "track":
                return R.string.sort_track;
            case "rate_time":
                return R.string.sort_rate_time;
            case "date":
                return R.string.sort_date;
            case "duration":
                return R.string.sort_duration;
            default:
                return R.string.sort_title;
        }
    }

    @Override
    protected List<MenuItem> createItems() {
        // Whether a style was saved is checked by the raw key "pref_sort_style" followed by the
        // set id, which has to stay in step with the key setSortStyle uses.
        MusicPreferences preferences = MusicPreferences.getInstance();
        // The user's lists keep their own order until a style is chosen for them.
        String current = musicSet.getId() >= MusicSet.FAVORITE && !preferences.contains("pref_sort_style" + musicSet.getId())
                ? "custom" : preferences.getSortStyle(musicSet.getId());
        List<MenuItem> items = new ArrayList<>();
        for (String style : getStyles()) {
            // A saved style that this set does not offer leaves every entry unchecked.
            items.add(MenuItem.of(getTitleRes(style)).withChecked(style.equals(current)));
        }
        items.add(MenuItem.of(R.string.sort_reverse).withChecked(preferences.isSortReverse(musicSet.getId())));
        return items;
    }

    @Override
    protected void onItemClick(MenuItem menuItem) {
        dismissMenu();
        MusicPreferences preferences = MusicPreferences.getInstance();
        if (menuItem.getTitleRes() == R.string.sort_reverse) {
            // Flips the saved flag for this set only; other sets keep theirs.
            preferences.setSortReverse(musicSet.getId(), !preferences.isSortReverse(musicSet.getId()));
        } else {
            for (String style : getStyles()) {
                if (getTitleRes(style) == menuItem.getTitleRes()) {
                    preferences.setSortStyle(musicSet.getId(), style);
                }
            }
        }
        MusicPlayer.getInstance().refreshMusicList();
    }
}
