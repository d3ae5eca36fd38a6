/*
 * Overflow menu for a list of music sets of one kind, given by listType. It offers selecting the
 * sets for editing, the equalizer, and, for the kinds that support them, a view-as sub-popup and a
 * sort sub-popup. The sort entry opens the sort popup that matches listType.
 */
package music.popup;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import popupbase.MenuItem;
import popupbase.MenuPopup;

public class MusicSetsMorePopup extends MenuPopup<BaseActivity> {
    private List<MusicSet> musicSets;
    private int listType;

    public MusicSetsMorePopup(BaseActivity activity, int listType, List<MusicSet> musicSets) {
        super(activity, false);
        this.listType = listType;
        this.musicSets = musicSets;
        init();
    }

    @Override
    protected void onItemClick(MenuItem menuItem) {
        // The menu closes before the chosen action runs.
        dismissMenu();
        switch (menuItem.getTitleRes()) {
            case R.string.select:
                ActivityMusicSetEdit.open(activity, listType, musicSets, null);
                break;
            case R.string.view_as:
                // Sub-popups open at the same anchor view as this menu.
                new ViewAsPopup(activity, listType).show(anchorView);
                break;
            case R.string.sort_by:
                // Only album, artist, folder and genre list types have a sort popup; any other
                // type makes this entry do nothing beyond closing the menu.
                switch (listType) {
                    case MusicSet.ALBUM:
                        new AlbumSortPopup(activity).show(anchorView);
                        break;
                    case MusicSet.ARTIST:
                        new ArtistSortPopup(activity).show(anchorView);
                        break;
                    case MusicSet.FOLDER:
                        new FolderSortPopup(activity).show(anchorView);
                        break;
                    case MusicSet.GENRE:
                        new GenreSortPopup(activity).show(anchorView);
                        break;
                }
                break;
            case R.string.equalizer:
                AndroidUtil.start(activity, ActivityEqualizer.class);
                break;
        }
    }

    @Override
    protected List<MenuItem> createItems() {
        List<MenuItem> itemList = new ArrayList<>();
        itemList.add(MenuItem.of(R.string.select));
        // View-as covers album, artist and genre lists but not folders, while sort below also
        // covers folders; these conditions must match the cases in onItemClick.
        if (listType == MusicSet.ALBUM || listType == MusicSet.ARTIST || listType == MusicSet.GENRE) {
            itemList.add(MenuItem.ofSubmenu(R.string.view_as));
        }
        if (listType == MusicSet.ALBUM || listType == MusicSet.ARTIST || listType == MusicSet.FOLDER || listType == MusicSet.GENRE) {
            itemList.add(MenuItem.ofSubmenu(R.string.sort_by));
        }
        itemList.add(MenuItem.of(R.string.equalizer));
        return itemList;
    }
}
