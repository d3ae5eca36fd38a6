/*
 * Folder flavour of the genre sort popup. The base class builds the checked menu and saves a click
 * through these overrides, which keep the folder sort style and reverse flag in their own
 * settings.
 */
package music.popup;

import com.prisario.music.activity.base.BaseActivity;

import app.music.helper.MusicPreferences;
import audio.player.music.equalizer.musicplayer.R;

/**
 * Sort order of the folders list.
 */
public class FolderSortPopup extends GenreSortPopup {

    public FolderSortPopup(BaseActivity activity) {
        // "name" comes first and so stands in for any saved style outside these four; "path" sits
        // in the second slot, paired with the sort_path title.
        super(activity, new String[]{"name", "path", "count", "date"},
                new int[]{R.string.sort_name, R.string.sort_path, R.string.sort_count, R.string.sort_date});
    }

    @Override
    protected String getStyle() {
        return MusicPreferences.getInstance().getFolderSortStyle();
    }

    @Override
    protected void setStyle(String style) {
        MusicPreferences.getInstance().setFolderSortStyle(style);
    }

    @Override
    protected boolean isReverse() {
        return MusicPreferences.getInstance().isFolderSortReverse();
    }

    @Override
    protected void setReverse(boolean reverse) {
        MusicPreferences.getInstance().setFolderSortReverse(reverse);
    }
}
