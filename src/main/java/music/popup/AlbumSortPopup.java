/*
 * Album flavour of the genre sort popup. All menu building and click handling are inherited; only
 * the style list and the four preference accessors change, so album choices are read from and
 * saved to the album sort settings.
 */
package music.popup;

import com.prisario.music.activity.base.BaseActivity;

import app.music.helper.MusicPreferences;
import audio.player.music.equalizer.musicplayer.R;

/**
 * Sort order of the albums list.
 */
public class AlbumSortPopup extends GenreSortPopup {

    public AlbumSortPopup(BaseActivity activity) {
        // Styles and titles pair up by index, and the first style, "album", is checked when the
        // saved style is none of these four.
        super(activity, new String[]{"album", "artist", "count", "date"},
                new int[]{R.string.sort_name, R.string.sort_artist, R.string.sort_count, R.string.sort_date});
    }

    @Override
    protected String getStyle() {
        return MusicPreferences.getInstance().getAlbumSortStyle();
    }

    @Override
    protected void setStyle(String style) {
        MusicPreferences.getInstance().setAlbumSortStyle(style);
    }

    @Override
    protected boolean isReverse() {
        return MusicPreferences.getInstance().isAlbumSortReverse();
    }

    @Override
    protected void setReverse(boolean reverse) {
        MusicPreferences.getInstance().setAlbumSortReverse(reverse);
    }
}
