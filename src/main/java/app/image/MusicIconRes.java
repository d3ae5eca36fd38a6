/*
 * Maps music set types and a few folder, lyric and hidden states to drawable resource ids for
 * default icons; it only returns ids and loads nothing.
 */
package app.image;

import audio.player.music.equalizer.musicplayer.R;
import com.prisario.music.entity.MusicSet;

public class MusicIconRes {

    public static int getLrcIconRes(boolean isFolder) {
        // true gives the same folder icon that getDefaultFolderIcon and getFolderIconRes(false)
        // return.
        return isFolder ? R.drawable.vector_default_folder : R.drawable.vector_default_lrc;
    }

    public static int getIconForSetType(int setType) {
        // Always returns the small variant.
        return getIconForSetTypeRes(setType, false);
    }

    public static int getHiddenFolderIconRes(boolean extra) {
        // false gives vector_default_hide_folder, a different resource from the
        // vector_default_hidden_folder that the HIDDEN_FOLDERS set type gets.
        return extra ? R.drawable.vector_icon_hide_folder_extra : R.drawable.vector_default_hide_folder;
    }

    public static int getHiddenMusicIcon() {
        return R.drawable.vector_hidden_music;
    }

    public static int getDefaultFolderIcon() {
        return R.drawable.vector_default_folder;
    }

    public static int getFolderIconRes(boolean extra) {
        return extra ? R.drawable.vector_icon_folder_extra : R.drawable.vector_default_folder;
    }

    // Picks the default icon for a music set type; "large" selects the big variant where one exists.
    public static int getIconForSetTypeRes(int setType, boolean large) {
        int iconRes;
        // Only GENRE, ALBUM and ARTIST have large variants; every other type ignores large. Any
        // set type not listed gets vector_default_list. The default label sits mid-switch, but
        // FAVORITE still matches its own case.
        switch (setType) {
            case MusicSet.DIRECTORY:
                iconRes = R.drawable.vector_default_directory;
                break;
            case MusicSet.HIDDEN_FOLDERS:
                iconRes = R.drawable.vector_default_hidden_folder;
                break;
            case MusicSet.MOST_PLAYED:
                iconRes = R.drawable.vector_default_most_play;
                break;
            case MusicSet.GENRE:
                iconRes = large ? R.drawable.vector_default_genre_large : R.drawable.vector_default_genre;
                break;
            case MusicSet.FOLDER:
                iconRes = R.drawable.vector_default_folder;
                break;
            case MusicSet.ALBUM:
                iconRes = large ? R.drawable.vector_default_album_large : R.drawable.vector_default_album;
                break;
            case MusicSet.ARTIST:
                iconRes = large ? R.drawable.vector_default_artist_large : R.drawable.vector_default_artist;
                break;
            case MusicSet.RECENT_ADD:
                iconRes = R.drawable.vector_default_recent_add;
                break;
            case MusicSet.RECENT_PLAY:
                iconRes = R.drawable.vector_default_recent_play;
                break;
            case MusicSet.ALL_SONGS:
                iconRes = R.drawable.vector_default_music;
                break;
            default:
                iconRes = R.drawable.vector_default_list;
                break;
            case MusicSet.FAVORITE:
                iconRes = R.drawable.vector_default_favorite;
                break;
        }
        return iconRes;
    }
}
