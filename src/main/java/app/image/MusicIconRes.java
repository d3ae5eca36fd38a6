package app.image;

import audio.player.music.equalizer.musicplayer.R;

/**
 * Maps set types and flags to drawable resource ids. The set type values match the MusicSet ids
 * that ImageLoader passes in.
 */
public class MusicIconRes {

    public static int getLrcIconRes(boolean isFolder) {
        return isFolder ? R.drawable.vector_default_folder : R.drawable.vector_default_lrc;
    }

    public static int getIconForSetType(int setType) {
        // Always picks the small variant; only types -8, -5 and -4 have a different large one.
        return getIconForSetTypeRes(setType, false);
    }

    public static int getHiddenFolderIconRes(boolean extra) {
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
        // Only genre (-8), album (-5) and artist (-4) react to "large". Every other type returns
        // the same icon either way.
        switch (setType) {
            case -16:
                iconRes = R.drawable.vector_default_directory;
                break;
            case -14:
                iconRes = R.drawable.vector_default_hidden_folder;
                break;
            case -11:
                iconRes = R.drawable.vector_default_most_play;
                break;
            case -8:
                iconRes = large ? R.drawable.vector_default_genre_large : R.drawable.vector_default_genre;
                break;
            case -6:
                iconRes = R.drawable.vector_default_folder;
                break;
            case -5:
                iconRes = large ? R.drawable.vector_default_album_large : R.drawable.vector_default_album;
                break;
            case -4:
                iconRes = large ? R.drawable.vector_default_artist_large : R.drawable.vector_default_artist;
                break;
            case -3:
                iconRes = R.drawable.vector_default_recent_add;
                break;
            case -2:
                iconRes = R.drawable.vector_default_recent_play;
                break;
            case -1:
                iconRes = R.drawable.vector_default_music;
                break;
            // Every id not listed, including any positive id other than 1, gets the list icon.
            // Placing default before case 1 does not change matching, so 1 still gets the favorite
            // icon.
            default:
                iconRes = R.drawable.vector_default_list;
                break;
            case 1:
                iconRes = R.drawable.vector_default_favorite;
                break;
        }
        return iconRes;
    }
}
