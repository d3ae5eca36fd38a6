/*
 * Stand-in for Android's media provider (MediaStore, authority "media") under Robolectric, which
 * has none. It serves MediaStore's audio table (content://media/<volume>/audio/media and its
 * rows) for the audio files found under a music folder, with title, artist, album, genre, track,
 * year and duration read from their tags by jaudiotagger, the way the device's media scanner
 * fills them. Register it in a test with
 *     Robolectric.setupContentProvider(AudioMediaProvider.class, MediaStore.AUTHORITY);
 * The folder is Environment.getExternalStorageDirectory() unless setMusicRoot(File) names another.
 * Queries take any selection, arguments and sort order (they run on an in-memory SQLite table);
 * delete removes the files, update keeps the changed values for later queries, openFile opens a
 * row's file.
 */
package host.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AudioMediaProvider extends ContentProvider {

    private static final Set<String> AUDIO_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp3", "m4a", "aac", "flac", "ogg", "oga", "opus", "wav", "wma", "aif", "aiff", "amr", "mid"));

    /** Column name and SQLite type of the audio table, as MediaStore names them. */
    private static final String[][] COLUMNS = {
            {MediaStore.Audio.Media._ID, "INTEGER"},
            {MediaStore.Audio.Media.DATA, "TEXT"},
            {MediaStore.Audio.Media.DISPLAY_NAME, "TEXT"},
            {MediaStore.Audio.Media.TITLE, "TEXT"},
            {MediaStore.Audio.Media.ARTIST, "TEXT"},
            {MediaStore.Audio.Media.ARTIST_ID, "INTEGER"},
            {MediaStore.Audio.Media.ALBUM, "TEXT"},
            {MediaStore.Audio.Media.ALBUM_ID, "INTEGER"},
            {MediaStore.Audio.Media.GENRE, "TEXT"},
            {MediaStore.Audio.Media.DURATION, "INTEGER"},
            {MediaStore.Audio.Media.SIZE, "INTEGER"},
            {MediaStore.Audio.Media.DATE_ADDED, "INTEGER"},
            {MediaStore.Audio.Media.DATE_MODIFIED, "INTEGER"},
            {MediaStore.Audio.Media.TRACK, "INTEGER"},
            {MediaStore.Audio.Media.YEAR, "INTEGER"},
            {MediaStore.Audio.Media.MIME_TYPE, "TEXT"},
            {MediaStore.Audio.Media.IS_MUSIC, "INTEGER"},
            {MediaStore.Audio.Media.IS_RINGTONE, "INTEGER"},
            {MediaStore.Audio.Media.IS_NOTIFICATION, "INTEGER"},
            {MediaStore.Audio.Media.IS_ALARM, "INTEGER"},
            {MediaStore.Audio.Media.IS_PODCAST, "INTEGER"},
    };

    private static volatile File musicRoot;

    /** Ids stay fixed per path (and per album or artist name) for the whole test run. */
    private static final Map<String, Integer> FILE_IDS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> ALBUM_IDS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> ARTIST_IDS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    /** Tags read once per path and modification time. */
    private static final Map<String, ContentValues> TAG_CACHE = new ConcurrentHashMap<>();
    /** Values written through update(), by row id. */
    private static final Map<Integer, ContentValues> UPDATES = new ConcurrentHashMap<>();

    static {
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
    }

    /**
     * The folder whose audio files (and those of its subfolders) the provider lists; null goes
     * back to the external storage directory.
     */
    public static void setMusicRoot(File root) {
        musicRoot = root;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return isItemUri(uri) ? "vnd.android.cursor.item/audio" : "vnd.android.cursor.dir/audio";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!isAudioUri(uri)) {
            return null;
        }
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            fillTable(db);
            String where = selection;
            List<String> args = new ArrayList<>();
            if (selectionArgs != null) {
                Collections.addAll(args, selectionArgs);
            }
            if (isItemUri(uri)) {
                where = (where == null || where.isEmpty() ? "" : "(" + where + ") AND ") + MediaStore.Audio.Media._ID + " = ?";
                args.add(uri.getLastPathSegment());
            }
            Cursor result = db.query("audio", projection, where, args.toArray(new String[0]), null, null, sortOrder);
            try {
                MatrixCursor cursor = new MatrixCursor(result.getColumnNames());
                while (result.moveToNext()) {
                    Object[] row = new Object[result.getColumnCount()];
                    for (int i = 0; i < row.length; i++) {
                        switch (result.getType(i)) {
                            case Cursor.FIELD_TYPE_INTEGER:
                                row[i] = result.getLong(i);
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                row[i] = result.getDouble(i);
                                break;
                            case Cursor.FIELD_TYPE_NULL:
                                row[i] = null;
                                break;
                            default:
                                row[i] = result.getString(i);
                                break;
                        }
                    }
                    cursor.addRow(row);
                }
                return cursor;
            } finally {
                result.close();
            }
        } finally {
            db.close();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Files appear by being put in the music folder.
        return null;
    }

    /**
     * Deletes the files of the matching rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (String path : matchingPaths(uri, selection, selectionArgs)) {
            File file = new File(path);
            if (!file.exists() || file.delete()) {
                TAG_CACHE.remove(path);
                count++;
            }
        }
        return count;
    }

    /**
     * Keeps the values for the matching rows; later queries return them.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        for (String path : matchingPaths(uri, selection, selectionArgs)) {
            int id = idOf(path);
            ContentValues stored = UPDATES.get(id);
            if (stored == null) {
                stored = new ContentValues();
                UPDATES.put(id, stored);
            }
            for (String key : values.keySet()) {
                if (isColumn(key)) {
                    Object value = values.get(key);
                    stored.put(key, value == null ? null : value instanceof Boolean ? (((Boolean) value) ? "1" : "0") : value.toString());
                }
            }
            count++;
        }
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!isItemUri(uri)) {
            throw new FileNotFoundException(uri.toString());
        }
        List<String> paths = matchingPaths(uri, null, null);
        if (paths.isEmpty()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(paths.get(0)), ParcelFileDescriptor.parseMode(mode));
    }

    private List<String> matchingPaths(Uri uri, String selection, String[] selectionArgs) {
        List<String> paths = new ArrayList<>();
        Cursor cursor = query(uri, new String[]{MediaStore.Audio.Media.DATA}, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    paths.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return paths;
    }

    private static boolean isColumn(String name) {
        for (String[] column : COLUMNS) {
            if (column[0].equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** content://media/<volume>/audio/media[/<id>] */
    private static boolean isAudioUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() >= 3 && "audio".equals(segments.get(1)) && "media".equals(segments.get(2))
                && (segments.size() == 3 || (segments.size() == 4 && isNumber(segments.get(3))));
    }

    private static boolean isItemUri(Uri uri) {
        return isAudioUri(uri) && uri.getPathSegments().size() == 4;
    }

    private static boolean isNumber(String text) {
        if (text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static void fillTable(SQLiteDatabase db) {
        StringBuilder create = new StringBuilder("CREATE TABLE audio (");
        for (int i = 0; i < COLUMNS.length; i++) {
            create.append(i == 0 ? "" : ", ").append(COLUMNS[i][0]).append(' ').append(COLUMNS[i][1]);
        }
        db.execSQL(create.append(')').toString());
        List<File> files = new ArrayList<>();
        File root = musicRoot != null ? musicRoot : Environment.getExternalStorageDirectory();
        collectAudioFiles(root, files);
        for (File file : files) {
            ContentValues values = new ContentValues(readFile(file));
            ContentValues updated = UPDATES.get(values.getAsInteger(MediaStore.Audio.Media._ID));
            if (updated != null) {
                values.putAll(updated);
            }
            db.insert("audio", null, values);
        }
    }

    private static void collectAudioFiles(File dir, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collectAudioFiles(child, out);
            } else if (AUDIO_EXTENSIONS.contains(extensionOf(child.getName()))) {
                out.add(child);
            }
        }
    }

    /**
     * The row of one file. Missing tags are filled as the media scanner does: the title is the
     * file name without its extension, the album the folder's name, the artist "<unknown>".
     */
    private static ContentValues readFile(File file) {
        String path = file.getAbsolutePath();
        String key = path + '@' + file.lastModified() + '@' + file.length();
        ContentValues cached = TAG_CACHE.get(key);
        if (cached != null) {
            return cached;
        }
        String name = file.getName();
        String baseName = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        String title = null;
        String artist = null;
        String album = null;
        String genre = null;
        int track = 0;
        int year = 0;
        long duration = 0;
        try {
            AudioFile audioFile = AudioFileIO.read(file);
            AudioHeader header = audioFile.getAudioHeader();
            if (header != null) {
                duration = Math.round(header.getPreciseTrackLength() * 1000);
            }
            Tag tag = audioFile.getTag();
            if (tag != null) {
                title = tag.getFirst(FieldKey.TITLE);
                artist = tag.getFirst(FieldKey.ARTIST);
                album = tag.getFirst(FieldKey.ALBUM);
                genre = tag.getFirst(FieldKey.GENRE);
                track = leadingNumber(tag.getFirst(FieldKey.TRACK)) + 1000 * leadingNumber(tag.getFirst(FieldKey.DISC_NO));
                year = leadingNumber(tag.getFirst(FieldKey.YEAR));
            }
        } catch (Exception e) {
            // Not readable as audio: listed with what the file name gives.
        }
        if (isEmpty(title)) {
            title = baseName;
        }
        if (isEmpty(artist)) {
            artist = MediaStore.UNKNOWN_STRING;
        }
        if (isEmpty(album)) {
            File parent = file.getParentFile();
            album = parent != null ? parent.getName() : MediaStore.UNKNOWN_STRING;
        }
        String folders = path.toLowerCase(Locale.ROOT);
        boolean ringtone = folders.contains("/ringtones/");
        boolean notification = folders.contains("/notifications/");
        boolean alarm = folders.contains("/alarms/");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media._ID, idOf(path));
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ARTIST_ID, idIn(ARTIST_IDS, artist));
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.ALBUM_ID, idIn(ALBUM_IDS, album));
        values.put(MediaStore.Audio.Media.GENRE, isEmpty(genre) ? null : genre);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        values.put(MediaStore.Audio.Media.DATE_ADDED, file.lastModified() / 1000);
        values.put(MediaStore.Audio.Media.DATE_MODIFIED, file.lastModified() / 1000);
        values.put(MediaStore.Audio.Media.TRACK, track);
        values.put(MediaStore.Audio.Media.YEAR, year);
        values.put(MediaStore.Audio.Media.MIME_TYPE, mimeTypeOf(extensionOf(name)));
        values.put(MediaStore.Audio.Media.IS_MUSIC, ringtone || notification || alarm ? 0 : 1);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, ringtone ? 1 : 0);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, notification ? 1 : 0);
        values.put(MediaStore.Audio.Media.IS_ALARM, alarm ? 1 : 0);
        values.put(MediaStore.Audio.Media.IS_PODCAST, 0);
        TAG_CACHE.put(key, values);
        return values;
    }

    private static int idOf(String path) {
        return idIn(FILE_IDS, path);
    }

    private static int idIn(Map<String, Integer> ids, String key) {
        return ids.computeIfAbsent(key, k -> NEXT_ID.getAndIncrement());
    }

    private static int leadingNumber(String text) {
        if (text == null) {
            return 0;
        }
        int value = 0;
        int i = 0;
        text = text.trim();
        while (i < text.length() && Character.isDigit(text.charAt(i)) && i < 9) {
            value = value * 10 + (text.charAt(i) - '0');
            i++;
        }
        return value;
    }

    private static String extensionOf(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static String mimeTypeOf(String extension) {
        switch (extension) {
            case "mp3":
                return "audio/mpeg";
            case "m4a":
            case "mp4":
            case "aac":
                return "audio/mp4";
            case "flac":
                return "audio/flac";
            case "ogg":
            case "oga":
            case "opus":
                return "audio/ogg";
            case "wav":
                return "audio/x-wav";
            default:
                return "audio/" + extension;
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
