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

/**
 * Sort order of the genres list, with the current choice checked. A choice is saved and the
 * list reloads.
 */
public class SortPopupType8 extends MenuPopup<BaseActivity> {

    private static final String[] STYLES = {"name", "count", "date"};
    private static final int[] TITLES = {R.string.sort_name, R.string.sort_count, R.string.sort_date};

    public SortPopupType8(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected List<MenuItem> createItems() {
        MusicPreferences preferences = MusicPreferences.getInstance();
        String current = preferences.getSortStyle(-8);
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < STYLES.length; i++) {
            // A style this list does not offer sorts by name, the first entry.
            boolean checked = STYLES[i].equals(current) || (i == 0 && !contains(current));
            items.add(MenuItem.of(TITLES[i]).withChecked(checked));
        }
        items.add(MenuItem.of(R.string.sort_reverse).withChecked(preferences.isSortReverse(-8)));
        return items;
    }

    private static boolean contains(String style) {
        for (String s : STYLES) {
            if (s.equals(style)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onItemClick(MenuItem menuItem) {
        dismissMenu();
        MusicPreferences preferences = MusicPreferences.getInstance();
        if (menuItem.getTitleRes() == R.string.sort_reverse) {
            preferences.setSortReverse(-8, !preferences.isSortReverse(-8));
        } else {
            for (int i = 0; i < STYLES.length; i++) {
                if (TITLES[i] == menuItem.getTitleRes()) {
                    preferences.setSortStyle(-8, STYLES[i]);
                }
            }
        }
        MusicPlayer.getInstance().post(new LibraryChangedEvent());
    }
}
