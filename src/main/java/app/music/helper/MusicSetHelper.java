/*
 * Produces the display text and MusicSet objects the music screens need. The count strings join a
 * number with the plural form that app resources pick for that quantity. Folder sets show only the
 * last path segment, and artist sets add an album count. A MusicSet round-trips through a small
 * JSON object with defaults for missing fields. Built-in sets are created with names from string
 * resources, and a set kind maps to its title. Any method that reads resources gets them from the
 * application held by AppContext.
 */
package app.music.helper;

import android.content.Context;
import android.content.res.Resources;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.entity.MusicSet;

import java.io.File;

import model.MusicItemInfo;
import util.AppContext;
import util.AppDebug;
import util.MusicUtil;

import org.json.JSONObject;

public class MusicSetHelper {

    private static String albumCountText(int albumCount) {
        Resources resources = AppContext.getInstance().getApplication().getResources();
        // The number is written as digits, and getQuantityString chooses the plural form for it.
        // For 3 the result is "3 " followed by the plural text for 3.
        return albumCount + " " + resources.getQuantityString(R.plurals.plurals_album, albumCount);
    }

    public static String formatSongCount(int number) {
        Resources resources = AppContext.getInstance().getApplication().getResources();
        return number + " " + resources.getQuantityString(R.plurals.plurals_song, number);
    }

    public static String getItemCountText(MusicItemInfo itemInfo) {
        int summaryCount = itemInfo.getMusicCount();
        // The song count is preferred. Only a count of 0 or less falls back to the folder-item
        // count, so 0 songs and 4 items gives "4 " plus the folder-item plural.
        if (summaryCount > 0) {
            return formatSongCount(summaryCount);
        }
        Resources resources = AppContext.getInstance().getApplication().getResources();
        int count = itemInfo.getFolderItemCount();
        return count + " " + resources.getQuantityString(R.plurals.plurals_folder_item, count);
    }

    public static String getDisplayPath(MusicSet musicSet) {
        if (musicSet.getId() == MusicSet.FOLDER) {
            // For folder sets the name holds a path, and File.getName keeps the last segment:
            // "/storage/Music/Rock" becomes "Rock".
            return new File(musicSet.getName()).getName();
        }
        return musicSet.getName();
    }

    public static String getDisplayTitle(MusicSet musicSet) {
        String sizeText = getSongCountText(musicSet.getMusicCount());
        // Every kind except artist shows the song count alone. Artist sets get the album count
        // text, " · ", and then the song count text.
        if (musicSet.getId() != MusicSet.ARTIST) {
            return sizeText;
        }
        return albumCountText(musicSet.getAlbumCount()) + " · " + sizeText;
    }


    public static String getSongCountText(int count) {
        return formatSongCount(count);
    }

    public static boolean isPathChanged(String oldPath, String newPath) {
        int oldLength = MusicUtil.length(oldPath);
        int newLength = MusicUtil.length(newPath);
        // When MusicUtil.length reports 0 for the old path, only a new path of non-zero length
        // counts as a change, so two empty paths compare as unchanged. Otherwise plain equals is
        // used, so a null newPath counts as changed.
        if (oldLength == 0) {
            return newLength != 0;
        }
        return !(oldPath.equals(newPath));
    }

    public static MusicSet parseMusicSet(String json) {
        // 歌单id-歌单名称-详情-所选艺术封面id-网络艺术封面地址-歌单内歌曲数目-歌单内专辑数目
        try {
            // Malformed JSON makes the constructor throw JSONException. The catch below logs it
            // and the method returns null.
            JSONObject jsonObject = new JSONObject(json);
            // Each opt call falls back when the field is absent. A missing id becomes 0, a missing
            // name becomes "", and a missing description or net path becomes null.
            MusicSet musicSet = new MusicSet(jsonObject.optInt("id"));
            musicSet.setName(jsonObject.optString("name", ""));
            musicSet.setDes(jsonObject.optString("des", null));
            musicSet.setAlbumId(jsonObject.optLong("album_id", 0));
            musicSet.setAlbumNetPath(jsonObject.optString("album_net_path", null));
            musicSet.setMusicCount(jsonObject.optInt("music_count", 0));
            musicSet.setAlbumCount(jsonObject.optInt("album_count", 0));
            return musicSet;
        } catch (Exception exception) {
            AppDebug.logException("MusicSetUtil", exception);
        }
        return null;
    }

    public static String toJson(MusicSet musicSet) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", musicSet.getId());
            jsonObject.put("name", musicSet.getName());
            // JSONObject.put with a null value leaves the key out. parseMusicSet then reads that
            // missing key back as null, so null fields round-trip.
            jsonObject.put("des", musicSet.getDes());
            jsonObject.put("album_id", musicSet.getAlbumId());
            jsonObject.put("album_net_path", musicSet.getAlbumNetPath());
            jsonObject.put("music_count", musicSet.getMusicCount());
            jsonObject.put("album_count", musicSet.getAlbumCount());
            return jsonObject.toString();
        } catch (Exception exception) {
            AppDebug.logException("MusicSetUtil", exception);
        }
        return null;
    }

    public static MusicSet createMostPlaySet(Context context) {
        // Each factory builds a new set on every call, with its name taken from the context's
        // string resources at that moment.
        return new MusicSet(MusicSet.MOST_PLAYED, context.getString(R.string.most_play), 0);
    }

    public static MusicSet createHiddenFoldersSet(Context context) {
        return new MusicSet(MusicSet.HIDDEN_FOLDERS, context.getString(R.string.hidden_folders), 0);
    }

    public static MusicSet createDirectorySet(Context context) {
        return new MusicSet(MusicSet.DIRECTORY, context.getString(R.string.music_directory), 0);
    }

    public static MusicSet createTopRateSet(Context context) {
        return new MusicSet(MusicSet.TOP_RATED, context.getString(R.string.top_rate), 0);
    }

    public static MusicSet createSongsSet(Context context) {
        return new MusicSet(MusicSet.ALL_SONGS, context.getString(R.string.songs), 0);
    }

    public static MusicSet createRecentAddSet(Context context) {
        return new MusicSet(MusicSet.RECENT_ADD, context.getString(R.string.recent_add), 0);
    }

    public static MusicSet createRecentPlaySet(Context context) {
        return new MusicSet(MusicSet.RECENT_PLAY, context.getString(R.string.recent_play), 0);
    }

    public static MusicSet createFeaturedSet(Context context) {
        return new MusicSet(MusicSet.FEATURED, context.getString(R.string.featured), 0);
    }

    public static MusicSet createFavoriteSet(Context context) {
        return new MusicSet(MusicSet.FAVORITE, context.getString(R.string.favorite), 0);
    }

    /**
     * The set played by "play all" on the home screen: all songs.
     */
    public static MusicSet getDefaultMusicSet(Context context) {
        return createSongsSet(context);
    }

    /**
     * The title of a set kind: the built-in sets by their names, -4/-5/-6/-8 by their kind
     * (artists, albums, folders, genres) and user playlists (ids above 1) as "playlists".
     */
    public static String getMusicSetName(int setId) {
        // Built-in kinds reuse the factories only to read their names, so each title matches the
        // one on the set itself.
        Context context = AppContext.getInstance().getApplication();
        switch (setId) {
            case MusicSet.FAVORITE:
                return createFavoriteSet(context).getName();
            case MusicSet.ALL_SONGS:
                return createSongsSet(context).getName();
            case MusicSet.RECENT_PLAY:
                return createRecentPlaySet(context).getName();
            case MusicSet.RECENT_ADD:
                return createRecentAddSet(context).getName();
            case MusicSet.ARTIST:
                return context.getString(R.string.artists);
            case MusicSet.ALBUM:
                return context.getString(R.string.albums);
            case MusicSet.FOLDER:
                return context.getString(R.string.folders);
            case MusicSet.FEATURED:
                return createFeaturedSet(context).getName();
            case MusicSet.GENRE:
                return context.getString(R.string.genres);
            case MusicSet.MOST_PLAYED:
                return createMostPlaySet(context).getName();
            case MusicSet.TOP_RATED:
                return createTopRateSet(context).getName();
            case MusicSet.HIDDEN_FOLDERS:
                return createHiddenFoldersSet(context).getName();
            case MusicSet.DIRECTORY:
                return createDirectorySet(context).getName();
            default:
                // Ids greater than MusicSet.FAVORITE get the generic playlists title. Any other id
                // that does not match a case gives an empty string.
                return setId > MusicSet.FAVORITE ? context.getString(R.string.playlists) : "";
        }
    }
}
