/*
 * Artist flavour of the genre sort popup. The inherited menu and click logic run unchanged over
 * these four styles, while the overrides point reads and writes at the artist sort style and
 * reverse flag.
 */
package music.popup;

import com.prisario.music.activity.base.BaseActivity;

import app.music.helper.MusicPreferences;
import audio.player.music.equalizer.musicplayer.R;

/**
 * Sort order of the artists list.
 */
public class ArtistSortPopup extends GenreSortPopup {

    public ArtistSortPopup(BaseActivity activity) {
        // Styles and titles pair up by index; "artist" comes first, so it is checked when the
        // saved style is unknown.
        super(activity, new String[]{"artist", "count", "album_count", "date"},
                new int[]{R.string.sort_name, R.string.sort_count, R.string.sort_album_count, R.string.sort_date});
    }

    @Override
    protected String getStyle() {
        return MusicPreferences.getInstance().getArtistSortStyle();
    }

    @Override
    protected void setStyle(String style) {
        MusicPreferences.getInstance().setArtistSortStyle(style);
    }

    @Override
    protected boolean isReverse() {
        return MusicPreferences.getInstance().isArtistSortReverse();
    }

    @Override
    protected void setReverse(boolean reverse) {
        MusicPreferences.getInstance().setArtistSortReverse(reverse);
    }
}
