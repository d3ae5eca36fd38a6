package data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.music.helper.MusicPreferences;
import util.AppContext;
import y4.PlaylistLimitStore;

/**
 * The music library. Songs, and the artists, albums, folders and genres made of them, are read
 * from MediaStore's audio table through the ContentResolver. What MediaStore does not keep lives
 * in the app's own SQLite database: playlists with their songs and order, favourites (set 1),
 * play counts and history, ratings, hidden songs and folders, delete flags, the saved play queue
 * (set -9) and the chosen lyric and artwork paths.
 * <p>
 * Every method blocks, so callers run them off the main thread (AsyncRunner, a loader or a pool
 * thread). They may be called from several threads at once: reads build new objects each time,
 * and writes to the database are serialised.
 */
public class MusicLibrary {

    private static final String TAG = "MusicLibrary";

    private static volatile MusicLibrary instance;

    private final Context context;
    private final LibraryDatabase database;
    /** Serialises writes that take more than one statement. */
    private final Object writeLock = new Object();

    private volatile MusicSet currentMusicSet;
    private volatile int updateFlag = -1;

    private MusicLibrary(Context context) {
        this.context = context;
        this.database = new LibraryDatabase(context);
    }

    public static MusicLibrary getInstance() {
        if (instance == null) {
            synchronized (MusicLibrary.class) {
                if (instance == null) {
                    instance = new MusicLibrary(AppContext.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    // ------------------------------------------------------------------------------------------
    // Songs

    /**
     * A new mutable list of the songs of the set with this id; -1 gives every visible song.
     */
    public List<Music> getMusicList(int setId) {
        return getMusicList(new MusicSet(setId));
    }

    /**
     * The songs of any set, sorted by the set's sort style; never null. Artist (-4), album (-5),
     * folder (-6) and genre (-8) sets are picked by their name (a folder's name is its path).
     */
    public List<Music> getMusicList(MusicSet set) {
        return loadSet(set);
    }

    public ArrayList<Music> getMusics(MusicSet set) {
        return loadSet(set);
    }

    public List<Music> getMusicsBySet(MusicSet set) {
        return loadSet(set);
    }

    public int getMusicCount(int setId) {
        return loadSet(new MusicSet(setId)).size();
    }

    /**
     * Fills the set's song count, and for an artist set also its album count.
     */
    public void updateSetCount(MusicSet set) {
        List<Music> musics = loadSet(set);
        set.setMusicCount(musics.size());
        if (set.getId() == MusicSet.ARTIST) {
            Set<String> albums = new HashSet<>();
            for (Music music : musics) {
                albums.add(nameOf(music.getAlbum()));
            }
            set.setAlbumCount(albums.size());
        }
    }

    private ArrayList<Music> loadSet(MusicSet set) {
        ArrayList<Music> result = new ArrayList<>();
        if (set == null) {
            return result;
        }
        int setId = set.getId();
        List<Music> songs = querySongs();
        List<String> hiddenFolders = queryHiddenFolders();
        Set<Integer> hiddenIds = queryIds("SELECT music_id FROM music_info WHERE hidden = ?", "1");
        if (setId == MusicSet.DELETED) {
            for (Music music : songs) {
                if (music.getDeleteFlag() == 2) {
                    result.add(music);
                }
            }
            Collections.sort(result, new Comparator<Music>() {
                @Override
                public int compare(Music a, Music b) {
                    return compareLongs(b.getDeleteTime(), a.getDeleteTime());
                }
            });
            return result;
        }
        if (setId == MusicSet.HIDDEN_FOLDERS) {
            for (Music music : songs) {
                if (music.getDeleteFlag() != 2 && (hiddenIds.contains(music.getId()) || isInFolders(music.getPath(), hiddenFolders))) {
                    result.add(music);
                }
            }
            sortMusics(result, getSortStyle(setId), isSortReverse(setId));
            return result;
        }
        if (setId == MusicSet.PLAY_QUEUE) {
            // The saved queue keeps its order and its repeats; songs that are gone are skipped.
            Map<Integer, Music> byId = mapById(songs);
            for (int musicId : queryOrderedIds(setId)) {
                Music music = byId.get(musicId);
                if (music != null && music.getDeleteFlag() != 2) {
                    result.add(music);
                }
            }
            return result;
        }
        List<Music> visible = filterVisible(songs, hiddenIds, hiddenFolders);
        String name = nameOf(set.getName());
        switch (setId) {
            case MusicSet.ALL_SONGS:
            case MusicSet.FEATURED:
            case MusicSet.DIRECTORY:
                result.addAll(visible);
                break;
            case MusicSet.RECENT_PLAY:
                for (Music music : visible) {
                    if (music.getLastPlayTime() > 0) {
                        result.add(music);
                    }
                }
                Collections.sort(result, new Comparator<Music>() {
                    @Override
                    public int compare(Music a, Music b) {
                        return compareLongs(b.getLastPlayTime(), a.getLastPlayTime());
                    }
                });
                // The history is shown in play order; the list has no sort menu.
                return limit(result);
            case MusicSet.MOST_PLAYED:
                for (Music music : visible) {
                    if (music.getPlayCount() > 0) {
                        result.add(music);
                    }
                }
                Collections.sort(result, new Comparator<Music>() {
                    @Override
                    public int compare(Music a, Music b) {
                        int order = b.getPlayCount() - a.getPlayCount();
                        return order != 0 ? order : compareLongs(b.getLastPlayTime(), a.getLastPlayTime());
                    }
                });
                return limit(result);
            case MusicSet.RECENT_ADD:
                result.addAll(visible);
                Collections.sort(result, musicComparator("date"));
                result = limit(result);
                break;
            case MusicSet.TOP_RATED:
                for (Music music : visible) {
                    if (music.getRating() > 0) {
                        result.add(music);
                    }
                }
                break;
            case MusicSet.ARTIST:
            case MusicSet.ALBUM:
            case MusicSet.FOLDER:
            case MusicSet.GENRE:
                for (Music music : visible) {
                    if (name.equals(keyOf(setId, music))) {
                        result.add(music);
                    }
                }
                break;
            default:
                if (setId >= MusicSet.FAVORITE) {
                    Map<Integer, Music> byId = mapById(visible);
                    for (int musicId : queryOrderedIds(setId)) {
                        Music music = byId.remove(musicId);
                        if (music != null) {
                            result.add(music);
                        }
                    }
                }
                break;
        }
        sortMusics(result, getSortStyle(setId), isSortReverse(setId));
        return result;
    }

    /**
     * The songs that are neither deleted (flag 2), hidden, nor in a hidden folder, unsorted.
     */
    private List<Music> visibleSongs() {
        return filterVisible(querySongs(), queryIds("SELECT music_id FROM music_info WHERE hidden = ?", "1"), queryHiddenFolders());
    }

    private static List<Music> filterVisible(List<Music> songs, Set<Integer> hiddenIds, List<String> hiddenFolders) {
        List<Music> visible = new ArrayList<>(songs.size());
        for (Music music : songs) {
            if (music.getDeleteFlag() != 2 && !hiddenIds.contains(music.getId()) && !isInFolders(music.getPath(), hiddenFolders)) {
                visible.add(music);
            }
        }
        return visible;
    }

    /**
     * Every song MediaStore lists that passes the scan filters, with the fields kept in the app's
     * database filled in.
     */
    private List<Music> querySongs() {
        List<Music> songs = new ArrayList<>();
        MusicPreferences preferences = MusicPreferences.getInstance();
        StringBuilder selection = new StringBuilder(MediaStore.Audio.Media.DATA + " IS NOT NULL");
        List<String> args = new ArrayList<>();
        if (preferences.isIgnoreDurationEnable()) {
            selection.append(" AND ").append(MediaStore.Audio.Media.DURATION).append(" >= ?");
            args.add(String.valueOf(preferences.getExcludeMusicDuration()));
        }
        if (preferences.isIgnoreSizeEnable()) {
            selection.append(" AND ").append(MediaStore.Audio.Media.SIZE).append(" >= ?");
            args.add(String.valueOf(preferences.getExcludeMusicSize()));
        }
        if (preferences.isIgnoreRingtoneEnable()) {
            for (String column : new String[]{MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION,
                    MediaStore.Audio.Media.IS_ALARM}) {
                selection.append(" AND ").append(column).append(" = ?");
                args.add("0");
            }
        }
        List<String> projection = new ArrayList<>();
        Collections.addAll(projection, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.YEAR);
        boolean hasGenreColumn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
        if (hasGenreColumn) {
            projection.add(MediaStore.Audio.Media.GENRE);
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection.toArray(new String[0]), selection.toString(), args.toArray(new String[0]), null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Music music = new Music(getInt(cursor, MediaStore.Audio.Media._ID));
                    music.setTitle(getString(cursor, MediaStore.Audio.Media.TITLE));
                    music.setArtist(getString(cursor, MediaStore.Audio.Media.ARTIST));
                    music.setAlbum(getString(cursor, MediaStore.Audio.Media.ALBUM));
                    music.setAlbumId(getLong(cursor, MediaStore.Audio.Media.ALBUM_ID));
                    music.setDuration(getInt(cursor, MediaStore.Audio.Media.DURATION));
                    music.setPath(getString(cursor, MediaStore.Audio.Media.DATA));
                    music.setSize(getLong(cursor, MediaStore.Audio.Media.SIZE));
                    // MediaStore keeps seconds; the song keeps milliseconds.
                    music.setDateAdded(getLong(cursor, MediaStore.Audio.Media.DATE_ADDED) * 1000L);
                    music.setTrack(getInt(cursor, MediaStore.Audio.Media.TRACK));
                    music.setYear(getInt(cursor, MediaStore.Audio.Media.YEAR));
                    if (hasGenreColumn) {
                        music.setGenre(getString(cursor, MediaStore.Audio.Media.GENRE));
                    }
                    if (TextUtils.isEmpty(music.getTitle())) {
                        music.setTitle(music.getDisplayName());
                    }
                    songs.add(music);
                }
            }
        } catch (RuntimeException e) {
            // No permission or no media provider: the library is empty.
            Log.e(TAG, "querySongs", e);
        } finally {
            closeQuietly(cursor);
        }
        if (!hasGenreColumn && !songs.isEmpty()) {
            fillGenres(songs);
        }
        fillStoredInfo(songs);
        return songs;
    }

    /**
     * Before Android 11 the genre is not a column of the audio table; it comes from the genre
     * table and its member lists.
     */
    private void fillGenres(List<Music> songs) {
        Map<Integer, Music> byId = mapById(songs);
        ContentResolver resolver = context.getContentResolver();
        Cursor genres = null;
        try {
            genres = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME}, null, null, null);
            while (genres != null && genres.moveToNext()) {
                String genre = genres.getString(1);
                Cursor members = null;
                try {
                    members = resolver.query(MediaStore.Audio.Genres.Members.getContentUri("external", genres.getLong(0)),
                            new String[]{MediaStore.Audio.Genres.Members.AUDIO_ID}, null, null, null);
                    while (members != null && members.moveToNext()) {
                        Music music = byId.get(members.getInt(0));
                        if (music != null) {
                            music.setGenre(genre);
                        }
                    }
                } finally {
                    closeQuietly(members);
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "fillGenres", e);
        } finally {
            closeQuietly(genres);
        }
    }

    private void fillStoredInfo(List<Music> songs) {
        if (songs.isEmpty()) {
            return;
        }
        Map<Integer, Music> byId = mapById(songs);
        Cursor cursor = null;
        try {
            cursor = database.getReadableDatabase().rawQuery("SELECT music_id, rating, rate_time, play_count, last_play_time,"
                    + " delete_flag, delete_time, lyric_path, lyric_offset, artwork_path FROM music_info", null);
            while (cursor.moveToNext()) {
                Music music = byId.get(cursor.getInt(0));
                if (music == null) {
                    continue;
                }
                music.setRating(cursor.getInt(1));
                music.setRateTime(cursor.getLong(2));
                music.setPlayCount(cursor.getInt(3));
                music.setLastPlayTime(cursor.getLong(4));
                music.setDeleteFlag(cursor.getInt(5));
                music.setDeleteTime(cursor.getLong(6));
                music.setLyricPath(cursor.getString(7));
                music.setLyricOffset(cursor.getInt(8));
                music.setArtworkPath(cursor.getString(9));
            }
        } finally {
            closeQuietly(cursor);
        }
        for (int musicId : queryIds("SELECT music_id FROM set_music WHERE set_id = ?", String.valueOf(MusicSet.FAVORITE))) {
            Music music = byId.get(musicId);
            if (music != null) {
                music.setFavorite(true);
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // Artists, albums, folders, genres

    /**
     * A new mutable list of every artist (-4), album (-5), folder (-6) or genre (-8) set made of
     * the visible songs, with counts, sorted by that kind's sort style. -14 gives the hidden
     * folders, as folder sets.
     */
    public List<MusicSet> getSets(int type) {
        if (type == MusicSet.HIDDEN_FOLDERS) {
            return getHiddenFolderSets();
        }
        return buildSets(type, visibleSongs());
    }

    /**
     * The albums with songs by this artist.
     */
    public List<MusicSet> getSetsByArtist(String artist) {
        return getAlbumsByArtist(artist);
    }

    public ArrayList<MusicSet> getAlbumsByArtist(String artist) {
        String name = nameOf(artist);
        List<Music> musics = new ArrayList<>();
        for (Music music : visibleSongs()) {
            if (name.equals(nameOf(music.getArtist()))) {
                musics.add(music);
            }
        }
        return buildSets(MusicSet.ALBUM, musics);
    }

    /**
     * The artist (-4) or album (-5) set of this name with its counts. A name no visible song has
     * gives an empty set of that name.
     */
    public MusicSet getMusicSet(int type, String name) {
        String key = nameOf(name);
        for (MusicSet set : getSets(type)) {
            if (key.equals(set.getName())) {
                return set;
            }
        }
        return new MusicSet(type, key, 0);
    }

    private ArrayList<MusicSet> buildSets(int type, List<Music> musics) {
        Map<String, MusicSet> sets = new LinkedHashMap<>();
        Map<String, Set<String>> albums = new HashMap<>();
        Map<String, Long> newest = new HashMap<>();
        for (Music music : musics) {
            String key = keyOf(type, music);
            if (key == null) {
                continue;
            }
            MusicSet set = sets.get(key);
            if (set == null) {
                set = new MusicSet(type, key, 0);
                set.setAlbumId(music.getAlbumId());
                if (type == MusicSet.ALBUM) {
                    set.setDes(music.getArtist());
                }
                sets.put(key, set);
                albums.put(key, new HashSet<String>());
                newest.put(key, 0L);
            }
            set.setMusicCount(set.getMusicCount() + 1);
            albums.get(key).add(nameOf(music.getAlbum()));
            newest.put(key, Math.max(newest.get(key), music.getDateAdded()));
        }
        ArrayList<MusicSet> result = new ArrayList<>(sets.values());
        for (MusicSet set : result) {
            set.setAlbumCount(albums.get(set.getName()).size());
        }
        MusicPreferences preferences = MusicPreferences.getInstance();
        String style;
        boolean reverse;
        if (type == MusicSet.ARTIST) {
            style = preferences.getArtistSortStyle();
            reverse = preferences.isArtistSortReverse();
        } else if (type == MusicSet.ALBUM) {
            style = preferences.getAlbumSortStyle();
            reverse = preferences.isAlbumSortReverse();
        } else if (type == MusicSet.FOLDER) {
            style = preferences.getFolderSortStyle();
            reverse = preferences.isFolderSortReverse();
        } else {
            style = preferences.getSortStyle(type);
            reverse = preferences.isSortReverse(type);
        }
        Collections.sort(result, setComparator(type, style, newest));
        if (reverse) {
            Collections.reverse(result);
        }
        return result;
    }

    private ArrayList<MusicSet> getHiddenFolderSets() {
        ArrayList<MusicSet> result = new ArrayList<>();
        List<Music> songs = querySongs();
        for (String folder : queryHiddenFolders()) {
            MusicSet set = new MusicSet(MusicSet.FOLDER, folder, 0);
            for (Music music : songs) {
                if (music.getDeleteFlag() != 2 && isInFolders(music.getPath(), Collections.singletonList(folder))) {
                    if (set.getMusicCount() == 0) {
                        set.setAlbumId(music.getAlbumId());
                    }
                    set.setMusicCount(set.getMusicCount() + 1);
                }
            }
            result.add(set);
        }
        return result;
    }

    /**
     * What groups a song into a set of this kind: its artist, album, folder path or genre. Songs
     * without a genre belong to no genre set.
     */
    private static String keyOf(int type, Music music) {
        switch (type) {
            case MusicSet.ARTIST:
                return nameOf(music.getArtist());
            case MusicSet.ALBUM:
                return nameOf(music.getAlbum());
            case MusicSet.FOLDER:
                return folderOf(music.getPath());
            case MusicSet.GENRE:
                return TextUtils.isEmpty(music.getGenre()) ? null : music.getGenre();
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Playlists

    /**
     * The user playlists (ids above 1) with their song counts, in the order the user gave them;
     * with {@code withFavorite} the favourite set comes first.
     */
    public List<MusicSet> getPlaylists(boolean withFavorite) {
        return getMusicSets(withFavorite);
    }

    public ArrayList<MusicSet> getMusicSets(boolean withFavorite) {
        ArrayList<MusicSet> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.getReadableDatabase().rawQuery("SELECT _id, name, des, album_net_path, sort FROM playlist"
                    + " WHERE _id >= ? ORDER BY sort, _id", new String[]{String.valueOf(withFavorite ? MusicSet.FAVORITE : MusicSet.FAVORITE + 1)});
            while (cursor.moveToNext()) {
                MusicSet set = new MusicSet(cursor.getInt(0), cursor.getString(1), 0);
                set.setDes(cursor.getString(2));
                set.setAlbumNetPath(cursor.getString(3));
                set.setSort(cursor.getInt(4));
                if (set.getId() == MusicSet.FAVORITE) {
                    set.setName(context.getString(R.string.favorite));
                }
                result.add(set);
            }
        } finally {
            closeQuietly(cursor);
        }
        if (!result.isEmpty()) {
            Map<Integer, Music> visible = mapById(visibleSongs());
            for (MusicSet set : result) {
                int count = 0;
                for (int musicId : queryOrderedIds(set.getId())) {
                    Music music = visible.get(musicId);
                    if (music != null) {
                        if (count == 0) {
                            set.setAlbumId(music.getAlbumId());
                        }
                        count++;
                    }
                }
                set.setMusicCount(count);
            }
        }
        return result;
    }

    /**
     * Creates a user playlist at the end of the playlist order.
     */
    public MusicSet createMusicSet(String name) {
        synchronized (writeLock) {
            SQLiteDatabase db = database.getWritableDatabase();
            int sort = 1;
            Cursor cursor = db.rawQuery("SELECT MAX(sort) FROM playlist WHERE _id > ?", new String[]{String.valueOf(MusicSet.FAVORITE)});
            try {
                if (cursor.moveToFirst()) {
                    sort = cursor.getInt(0) + 1;
                }
            } finally {
                closeQuietly(cursor);
            }
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("sort", sort);
            values.put("create_time", System.currentTimeMillis());
            long id = db.insert("playlist", null, values);
            MusicSet set = new MusicSet((int) id, name, 0);
            set.setSort(sort);
            return set;
        }
    }

    public void renameMusicSet(MusicSet set, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        database.getWritableDatabase().update("playlist", values, "_id = ?", new String[]{String.valueOf(set.getId())});
        set.setName(name);
    }

    /**
     * Stores {@code MusicSet.getSort()} of each playlist.
     */
    public void updatePlaylistSort(List<MusicSet> sets) {
        synchronized (writeLock) {
            SQLiteDatabase db = database.getWritableDatabase();
            db.beginTransaction();
            try {
                for (MusicSet set : sets) {
                    ContentValues values = new ContentValues();
                    values.put("sort", set.getSort());
                    db.update("playlist", values, "_id = ?", new String[]{String.valueOf(set.getId())});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Deletes a user playlist and its song list. The favourite set and the built-in lists are
     * never deleted.
     */
    public void deleteMusicSet(MusicSet set) {
        if (set.getId() <= MusicSet.FAVORITE) {
            return;
        }
        synchronized (writeLock) {
            SQLiteDatabase db = database.getWritableDatabase();
            String[] args = {String.valueOf(set.getId())};
            db.beginTransaction();
            try {
                db.delete("set_music", "set_id = ?", args);
                db.delete("playlist", "_id = ?", args);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Empties a set: the songs of a playlist or the favourites, the history of recently played,
     * the counts of most played, the ratings of top rated, or the saved queue.
     */
    public void clearMusicSet(MusicSet set) {
        int setId = set.getId();
        SQLiteDatabase db = database.getWritableDatabase();
        if (setId >= MusicSet.FAVORITE || setId == MusicSet.PLAY_QUEUE) {
            db.delete("set_music", "set_id = ?", new String[]{String.valueOf(setId)});
        } else if (setId == MusicSet.RECENT_PLAY) {
            db.execSQL("UPDATE music_info SET last_play_time = ?", new Object[]{0});
        } else if (setId == MusicSet.MOST_PLAYED) {
            db.execSQL("UPDATE music_info SET play_count = ?", new Object[]{0});
        } else if (setId == MusicSet.TOP_RATED) {
            db.execSQL("UPDATE music_info SET rating = ?, rate_time = ?", new Object[]{0, 0});
        }
    }

    /**
     * Adds songs to a playlist or the favourites (at the end, or at the top when the "add
     * position" setting is 0), skipping songs already in it. Returns how many were added.
     */
    public int insertMusics(List<Music> musics, int setId) {
        if (setId < MusicSet.FAVORITE || musics == null || musics.isEmpty()) {
            return 0;
        }
        synchronized (writeLock) {
            SQLiteDatabase db = database.getWritableDatabase();
            String[] args = {String.valueOf(setId)};
            Set<Integer> present = queryIds("SELECT music_id FROM set_music WHERE set_id = ?", args[0]);
            boolean atTop = MusicPreferences.getInstance().getPlaylistAddPosition() == 0;
            int position = 0;
            Cursor cursor = db.rawQuery(atTop ? "SELECT MIN(position) FROM set_music WHERE set_id = ?"
                    : "SELECT MAX(position) FROM set_music WHERE set_id = ?", args);
            try {
                if (cursor.moveToFirst()) {
                    position = cursor.getInt(0);
                }
            } finally {
                closeQuietly(cursor);
            }
            List<Music> added = new ArrayList<>();
            for (Music music : musics) {
                if (music != null && music.getId() > 0 && present.add(music.getId())) {
                    added.add(music);
                }
            }
            if (atTop) {
                // The first song given ends up first in the list.
                Collections.reverse(added);
            }
            long now = System.currentTimeMillis();
            db.beginTransaction();
            try {
                for (Music music : added) {
                    position += atTop ? -1 : 1;
                    ContentValues values = new ContentValues();
                    values.put("set_id", setId);
                    values.put("music_id", music.getId());
                    values.put("position", position);
                    values.put("add_time", now);
                    db.insert("set_music", null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return added.size();
        }
    }

    /**
     * Takes songs out of a playlist, the favourites or the saved queue; for recently played, most
     * played and top rated it clears their history, count or rating.
     */
    public void deleteMusics(List<Music> musics, int setId) {
        synchronized (writeLock) {
            SQLiteDatabase db = database.getWritableDatabase();
            db.beginTransaction();
            try {
                for (Music music : musics) {
                    String id = String.valueOf(music.getId());
                    if (setId >= MusicSet.FAVORITE || setId == MusicSet.PLAY_QUEUE) {
                        db.delete("set_music", "set_id = ? AND music_id = ?", new String[]{String.valueOf(setId), id});
                    } else if (setId == MusicSet.RECENT_PLAY) {
                        db.execSQL("UPDATE music_info SET last_play_time = ? WHERE music_id = ?", new Object[]{0, music.getId()});
                    } else if (setId == MusicSet.MOST_PLAYED) {
                        db.execSQL("UPDATE music_info SET play_count = ? WHERE music_id = ?", new Object[]{0, music.getId()});
                    } else if (setId == MusicSet.TOP_RATED) {
                        db.execSQL("UPDATE music_info SET rating = ?, rate_time = ? WHERE music_id = ?", new Object[]{0, 0, music.getId()});
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Stores the order of the songs of a set. The saved queue (-9) is replaced by the list as
     * given; a playlist or the favourites take the list's order for the songs in it.
     */
    public void updateMusics(List<Music> musics, int setId) {
        if (setId != MusicSet.PLAY_QUEUE && setId < MusicSet.FAVORITE) {
            return;
        }
        synchronized (writeLock) {
            SQLiteDatabase db = database.getWritableDatabase();
            db.beginTransaction();
            try {
                if (setId == MusicSet.PLAY_QUEUE) {
                    db.delete("set_music", "set_id = ?", new String[]{String.valueOf(setId)});
                    long now = System.currentTimeMillis();
                    for (int i = 0; i < musics.size(); i++) {
                        ContentValues values = new ContentValues();
                        values.put("set_id", setId);
                        values.put("music_id", musics.get(i).getId());
                        values.put("position", i);
                        values.put("add_time", now);
                        db.insert("set_music", null, values);
                    }
                } else {
                    for (int i = 0; i < musics.size(); i++) {
                        ContentValues values = new ContentValues();
                        values.put("position", i);
                        db.update("set_music", values, "set_id = ? AND music_id = ?",
                                new String[]{String.valueOf(setId), String.valueOf(musics.get(i).getId())});
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // Stored song fields

    /**
     * Stores the song's own fields kept by the app: rating, play count and time, delete flag and
     * time, lyric path and offset, artwork path. With {@code writeMediaStore} its title, artist
     * and album are written to MediaStore too.
     */
    public void updateMusic(Music music, boolean writeMediaStore) {
        synchronized (writeLock) {
            writeStoredInfo(database.getWritableDatabase(), music);
        }
        if (writeMediaStore) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.TITLE, music.getTitle());
            values.put(MediaStore.Audio.Media.ARTIST, music.getArtist());
            values.put(MediaStore.Audio.Media.ALBUM, music.getAlbum());
            try {
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId());
                context.getContentResolver().update(uri, values, null, null);
            } catch (RuntimeException e) {
                Log.e(TAG, "updateMusic", e);
            }
        }
        updateFlag = 1;
    }

    /**
     * Same as {@link #updateMusic(Music, boolean)} without MediaStore, for many songs at once.
     */
    public void updateMusics(List<Music> musics) {
        synchronized (writeLock) {
            SQLiteDatabase db = database.getWritableDatabase();
            db.beginTransaction();
            try {
                for (Music music : musics) {
                    writeStoredInfo(db, music);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        updateFlag = 1;
    }

    /**
     * Sets the rating and stamps the time, which orders the top-rated list (-13).
     */
    public void updateRating(int musicId, int rating) {
        synchronized (writeLock) {
            SQLiteDatabase db = database.getWritableDatabase();
            ensureInfoRow(db, musicId);
            db.execSQL("UPDATE music_info SET rating = ?, rate_time = ? WHERE music_id = ?",
                    new Object[]{rating, System.currentTimeMillis(), musicId});
        }
    }

    /**
     * Counts one more play and makes the song the most recently played.
     */
    public void addPlayHistory(Music music) {
        if (music == null || music.getId() <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        synchronized (writeLock) {
            SQLiteDatabase db = database.getWritableDatabase();
            ensureInfoRow(db, music.getId());
            db.execSQL("UPDATE music_info SET play_count = play_count + 1, last_play_time = ? WHERE music_id = ?",
                    new Object[]{now, music.getId()});
        }
        music.setPlayCount(music.getPlayCount() + 1);
        music.setLastPlayTime(now);
    }

    public boolean isFavorite(int musicId) {
        return queryIds("SELECT music_id FROM set_music WHERE set_id = ?", String.valueOf(MusicSet.FAVORITE)).contains(musicId);
    }

    /**
     * Adds the song to, or takes it out of, the favourites (set 1) and updates its flag.
     */
    public void setFavorite(Music music, boolean favorite) {
        if (favorite) {
            insertMusics(Collections.singletonList(music), MusicSet.FAVORITE);
        } else {
            deleteMusics(Collections.singletonList(music), MusicSet.FAVORITE);
        }
        music.setFavorite(favorite);
    }

    /**
     * Hides a song from every list but the hidden one (-14), or shows it again.
     */
    public void setHidden(Music music, boolean hidden) {
        synchronized (writeLock) {
            SQLiteDatabase db = database.getWritableDatabase();
            ensureInfoRow(db, music.getId());
            db.execSQL("UPDATE music_info SET hidden = ? WHERE music_id = ?", new Object[]{hidden ? 1 : 0, music.getId()});
        }
        updateFlag = 1;
    }

    /**
     * Hides a folder (the songs in it and below it), or shows it again. For any other kind of
     * set each of its songs is hidden or shown.
     */
    public void setHidden(MusicSet set, boolean hidden) {
        if (set.getId() != MusicSet.FOLDER) {
            for (Music music : loadSet(set)) {
                setHidden(music, hidden);
            }
            return;
        }
        String folder = trimFolder(set.getPath());
        SQLiteDatabase db = database.getWritableDatabase();
        if (hidden) {
            ContentValues values = new ContentValues();
            values.put("path", folder);
            values.put("hide_time", System.currentTimeMillis());
            db.insertWithOnConflict("hidden_folder", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            db.delete("hidden_folder", "path = ?", new String[]{folder});
        }
        updateFlag = 1;
    }

    // ------------------------------------------------------------------------------------------
    // Screen state

    /**
     * Remembers the set a screen shows.
     */
    public void setCurrentMusicSet(MusicSet set) {
        currentMusicSet = set;
    }

    public MusicSet getCurrentMusicSet() {
        return currentMusicSet;
    }

    /**
     * 1 after the library changed (songs hidden, restored or deleted); a screen that has reloaded
     * sets it back, e.g. to -1.
     */
    public void setUpdateFlag(int flag) {
        updateFlag = flag;
    }

    public int getUpdateFlag() {
        return updateFlag;
    }

    // ------------------------------------------------------------------------------------------
    // Helpers

    private void writeStoredInfo(SQLiteDatabase db, Music music) {
        ensureInfoRow(db, music.getId());
        ContentValues values = new ContentValues();
        values.put("rating", music.getRating());
        values.put("rate_time", music.getRateTime());
        values.put("play_count", music.getPlayCount());
        values.put("last_play_time", music.getLastPlayTime());
        values.put("delete_flag", music.getDeleteFlag());
        values.put("delete_time", music.getDeleteTime());
        values.put("lyric_path", music.getLyricPath());
        values.put("lyric_offset", music.getLyricOffset());
        values.put("artwork_path", music.getArtworkPath());
        db.update("music_info", values, "music_id = ?", new String[]{String.valueOf(music.getId())});
    }

    private static void ensureInfoRow(SQLiteDatabase db, int musicId) {
        ContentValues values = new ContentValues();
        values.put("music_id", musicId);
        db.insertWithOnConflict("music_info", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    private Set<Integer> queryIds(String sql, String arg) {
        Set<Integer> ids = new HashSet<>();
        Cursor cursor = null;
        try {
            cursor = database.getReadableDatabase().rawQuery(sql, new String[]{arg});
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        } finally {
            closeQuietly(cursor);
        }
        return ids;
    }

    private List<Integer> queryOrderedIds(int setId) {
        List<Integer> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.getReadableDatabase().rawQuery("SELECT music_id FROM set_music WHERE set_id = ?"
                    + " ORDER BY position, rowid", new String[]{String.valueOf(setId)});
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        } finally {
            closeQuietly(cursor);
        }
        return ids;
    }

    private List<String> queryHiddenFolders() {
        List<String> folders = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.getReadableDatabase().rawQuery("SELECT path FROM hidden_folder ORDER BY hide_time DESC", null);
            while (cursor.moveToNext()) {
                folders.add(cursor.getString(0));
            }
        } finally {
            closeQuietly(cursor);
        }
        return folders;
    }

    private ArrayList<Music> limit(ArrayList<Music> musics) {
        int limit = PlaylistLimitStore.getLimit();
        if (limit > 0 && musics.size() > limit) {
            return new ArrayList<>(musics.subList(0, limit));
        }
        return musics;
    }

    /**
     * A playlist or the favourites keep the order the user gave them until a sort style is
     * chosen for them.
     */
    private static String getSortStyle(int setId) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        if (setId >= MusicSet.FAVORITE && !preferences.contains("pref_sort_style" + setId)) {
            return "custom";
        }
        return preferences.getSortStyle(setId);
    }

    private static boolean isSortReverse(int setId) {
        return MusicPreferences.getInstance().isSortReverse(setId);
    }

    /**
     * Sort styles: "title", "artist", "album", "track", "name" (file name), "date" (newest
     * first), "rate_time" (latest rated first), "duration", "year". Any other style ("custom")
     * keeps the set's own order.
     */
    private static void sortMusics(List<Music> musics, String style, boolean reverse) {
        Comparator<Music> comparator = musicComparator(style);
        if (comparator != null) {
            Collections.sort(musics, comparator);
        }
        if (reverse) {
            Collections.reverse(musics);
        }
    }

    private static Comparator<Music> musicComparator(String style) {
        final Collator collator = Collator.getInstance();
        final Comparator<Music> byTitle = new Comparator<Music>() {
            @Override
            public int compare(Music a, Music b) {
                return collator.compare(nameOf(a.getTitle()), nameOf(b.getTitle()));
            }
        };
        if ("title".equals(style)) {
            return byTitle;
        } else if ("artist".equals(style)) {
            return new Comparator<Music>() {
                @Override
                public int compare(Music a, Music b) {
                    int order = collator.compare(nameOf(a.getArtist()), nameOf(b.getArtist()));
                    return order != 0 ? order : byTitle.compare(a, b);
                }
            };
        } else if ("album".equals(style)) {
            return new Comparator<Music>() {
                @Override
                public int compare(Music a, Music b) {
                    int order = collator.compare(nameOf(a.getAlbum()), nameOf(b.getAlbum()));
                    return order != 0 ? order : a.getTrack() != b.getTrack() ? a.getTrack() - b.getTrack() : byTitle.compare(a, b);
                }
            };
        } else if ("track".equals(style)) {
            return new Comparator<Music>() {
                @Override
                public int compare(Music a, Music b) {
                    return a.getTrack() != b.getTrack() ? a.getTrack() - b.getTrack() : byTitle.compare(a, b);
                }
            };
        } else if ("name".equals(style)) {
            return new Comparator<Music>() {
                @Override
                public int compare(Music a, Music b) {
                    return collator.compare(nameOf(a.getDisplayName()), nameOf(b.getDisplayName()));
                }
            };
        } else if ("date".equals(style)) {
            return new Comparator<Music>() {
                @Override
                public int compare(Music a, Music b) {
                    int order = compareLongs(b.getDateAdded(), a.getDateAdded());
                    return order != 0 ? order : byTitle.compare(a, b);
                }
            };
        } else if ("rate_time".equals(style)) {
            return new Comparator<Music>() {
                @Override
                public int compare(Music a, Music b) {
                    return compareLongs(b.getRateTime(), a.getRateTime());
                }
            };
        } else if ("duration".equals(style)) {
            return new Comparator<Music>() {
                @Override
                public int compare(Music a, Music b) {
                    return compareLongs(a.getDuration(), b.getDuration());
                }
            };
        } else if ("year".equals(style)) {
            return new Comparator<Music>() {
                @Override
                public int compare(Music a, Music b) {
                    return a.getYear() != b.getYear() ? a.getYear() - b.getYear() : byTitle.compare(a, b);
                }
            };
        }
        return null;
    }

    /**
     * Set sort styles: "count" (most songs first), "album_count" (most albums first), "date"
     * (newest song first), "path" (a folder's full path), "artist" for albums (by their artist);
     * anything else sorts by name (a folder by its last path segment).
     */
    private static Comparator<MusicSet> setComparator(final int type, String style, final Map<String, Long> newest) {
        final Collator collator = Collator.getInstance();
        final Comparator<MusicSet> byName = new Comparator<MusicSet>() {
            @Override
            public int compare(MusicSet a, MusicSet b) {
                if (type == MusicSet.FOLDER) {
                    int order = collator.compare(new File(a.getName()).getName(), new File(b.getName()).getName());
                    return order != 0 ? order : collator.compare(a.getName(), b.getName());
                }
                return collator.compare(a.getName(), b.getName());
            }
        };
        if ("count".equals(style)) {
            return new Comparator<MusicSet>() {
                @Override
                public int compare(MusicSet a, MusicSet b) {
                    int order = b.getMusicCount() - a.getMusicCount();
                    return order != 0 ? order : byName.compare(a, b);
                }
            };
        } else if ("album_count".equals(style)) {
            return new Comparator<MusicSet>() {
                @Override
                public int compare(MusicSet a, MusicSet b) {
                    int order = b.getAlbumCount() - a.getAlbumCount();
                    return order != 0 ? order : byName.compare(a, b);
                }
            };
        } else if ("date".equals(style)) {
            return new Comparator<MusicSet>() {
                @Override
                public int compare(MusicSet a, MusicSet b) {
                    int order = compareLongs(newest.get(b.getName()), newest.get(a.getName()));
                    return order != 0 ? order : byName.compare(a, b);
                }
            };
        } else if ("path".equals(style)) {
            return new Comparator<MusicSet>() {
                @Override
                public int compare(MusicSet a, MusicSet b) {
                    return collator.compare(a.getName(), b.getName());
                }
            };
        } else if ("artist".equals(style) && type == MusicSet.ALBUM) {
            return new Comparator<MusicSet>() {
                @Override
                public int compare(MusicSet a, MusicSet b) {
                    int order = collator.compare(nameOf(a.getDes()), nameOf(b.getDes()));
                    return order != 0 ? order : byName.compare(a, b);
                }
            };
        }
        return byName;
    }

    private static int compareLongs(long a, long b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    private static Map<Integer, Music> mapById(List<Music> musics) {
        Map<Integer, Music> map = new HashMap<>();
        for (Music music : musics) {
            map.put(music.getId(), music);
        }
        return map;
    }

    private static String nameOf(String name) {
        return name == null ? "" : name;
    }

    private static String folderOf(String path) {
        if (path == null) {
            return "";
        }
        int index = path.lastIndexOf('/');
        return index > 0 ? path.substring(0, index) : "/";
    }

    private static String trimFolder(String folder) {
        if (folder == null) {
            return "";
        }
        return folder.length() > 1 && folder.endsWith("/") ? folder.substring(0, folder.length() - 1) : folder;
    }

    /**
     * True when the file lies in one of the folders or below it.
     */
    private static boolean isInFolders(String path, List<String> folders) {
        if (path == null) {
            return false;
        }
        for (String folder : folders) {
            if (path.startsWith(folder.endsWith("/") ? folder : folder + "/")) {
                return true;
            }
        }
        return false;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    private static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    private static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * The app's own tables. music_info holds one row per song that has stored fields; playlist
     * holds the user playlists (row 1 is the favourite set, so user playlists start at 2);
     * set_music holds the songs of the playlists, the favourites and the saved queue (-9) with
     * their order; hidden_folder holds the hidden folder paths.
     */
    private static final class LibraryDatabase extends SQLiteOpenHelper {

        private final Context context;

        LibraryDatabase(Context context) {
            super(context, "music_library.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE music_info (music_id INTEGER PRIMARY KEY, rating INTEGER NOT NULL DEFAULT 0,"
                    + " rate_time INTEGER NOT NULL DEFAULT 0, play_count INTEGER NOT NULL DEFAULT 0,"
                    + " last_play_time INTEGER NOT NULL DEFAULT 0, hidden INTEGER NOT NULL DEFAULT 0,"
                    + " delete_flag INTEGER NOT NULL DEFAULT 0, delete_time INTEGER NOT NULL DEFAULT 0,"
                    + " lyric_path TEXT, lyric_offset INTEGER NOT NULL DEFAULT 0, artwork_path TEXT)");
            db.execSQL("CREATE TABLE playlist (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, des TEXT,"
                    + " album_net_path TEXT, sort INTEGER NOT NULL DEFAULT 0, create_time INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE set_music (set_id INTEGER NOT NULL, music_id INTEGER NOT NULL,"
                    + " position INTEGER NOT NULL DEFAULT 0, add_time INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE INDEX set_music_order ON set_music (set_id, position)");
            db.execSQL("CREATE TABLE hidden_folder (path TEXT PRIMARY KEY, hide_time INTEGER NOT NULL DEFAULT 0)");
            ContentValues favorite = new ContentValues();
            favorite.put("_id", MusicSet.FAVORITE);
            favorite.put("name", context.getString(R.string.favorite));
            favorite.put("create_time", System.currentTimeMillis());
            db.insert("playlist", null, favorite);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
