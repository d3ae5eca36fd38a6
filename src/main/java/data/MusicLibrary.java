/*
 * Reads songs from MediaStore's audio table on every call and merges in the per-song fields,
 * favourite flags and hidden state kept in a private SQLite database. It then filters, groups and
 * sorts them for each kind of set. Every read goes from loadSet or getSets to select, which calls
 * querySongs and keeps the songs that belong to the set; nothing is cached, so each call costs a
 * full MediaStore query. All writes go through write, which holds writeLock and one transaction,
 * so callers on different threads never interleave their changes. Sort styles, reverse flags and
 * scan filters are read from MusicPreferences at call time.
 */
package data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.provider.MediaStore.Audio.Genres;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;
import android.util.Log;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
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
 * The music library: songs, artists, albums, folders and genres from MediaStore's audio table;
 * playlists, favourites (set 1), play counts and history, ratings, hidden songs and folders,
 * delete flags, the saved queue (set -9) and lyric and artwork paths in the app's own database.
 * Every method blocks; any thread may call them. Writes are serialised.
 */
public class MusicLibrary {

    private static final String TAG = "MusicLibrary";
    /**
     * Rows are ordered by position, and rowid breaks ties so songs stored with equal positions
     * keep their insertion order. Every read of a set's stored songs uses this query.
     */
    private static final String SET_IDS = "SELECT music_id FROM set_music WHERE set_id = ? ORDER BY position, rowid";
    /** The audio columns read; the genre column exists from Android 11 on. */
    private static final String[] SONG_COLUMNS = {Media._ID, Media.TITLE, Media.ARTIST, Media.ALBUM, Media.ALBUM_ID,
            Media.DURATION, Media.DATA, Media.SIZE, Media.DATE_ADDED, Media.TRACK, Media.YEAR, Media.GENRE};

    /**
     * Created lazily under the class lock in getInstance, from the context AppContext supplies.
     */
    private static MusicLibrary instance;

    private final Context context;
    private final LibraryDatabase database;
    /**
     * Held by write and createMusicSet so that database writes never run at the same time.
     */
    private final Object writeLock = new Object();

    /**
     * Volatile so that a set stored on one thread is seen by readers on other threads.
     */
    private volatile MusicSet currentMusicSet;
    /**
     * Starts at -1 and is volatile for the same cross-thread visibility.
     */
    private volatile int updateFlag = -1;

    private MusicLibrary(Context context) {
        this.context = context;
        this.database = new LibraryDatabase(context);
    }

    public static synchronized MusicLibrary getInstance() {
        if (instance == null) {
            instance = new MusicLibrary(AppContext.getInstance().getContext());
        }
        return instance;
    }

    public List<Music> getMusicList(int setId) {
        return loadSet(new MusicSet(setId));
    }

    /**
     * A new list of the set's songs in its sort style. Artist (-4), album (-5), folder (-6) and
     * genre (-8) sets are picked by name (a folder's name is its path).
     */
    public List<Music> getMusicList(MusicSet set) {
        return loadSet(set);
    }

    /**
     * Returns the same list as getMusicList(MusicSet), typed as ArrayList.
     */
    public ArrayList<Music> getMusics(MusicSet set) {
        return loadSet(set);
    }

    /**
     * Loads and sorts the whole set just to count it, so it costs as much as getMusicList.
     */
    public int getMusicCount(int setId) {
        return loadSet(new MusicSet(setId)).size();
    }

    /** Fills the set's song count, and for an artist its album count. */
    public void updateSetCount(MusicSet set) {
        // Both counts come from the same filtered list, so hidden and deleted songs are left out
        // of ordinary sets.
        List<Music> musics = loadSet(set);
        set.setMusicCount(musics.size());
        if (set.getId() == MusicSet.ARTIST) {
            set.setAlbumCount(albumCount(musics));
        }
    }

    /**
     * Selects the set's songs and then orders them by kind of set: the queue keeps its stored
     * order, deleted songs go newest deletion first, recently played and most played use fixed
     * orders plus the limit, and every other set ends in sortMusics.
     */
    private ArrayList<Music> loadSet(MusicSet set) {
        if (set == null) {
            return new ArrayList<>();
        }
        int setId = set.getId();
        // nameOf turns a null set name into the empty string before matching.
        ArrayList<Music> result = select(setId, nameOf(set.getName()));
        // Puts the newest play first; this is also the tie-break for most played.
        Comparator<Music> byPlayTime = (a, b) -> Long.compare(b.getLastPlayTime(), a.getLastPlayTime());
        switch (setId) {
            case MusicSet.PLAY_QUEUE:
                return result;
            case MusicSet.DELETED:
                // Deleted songs are ordered by deletion time alone, with no user sort style.
                Collections.sort(result, (a, b) -> Long.compare(b.getDeleteTime(), a.getDeleteTime()));
                return result;
            case MusicSet.RECENT_PLAY:
                // These two lists have no sort menu.
                Collections.sort(result, byPlayTime);
                return limit(result);
            case MusicSet.MOST_PLAYED:
                // Highest count first; for example, two songs with 5 plays each fall back to
                // whichever was played last.
                Collections.sort(result, then((a, b) -> b.getPlayCount() - a.getPlayCount(), byPlayTime));
                return limit(result);
            case MusicSet.RECENT_ADD:
                // The newest songs by date added are taken and cut to the limit. The case then
                // falls through to sortMusics, so the user's style orders only the songs that were
                // kept.
                Collections.sort(result, musicComparator("date"));
                result = limit(result);
                break;
            default:
                break;
        }
        sortMusics(result, setId);
        return result;
    }

    /**
     * The set's songs, unsorted. Deleted songs (flag 2) are only in the deleted set, hidden ones
     * only in the hidden set and the queue. The queue (with repeats), the playlists and the
     * favourites keep their stored order.
     */
    private ArrayList<Music> select(int setId, String name) {
        ArrayList<Music> result = new ArrayList<>();
        // Queried once per call; together with the hidden folders, it decides the visibility of
        // every song.
        Set<Integer> hiddenIds = new HashSet<>(queryIds("SELECT music_id FROM music_info WHERE hidden = ?", "1"));
        List<String> hiddenFolders = hiddenFolders();
        for (Music music : querySongs()) {
            boolean hidden = hiddenIds.contains(music.getId()) || isInFolders(music.getPath(), hiddenFolders);
            boolean deleted = music.getDeleteFlag() == 2;
            // For DELETED, a song is kept only with delete flag 2. For the queue, any non-deleted
            // song passes, hidden or not. For HIDDEN_FOLDERS, a non-deleted song passes when it is
            // hidden by id or by folder. For any other set, the song must be visible and pass
            // belongsTo.
            if (setId == MusicSet.DELETED ? deleted : !deleted && (setId == MusicSet.HIDDEN_FOLDERS ? hidden
                    : setId == MusicSet.PLAY_QUEUE || !hidden && belongsTo(setId, name, music))) {
                result.add(music);
            }
        }
        // Sets with stored membership are rebuilt from set_music in position order, which drops
        // ids that MediaStore no longer lists or that were filtered out above.
        if (setId == MusicSet.PLAY_QUEUE || setId >= MusicSet.FAVORITE) {
            Map<Integer, Music> byId = mapById(result);
            result.clear();
            for (int musicId : queryIds(SET_IDS, String.valueOf(setId))) {
                // The queue uses get, so a song queued twice appears twice; playlists use remove,
                // so a song stored twice in set_music shows only once.
                Music music = setId == MusicSet.PLAY_QUEUE ? byId.get(musicId) : byId.remove(musicId);
                if (music != null) {
                    result.add(music);
                }
            }
        }
        return result;
    }

    /**
     * Tests a song that select has already found visible. Named sets compare keyOf with the
     * requested name. Stored sets return true here, because select afterwards keeps only their
     * set_music ids. Set ids not listed return false.
     */
    private static boolean belongsTo(int setId, String name, Music music) {
        switch (setId) {
            case MusicSet.RECENT_PLAY:
                return music.getLastPlayTime() > 0;
            case MusicSet.MOST_PLAYED:
                return music.getPlayCount() > 0;
            case MusicSet.TOP_RATED:
                return music.getRating() > 0;
            case MusicSet.ARTIST:
            case MusicSet.ALBUM:
            case MusicSet.FOLDER:
            case MusicSet.GENRE:
                return name.equals(keyOf(setId, music));
            default:
                return setId >= MusicSet.FAVORITE || setId == MusicSet.ALL_SONGS || setId == MusicSet.FEATURED
                        || setId == MusicSet.DIRECTORY || setId == MusicSet.RECENT_ADD;
        }
    }

    /** Every song MediaStore lists that passes the scan filters, with its stored fields. */
    private List<Music> querySongs() {
        MusicPreferences preferences = MusicPreferences.getInstance();
        String selection = Media.DATA + " IS NOT NULL";
        List<String> args = new ArrayList<>();
        // Each enabled filter appends one clause with placeholders and adds its arguments in the
        // same order, so args stays aligned with the question marks.
        if (preferences.isIgnoreDurationEnable()) {
            selection += " AND " + Media.DURATION + " >= ?";
            args.add(String.valueOf(preferences.getExcludeMusicDuration()));
        }
        if (preferences.isIgnoreSizeEnable()) {
            selection += " AND " + Media.SIZE + " >= ?";
            args.add(String.valueOf(preferences.getExcludeMusicSize()));
        }
        if (preferences.isIgnoreRingtoneEnable()) {
            selection += " AND " + Media.IS_RINGTONE + " = ? AND " + Media.IS_NOTIFICATION + " = ? AND " + Media.IS_ALARM + " = ?";
            // One switch excludes ringtones, notifications and alarms together.
            Collections.addAll(args, "0", "0", "0");
        }
        // Before Android 11 the genre column is dropped from the projection, so index 11 is read
        // only when hasGenre is true.
        boolean hasGenre = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
        List<Music> songs = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                Arrays.copyOf(SONG_COLUMNS, hasGenre ? 12 : 11), selection, args.toArray(new String[0]), null)) {
            while (cursor != null && cursor.moveToNext()) {
                // The indices follow the order of SONG_COLUMNS, so changing that array means
                // changing these reads.
                Music music = new Music(cursor.getInt(0));
                music.setTitle(cursor.getString(1));
                music.setArtist(cursor.getString(2));
                music.setAlbum(cursor.getString(3));
                music.setAlbumId(cursor.getLong(4));
                music.setDuration(cursor.getInt(5));
                music.setPath(cursor.getString(6));
                music.setSize(cursor.getLong(7));
                // Converted to milliseconds to match the other times; for example, 1,000 s becomes
                // 1,000,000 ms.
                music.setDateAdded(cursor.getLong(8) * 1000L); // seconds in MediaStore
                music.setTrack(cursor.getInt(9));
                music.setYear(cursor.getInt(10));
                music.setGenre(hasGenre ? cursor.getString(11) : null);
                // A song with no title falls back to getDisplayName for its title.
                if (TextUtils.isEmpty(music.getTitle())) {
                    music.setTitle(music.getDisplayName());
                }
                songs.add(music);
            }
        } catch (RuntimeException e) {
            // No permission or no media provider: the library is empty.
            Log.e(TAG, "querySongs", e);
        }
        // Indexed by id for the genre merge and the music_info merge below.
        Map<Integer, Music> byId = mapById(songs);
        if (!hasGenre && !songs.isEmpty()) {
            fillGenres(byId);
        }
        // music_info rows for ids that MediaStore no longer lists find no song and are skipped.
        try (Cursor cursor = database.getReadableDatabase().rawQuery("SELECT music_id, rating, rate_time, play_count,"
                + " last_play_time, delete_flag, delete_time, lyric_path, lyric_offset, artwork_path FROM music_info", null)) {
            while (cursor.moveToNext()) {
                Music music = byId.get(cursor.getInt(0));
                if (music != null) {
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
            }
        }
        // Only favourites get a flag on the song; membership in other playlists is not marked.
        for (int musicId : queryIds(SET_IDS, String.valueOf(MusicSet.FAVORITE))) {
            if (byId.containsKey(musicId)) {
                byId.get(musicId).setFavorite(true);
            }
        }
        return songs;
    }

    /** Before Android 11 the genre comes from the genre table and its member lists. */
    private void fillGenres(Map<Integer, Music> byId) {
        ContentResolver resolver = context.getContentResolver();
        // Runs one member query per genre; a song listed under several genres keeps the name of
        // the last genre read.
        try (Cursor genres = resolver.query(Genres.EXTERNAL_CONTENT_URI, new String[]{Genres._ID, Genres.NAME}, null, null, null)) {
            while (genres != null && genres.moveToNext()) {
                try (Cursor members = resolver.query(Genres.Members.getContentUri("external", genres.getLong(0)),
                        new String[]{Genres.Members.AUDIO_ID}, null, null, null)) {
                    while (members != null && members.moveToNext()) {
                        if (byId.containsKey(members.getInt(0))) {
                            byId.get(members.getInt(0)).setGenre(genres.getString(1));
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            // A failure here leaves the genres unset instead of failing the whole load.
            Log.e(TAG, "fillGenres", e);
        }
    }

    /**
     * A new list of the artist (-4), album (-5), folder (-6) or genre (-8) sets of the visible
     * songs, with counts, in that kind's sort style; -14 gives the hidden folders.
     */
    public List<MusicSet> getSets(int type) {
        if (type != MusicSet.HIDDEN_FOLDERS) {
            // Every kind except hidden folders is grouped from the visible songs.
            return buildSets(type, select(MusicSet.ALL_SONGS, ""));
        }
        List<MusicSet> result = new ArrayList<>();
        List<Music> songs = select(MusicSet.HIDDEN_FOLDERS, "");
        // Each hidden folder becomes a folder set, newest hidden first, even when it has no songs.
        // A song under two nested hidden folders counts in both.
        for (String folder : hiddenFolders()) {
            MusicSet set = new MusicSet(MusicSet.FOLDER, folder, 0);
            for (Music music : songs) {
                if (isInFolders(music.getPath(), Collections.singletonList(folder))) {
                    count(set, music);
                }
            }
            result.add(set);
        }
        return result;
    }

    public ArrayList<MusicSet> getAlbumsByArtist(String artist) {
        // The albums are built only from that artist's visible songs and sorted in the album
        // style.
        return buildSets(MusicSet.ALBUM, select(MusicSet.ARTIST, nameOf(artist)));
    }

    /** The artist (-4) or album (-5) set of this name with its counts; empty if no song has it. */
    public MusicSet getMusicSet(int type, String name) {
        // A null name matches the empty key, which groups the songs with no artist or album.
        String key = nameOf(name);
        for (MusicSet set : getSets(type)) {
            if (key.equals(set.getName())) {
                return set;
            }
        }
        return new MusicSet(type, key, 0);
    }

    /**
     * Groups songs by keyOf in first-seen order and fills each set's count, art album id and album
     * count, plus, for albums, the first song's artist as des. It then sorts by the kind's style
     * and reverse flag. The newest date added in each group is kept aside for the date style.
     */
    private ArrayList<MusicSet> buildSets(int type, List<Music> musics) {
        Map<String, List<Music>> groups = new LinkedHashMap<>();
        for (Music music : musics) {
            String key = keyOf(type, music);
            // Songs with no key, such as those with an empty genre, join no set.
            if (key != null) {
                if (!groups.containsKey(key)) {
                    groups.put(key, new ArrayList<Music>());
                }
                groups.get(key).add(music);
            }
        }
        ArrayList<MusicSet> result = new ArrayList<>();
        Map<String, Long> newest = new HashMap<>();
        for (Map.Entry<String, List<Music>> group : groups.entrySet()) {
            List<Music> songs = group.getValue();
            MusicSet set = new MusicSet(type, group.getKey(), songs.size());
            // Every group holds at least one song, so the first song's album id and artist are
            // always present.
            set.setAlbumId(songs.get(0).getAlbumId());
            set.setDes(type == MusicSet.ALBUM ? songs.get(0).getArtist() : null);
            set.setAlbumCount(albumCount(songs));
            long date = 0;
            for (Music music : songs) {
                date = Math.max(date, music.getDateAdded());
            }
            newest.put(group.getKey(), date);
            result.add(set);
        }
        MusicPreferences preferences = MusicPreferences.getInstance();
        // Artist, album and folder have their own style settings; genre uses the per-type setting.
        String style = type == MusicSet.ARTIST ? preferences.getArtistSortStyle()
                : type == MusicSet.ALBUM ? preferences.getAlbumSortStyle()
                : type == MusicSet.FOLDER ? preferences.getFolderSortStyle() : preferences.getSortStyle(type);
        Collections.sort(result, setComparator(type, style, newest));
        if (type == MusicSet.ARTIST ? preferences.isArtistSortReverse()
                : type == MusicSet.ALBUM ? preferences.isAlbumSortReverse()
                : type == MusicSet.FOLDER ? preferences.isFolderSortReverse() : preferences.isSortReverse(type)) {
            // Reversal comes after sorting, so it flips the tie-breaks as well.
            Collections.reverse(result);
        }
        return result;
    }

    /** A song's artist, album, folder path or genre (null: in no set of that kind). */
    private static String keyOf(int type, Music music) {
        String path = nameOf(music.getPath());
        switch (type) {
            case MusicSet.ARTIST:
                return nameOf(music.getArtist());
            case MusicSet.ALBUM:
                return nameOf(music.getAlbum());
            case MusicSet.FOLDER:
                // For example, /storage/music/a.mp3 gives /storage/music, while /a.mp3 or a path
                // with no slash gives /.
                return path.lastIndexOf('/') > 0 ? path.substring(0, path.lastIndexOf('/')) : "/";
            case MusicSet.GENRE:
                // An empty genre returns null, so those songs are left out of the genre list.
                return TextUtils.isEmpty(music.getGenre()) ? null : music.getGenre();
            default:
                return null;
        }
    }

    /**
     * The user playlists (ids from 2) with song counts in the user's order; with
     * {@code withFavorite} the favourites first.
     */
    public ArrayList<MusicSet> getMusicSets(boolean withFavorite) {
        ArrayList<MusicSet> result = new ArrayList<>();
        try (Cursor cursor = database.getReadableDatabase().rawQuery("SELECT _id, name, des, album_net_path, sort"
                + " FROM playlist WHERE _id >= ? ORDER BY sort, _id", new String[]{withFavorite ? "1" : "2"})) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                // The favourites name comes from the app's string resource, not from the stored
                // name.
                MusicSet set = new MusicSet(id, id == MusicSet.FAVORITE ? context.getString(R.string.favorite) : cursor.getString(1), 0);
                set.setDes(cursor.getString(2));
                set.setAlbumNetPath(cursor.getString(3));
                set.setSort(cursor.getInt(4));
                result.add(set);
            }
        }
        // Counts include only songs visible in all songs, so hidden or deleted ones are left out.
        // The map is not built when there are no sets to count.
        Map<Integer, Music> visible = result.isEmpty() ? null : mapById(select(MusicSet.ALL_SONGS, ""));
        for (MusicSet set : result) {
            for (int musicId : queryIds(SET_IDS, String.valueOf(set.getId()))) {
                if (visible.containsKey(musicId)) {
                    // count also takes the album id of the first counted song for the cover.
                    count(set, visible.get(musicId));
                }
            }
        }
        return result;
    }

    /** Creates a user playlist at the end of the playlist order. */
    public MusicSet createMusicSet(String name) {
        // Holding writeLock stops two creations from reading the same MAX(sort).
        synchronized (writeLock) {
            // MAX skips the favourites row. With no user playlists it is null and read as 0, so
            // the first playlist gets sort 1.
            int sort = queryIds("SELECT MAX(sort) FROM playlist WHERE _id > ?", "1").get(0) + 1;
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("sort", sort);
            // insert returns the new row id, or -1 when the insert fails, and that value becomes
            // the set id.
            MusicSet set = new MusicSet((int) database.getWritableDatabase().insert("playlist", null, values), name, 0);
            set.setSort(sort);
            return set;
        }
    }

    public void renameMusicSet(MusicSet set, String name) {
        // The object's name changes only after the row has been written.
        write(db -> db.execSQL("UPDATE playlist SET name = ? WHERE _id = ?", new Object[]{name, set.getId()}));
        set.setName(name);
    }

    /** Stores {@code MusicSet.getSort()} of each playlist. */
    public void updatePlaylistSort(List<MusicSet> sets) {
        write(db -> {
            for (MusicSet set : sets) {
                // All new sort values are written in one transaction, so either every playlist
                // takes its new place or none does.
                db.execSQL("UPDATE playlist SET sort = ? WHERE _id = ?", new Object[]{set.getSort(), set.getId()});
            }
        });
    }

    /** Deletes a user playlist and its songs; the favourites and built-in lists stay. */
    public void deleteMusicSet(MusicSet set) {
        // Ids up to FAVORITE are left alone, so neither the favourites nor the built-in sets with
        // negative ids are deleted here.
        if (set.getId() > MusicSet.FAVORITE) {
            write(db -> {
                // The members are removed first, in the same transaction, so no set_music rows
                // outlive their playlist.
                db.execSQL("DELETE FROM set_music WHERE set_id = ?", new Object[]{set.getId()});
                db.execSQL("DELETE FROM playlist WHERE _id = ?", new Object[]{set.getId()});
            });
        }
    }

    /**
     * Empties a playlist, the favourites or the queue, or clears the history of recently played,
     * the counts of most played or the ratings of top rated.
     */
    public void clearMusicSet(MusicSet set) {
        // A null song id makes clear act on every song of the set.
        write(db -> clear(db, set.getId(), null));
    }

    /**
     * Adds songs not yet in it to a playlist or the favourites, at the end or (add position 0) at
     * the top in the given order. Returns how many were added.
     */
    public int insertMusics(List<Music> musics, int setId) {
        // Collected outside the write so that the count can be returned after it.
        List<Music> added = new ArrayList<>();
        if (setId < MusicSet.FAVORITE) {
            return 0;
        }
        write(db -> {
            // Holds the existing members and the ids added so far, so repeats in the list and
            // songs already in the set are skipped.
            Set<Integer> present = new HashSet<>(queryIds(SET_IDS, String.valueOf(setId)));
            boolean atTop = MusicPreferences.getInstance().getPlaylistAddPosition() == 0;
            // With an empty set, the MIN or MAX is null and read as 0.
            int position = queryIds("SELECT " + (atTop ? "MIN" : "MAX") + "(position) FROM set_music WHERE set_id = ?",
                    String.valueOf(setId)).get(0);
            for (Music music : musics) {
                // Null entries and songs without a positive id are never stored.
                if (music != null && music.getId() > 0 && present.add(music.getId())) {
                    added.add(music);
                }
            }
            for (int i = 0; i < added.size(); i++) {
                // For example, with positions 0 to 4 and three new songs: at the top they get -3,
                // -2 and -1 in list order; at the end they get 5, 6 and 7.
                addToSet(db, setId, added.get(i).getId(), atTop ? position - added.size() + i : position + 1 + i);
            }
        });
        return added.size();
    }

    /**
     * Takes songs out of a playlist, the favourites or the queue, or clears their history, count
     * or rating in recently played, most played or top rated.
     */
    public void deleteMusics(List<Music> musics, int setId) {
        write(db -> {
            for (Music music : musics) {
                // Each song is cleared separately, but all of them run inside one transaction.
                clear(db, setId, music.getId());
            }
        });
    }

    /**
     * Stores the set's order: the queue (-9) becomes the list; a playlist or the favourites take
     * the list's order for their songs.
     */
    public void updateMusics(List<Music> musics, int setId) {
        write(db -> {
            if (setId == MusicSet.PLAY_QUEUE) {
                // The queue is rewritten whole, so both repeats and the new order persist, with
                // positions running from 0 to size minus 1.
                db.execSQL("DELETE FROM set_music WHERE set_id = ?", new Object[]{setId});
            }
            for (int i = 0; i < musics.size(); i++) {
                if (setId == MusicSet.PLAY_QUEUE) {
                    addToSet(db, setId, musics.get(i).getId(), i);
                } else if (setId >= MusicSet.FAVORITE) {
                    // Only rows already in the set are renumbered. Songs in the list but not in
                    // the set are not added, and set members missing from the list keep their old
                    // position.
                    db.execSQL("UPDATE set_music SET position = ? WHERE set_id = ? AND music_id = ?",
                            new Object[]{i, setId, musics.get(i).getId()});
                }
            }
        });
    }

    /**
     * Stores the song's rating, play count and time, delete flag and time, lyric path and offset
     * and artwork path; with {@code writeMediaStore} also its title, artist, album and genre.
     *
     * @return false when MediaStore took none of them
     */
    public boolean updateMusic(Music music, boolean writeMediaStore) {
        // The local fields are written first and stay even if MediaStore refuses the tags.
        updateMusics(Collections.singletonList(music));
        if (writeMediaStore) {
            ContentValues values = new ContentValues();
            values.put(Media.TITLE, music.getTitle());
            values.put(Media.ARTIST, music.getArtist());
            values.put(Media.ALBUM, music.getAlbum());
            values.put(Media.GENRE, music.getGenre());
            try {
                // Returns true only when MediaStore reports at least one updated row; without
                // writeMediaStore the method returns true.
                return context.getContentResolver().update(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, music.getId()),
                        values, null, null) > 0;
            } catch (RuntimeException e) {
                Log.e(TAG, "updateMusic", e);
                return false;
            }
        }
        return true;
    }

    public void updateMusics(List<Music> musics) {
        write(db -> {
            for (Music music : musics) {
                // Writes one row per song, creating it if needed; the hidden column is not
                // touched.
                updateInfo(db, music.getId(), "rating = ?, rate_time = ?, play_count = ?, last_play_time = ?, delete_flag = ?,"
                                + " delete_time = ?, lyric_path = ?, lyric_offset = ?, artwork_path = ?",
                        music.getRating(), music.getRateTime(), music.getPlayCount(), music.getLastPlayTime(), music.getDeleteFlag(),
                        music.getDeleteTime(), music.getLyricPath(), music.getLyricOffset(), music.getArtworkPath());
            }
        });
    }

    /** Sets the rating and its time, which orders top rated (-13). */
    public void updateRating(int musicId, int rating) {
        // The time is taken before waiting on writeLock, so it records when the rating was asked
        // for.
        long now = System.currentTimeMillis();
        write(db -> updateInfo(db, musicId, "rating = ?, rate_time = ?", rating, now));
    }

    /** Counts one more play and makes the song the most recently played. */
    public void addPlayHistory(Music music) {
        // Songs without a positive id are not recorded.
        if (music == null || music.getId() <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        // The count is incremented in SQL, so the stored value stays right even if this Music
        // object was stale; the object is then brought in line.
        write(db -> updateInfo(db, music.getId(), "play_count = play_count + 1, last_play_time = ?", now));
        music.setPlayCount(music.getPlayCount() + 1);
        music.setLastPlayTime(now);
    }

    public boolean isFavorite(int musicId) {
        // Checks set_music directly instead of loading the set, so a hidden or deleted favourite
        // still counts.
        return !queryIds("SELECT music_id FROM set_music WHERE set_id = ? AND music_id = ?", "1", String.valueOf(musicId)).isEmpty();
    }

    public void setFavorite(Music music, boolean favorite) {
        if (favorite) {
            // Adding goes through insertMusics, so a song that is already a favourite is not
            // stored twice; the flag on the object is set either way.
            insertMusics(Collections.singletonList(music), MusicSet.FAVORITE);
        } else {
            deleteMusics(Collections.singletonList(music), MusicSet.FAVORITE);
        }
        music.setFavorite(favorite);
    }

    /** Hides a song from every list but the hidden one (-14), or shows it again. */
    public void setHidden(Music music, boolean hidden) {
        // Hiding by id works independently of the hidden folders.
        write(db -> updateInfo(db, music.getId(), "hidden = ?", hidden ? 1 : 0));
    }

    /** Hides a folder with its subfolders, or shows it again; for other sets, each of its songs. */
    public void setHidden(MusicSet set, boolean hidden) {
        if (set.getId() != MusicSet.FOLDER) {
            // Each song goes through its own write and transaction.
            for (Music music : loadSet(set)) {
                setHidden(music, hidden);
            }
            return;
        }
        // Stored without a trailing slash.
        String folder = nameOf(set.getPath()).replaceFirst("(.)/$", "$1");
        write(db -> {
            if (hidden) {
                // REPLACE refreshes hide_time for a folder that is already hidden, which moves it
                // to the front of hiddenFolders.
                db.execSQL("INSERT OR REPLACE INTO hidden_folder (path, hide_time) VALUES (?, ?)",
                        new Object[]{folder, System.currentTimeMillis()});
            } else {
                // Only the exact path is removed, so a subfolder hidden on its own stays hidden.
                db.execSQL("DELETE FROM hidden_folder WHERE path = ?", new Object[]{folder});
            }
        });
    }

    public void setCurrentMusicSet(MusicSet set) {
        currentMusicSet = set;
    }

    /** 1 marks the library as changed; a screen that has reloaded sets it back, e.g. to -1. */
    public void setUpdateFlag(int flag) {
        updateFlag = flag;
    }

    /**
     * Receives the open writable database and always runs inside the transaction that write opens.
     */
    private interface Write {
        void run(SQLiteDatabase db);
    }

    /** Runs the writes in one transaction, one writer at a time. */
    private void write(Write write) {
        synchronized (writeLock) {
            SQLiteDatabase db = database.getWritableDatabase();
            db.beginTransaction();
            try {
                // If run throws, setTransactionSuccessful is skipped and endTransaction rolls
                // everything back before the exception leaves.
                write.run(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /** Sets columns of the song's music_info row, made first if missing. */
    private static void updateInfo(SQLiteDatabase db, int musicId, String assignments, Object... values) {
        // Makes sure the row exists so the UPDATE below always has a row to change; the column
        // defaults fill in the rest.
        db.execSQL("INSERT OR IGNORE INTO music_info (music_id) VALUES (?)", new Object[]{musicId});
        // musicId is appended for the final placeholder; for example, updateRating passes its
        // rating and time, giving the args rating, time, musicId.
        Object[] args = Arrays.copyOf(values, values.length + 1);
        args[values.length] = musicId;
        db.execSQL("UPDATE music_info SET " + assignments + " WHERE music_id = ?", args);
    }

    /**
     * Takes the song (null: every song) out of a playlist, the favourites or the queue, or clears
     * its play time, play count or rating for recently played, most played or top rated.
     */
    private static void clear(SQLiteDatabase db, int setId, Integer musicId) {
        // ?1 is the reset value 0 and ?2 is the song id; top rated uses ?1 twice to zero both
        // rating and rate_time.
        String reset = setId == MusicSet.RECENT_PLAY ? "last_play_time = ?1" : setId == MusicSet.MOST_PLAYED
                ? "play_count = ?1" : setId == MusicSet.TOP_RATED ? "rating = ?1, rate_time = ?1" : null;
        if (setId >= MusicSet.FAVORITE || setId == MusicSet.PLAY_QUEUE) {
            // When the id is null, IFNULL(?2, music_id) compares music_id with itself, which
            // matches every row of the set.
            db.execSQL("DELETE FROM set_music WHERE set_id = ?1 AND music_id = IFNULL(?2, music_id)", new Object[]{setId, musicId});
        } else if (reset != null) {
            // Set ids that match neither branch change nothing.
            db.execSQL("UPDATE music_info SET " + reset + " WHERE music_id = IFNULL(?2, music_id)", new Object[]{0, musicId});
        }
    }

    private static void addToSet(SQLiteDatabase db, int setId, int musicId, int position) {
        // The table has no unique key; callers check for duplicates where it matters.
        db.execSQL("INSERT INTO set_music (set_id, music_id, position) VALUES (?, ?, ?)", new Object[]{setId, musicId, position});
    }

    /** The first column of each row as an int (0 for null). */
    private List<Integer> queryIds(String sql, String... args) {
        List<Integer> ids = new ArrayList<>();
        // MAX or MIN over no rows still gives one null row, which is why callers can take get(0).
        try (Cursor cursor = database.getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        }
        return ids;
    }

    private List<String> hiddenFolders() {
        List<String> folders = new ArrayList<>();
        // Newest hidden first; this order drives the hidden folders list.
        try (Cursor cursor = database.getReadableDatabase().rawQuery("SELECT path FROM hidden_folder ORDER BY hide_time DESC", null)) {
            while (cursor.moveToNext()) {
                folders.add(cursor.getString(0));
            }
        }
        return folders;
    }

    private static ArrayList<Music> limit(ArrayList<Music> musics) {
        // A limit of 0 or less means no cut. Otherwise a new list holds the first limit songs; for
        // example, 120 songs with a limit of 100 keeps indexes 0 to 99.
        int limit = PlaylistLimitStore.getLimit();
        return limit > 0 && musics.size() > limit ? new ArrayList<>(musics.subList(0, limit)) : musics;
    }

    /**
     * Sorts in the set's sort style and reverse flag; a playlist or the favourites keep the
     * user's order until a style is chosen for them.
     */
    private static void sortMusics(List<Music> musics, int setId) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        // A playlist sorts only once its own style key is stored. Other sets always look up a
        // style, and an unknown style gives null, which keeps the order.
        Comparator<Music> comparator = setId >= MusicSet.FAVORITE && !preferences.contains("pref_sort_style" + setId)
                ? null : musicComparator(preferences.getSortStyle(setId));
        if (comparator != null) {
            Collections.sort(musics, comparator);
        }
        // Reversal applies even without a comparator, flipping a playlist's stored order.
        if (preferences.isSortReverse(setId)) {
            Collections.reverse(musics);
        }
    }

    /** The song sort styles; "date" and "rate_time" put the newest first, "custom" keeps the order. */
    private static Comparator<Music> musicComparator(String style) {
        // Uses the collation rules of the default locale, so names compare by language rules
        // rather than by raw char codes.
        Collator collator = Collator.getInstance();
        Comparator<Music> byTitle = (a, b) -> collator.compare(nameOf(a.getTitle()), nameOf(b.getTitle()));
        // Orders by track number, then by title when the track numbers are equal.
        Comparator<Music> byTrack = then((a, b) -> a.getTrack() - b.getTrack(), byTitle);
        // String.valueOf turns a null style into the text "null", which falls to the default case
        // instead of throwing.
        switch (String.valueOf(style)) {
            case "title":
                return byTitle;
            case "artist":
                return then((a, b) -> collator.compare(nameOf(a.getArtist()), nameOf(b.getArtist())), byTitle);
            case "album":
                // Orders by album name, then by track within the album, then by title.
                return then((a, b) -> collator.compare(nameOf(a.getAlbum()), nameOf(b.getAlbum())), byTrack);
            case "track":
                return byTrack;
            case "date":
                return then((a, b) -> Long.compare(b.getDateAdded(), a.getDateAdded()), byTitle);
            case "rate_time":
                return (a, b) -> Long.compare(b.getRateTime(), a.getRateTime());
            case "duration":
                // Shortest song first.
                return (a, b) -> a.getDuration() - b.getDuration();
            default:
                return null;
        }
    }

    /**
     * "count" and "album_count" put the most first, "date" the newest song, "path" sorts folders
     * by full path, "artist" albums by artist; else by name (a folder's last path segment).
     */
    private static Comparator<MusicSet> setComparator(int type, String style, Map<String, Long> newest) {
        Collator collator = Collator.getInstance();
        // Compares full names; for folders, that is the full path.
        Comparator<MusicSet> byPath = (a, b) -> collator.compare(a.getName(), b.getName());
        Comparator<MusicSet> byName = type != MusicSet.FOLDER ? byPath
                : then((a, b) -> collator.compare(new File(a.getName()).getName(), new File(b.getName()).getName()), byPath);
        switch (String.valueOf(style)) {
            case "count":
                return then((a, b) -> b.getMusicCount() - a.getMusicCount(), byName);
            case "album_count":
                return then((a, b) -> b.getAlbumCount() - a.getAlbumCount(), byName);
            case "date":
                // newest holds every grouped name, because buildSets fills it for each group.
                return then((a, b) -> Long.compare(newest.get(b.getName()), newest.get(a.getName())), byName);
            case "path":
                return byPath;
            case "artist":
                return type != MusicSet.ALBUM ? byName
                        : then((a, b) -> collator.compare(nameOf(a.getDes()), nameOf(b.getDes())), byName);
            default:
                return byName;
        }
    }

    /** The first order, ties broken by the second. */
    private static <T> Comparator<T> then(Comparator<T> first, Comparator<T> second) {
        return (a, b) -> {
            int order = first.compare(a, b);
            return order != 0 ? order : second.compare(a, b);
        };
    }

    /** Counts the song into the set; the first song gives the set's album art. */
    private static void count(MusicSet set, Music music) {
        if (set.getMusicCount() == 0) {
            set.setAlbumId(music.getAlbumId());
        }
        set.setMusicCount(set.getMusicCount() + 1);
    }

    private static Map<Integer, Music> mapById(List<Music> musics) {
        Map<Integer, Music> map = new HashMap<>();
        for (Music music : musics) {
            // If an id repeats, the map keeps the last song with that id.
            map.put(music.getId(), music);
        }
        return map;
    }

    private static int albumCount(List<Music> musics) {
        // Songs without an album all count as one album, under the empty name.
        Set<String> albums = new HashSet<>();
        for (Music music : musics) {
            albums.add(nameOf(music.getAlbum()));
        }
        return albums.size();
    }

    private static String nameOf(String name) {
        return name == null ? "" : name;
    }

    /** True when the file lies in one of the folders or below it. */
    private static boolean isInFolders(String path, List<String> folders) {
        for (String folder : folders) {
            // A slash is added before matching, so /music/rock does not claim
            // /music/rockabilly/a.mp3; a null path is in no folder.
            if (path != null && path.startsWith(folder.endsWith("/") ? folder : folder + "/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * music_info: a song's stored fields; playlist: row 1 is the favourites; set_music: the songs
     * of the playlists, favourites and queue with their order; hidden_folder.
     */
    private static final class LibraryDatabase extends SQLiteOpenHelper {

        private final Context context;

        LibraryDatabase(Context context) {
            // The file is opened lazily by the first getReadableDatabase or getWritableDatabase
            // call, which runs onCreate on a new file.
            super(context, "music_library.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE music_info (music_id INTEGER PRIMARY KEY, rating INTEGER DEFAULT 0, rate_time INTEGER DEFAULT 0,"
                    + " play_count INTEGER DEFAULT 0, last_play_time INTEGER DEFAULT 0, hidden INTEGER DEFAULT 0,"
                    + " delete_flag INTEGER DEFAULT 0, delete_time INTEGER DEFAULT 0, lyric_path TEXT, lyric_offset INTEGER DEFAULT 0,"
                    + " artwork_path TEXT)");
            db.execSQL("CREATE TABLE playlist (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, des TEXT, album_net_path TEXT,"
                    + " sort INTEGER DEFAULT 0)");
            // With no unique key, the same song can be stored twice; the queue relies on that for
            // repeats.
            db.execSQL("CREATE TABLE set_music (set_id INTEGER, music_id INTEGER, position INTEGER DEFAULT 0)");
            // Matches SET_IDS, which filters by set_id and orders by position.
            db.execSQL("CREATE INDEX set_music_order ON set_music (set_id, position)");
            db.execSQL("CREATE TABLE hidden_folder (path TEXT PRIMARY KEY, hide_time INTEGER DEFAULT 0)");
            // The favourites row is made with the app's favourite name; AUTOINCREMENT then gives
            // user playlists higher ids.
            db.execSQL("INSERT INTO playlist (_id, name) VALUES (?, ?)", new Object[]{MusicSet.FAVORITE, context.getString(R.string.favorite)});
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
