/*
 * Shows two checkable entries, list and grid, for the list type given at construction. The stored
 * view mode decides which one is checked, and a click that changes it saves it and posts a
 * ViewTypeEvent carrying the list type and the new mode.
 */
package music.popup;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.music.helper.MusicPreferences;
import audio.player.music.equalizer.musicplayer.R;
import event.ViewTypeEvent;
import player.MusicPlayer;
import popupbase.MenuItem;
import popupbase.MenuPopup;

/**
 * Shows a list of sets (albums, artists or genres) as a list or as a grid. The choice is kept
 * per list type and the list switches through ViewTypeEvent.
 */
public class ViewAsPopup extends MenuPopup<BaseActivity> {

    /**
     * Stored values for the view mode; when the menu is built, anything but VIEW_GRID is treated
     * as list.
     */
    private static final int VIEW_LIST = 0;
    private static final int VIEW_GRID = 1;

    private int listType;

    public ViewAsPopup(BaseActivity activity, int listType) {
        super(activity, false);
        this.listType = listType;
        init();
    }

    @Override
    protected List<MenuItem> createItems() {
        int viewAs = MusicPreferences.getInstance().getViewAs(listType);
        List<MenuItem> items = new ArrayList<>();
        items.add(MenuItem.of(R.string.view_as_list).withChecked(viewAs != VIEW_GRID));
        items.add(MenuItem.of(R.string.view_as_grid).withChecked(viewAs == VIEW_GRID));
        return items;
    }

    @Override
    protected void onItemClick(MenuItem menuItem) {
        dismissMenu();
        int viewAs = menuItem.getTitleRes() == R.string.view_as_grid ? VIEW_GRID : VIEW_LIST;
        // Choosing the current mode again only closes the menu: nothing is saved or posted.
        if (viewAs != MusicPreferences.getInstance().getViewAs(listType)) {
            MusicPreferences.getInstance().setViewAs(listType, viewAs);
            MusicPlayer.getInstance().post(new ViewTypeEvent(listType, viewAs));
        }
    }
}
