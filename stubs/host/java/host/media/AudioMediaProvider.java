/*
 * Stand-in for Android's media provider (MediaStore, authority "media") under Robolectric, which
 * has none. It serves MediaStore's audio table (content://media/<volume>/audio/media) for the
 * audio files found under a music folder, with title, artist, album, genre, track, year and
 * duration read from their tags by jaudiotagger, the way the device's media scanner fills them.
 * Register it in a test with
 *     Robolectric.setupContentProvider(AudioMediaProvider.class, MediaStore.AUTHORITY);
 * The folder is Environment.getExternalStorageDirectory() unless setMusicRoot(File) names another.
 * Queries take any selection, arguments and sort order (they run on an in-memory SQLite table);
 * other tables give no cursor. A song's uri (.../audio/media/<id>) opens its file read-only, and
 * an update of it writes the new title, artist, album and genre into the file's tags, from which
 * the rows are read; a WAV keeps the tag kinds it has (RIFF INFO, ID3 or both).
 */
package host.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.wav.WavSaveOptions;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioMediaProvider extends ContentProvider {

    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList(
            "mp3", "m4a", "aac", "flac", "ogg", "oga", "opus", "wav", "wma", "aif", "aiff", "amr", "mid");

    /** The columns the app reads or selects on, as MediaStore names them. */
    private static final String CREATE = "CREATE TABLE audio (" + Media._ID + " INTEGER, " + Media.DATA + " TEXT, "
            + Media.TITLE + " TEXT, " + Media.ARTIST + " TEXT, " + Media.ALBUM + " TEXT, " + Media.ALBUM_ID + " INTEGER, "
            + Media.GENRE + " TEXT, " + Media.DURATION + " INTEGER, " + Media.SIZE + " INTEGER, "
            + Media.DATE_ADDED + " INTEGER, " + Media.TRACK + " INTEGER, " + Media.YEAR + " INTEGER, "
            + Media.IS_RINGTONE + " INTEGER, " + Media.IS_NOTIFICATION + " INTEGER, " + Media.IS_ALARM + " INTEGER)";

    /** The columns an update writes, with the tag field each goes to. */
    private static final Map<String, FieldKey> TAG_COLUMNS = Map.of(Media.TITLE, FieldKey.TITLE,
            Media.ARTIST, FieldKey.ARTIST, Media.ALBUM, FieldKey.ALBUM, Media.GENRE, FieldKey.GENRE);

    private static final Pattern LEADING_NUMBER = Pattern.compile("\\d{1,9}");

    private static volatile File musicRoot;

    /** Ids stay fixed per path (and per album name, keyed "album:<name>") for the whole test run. */
    private static final Map<String, Integer> IDS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    static {
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
        TagOptionSingleton.getInstance().setWavSaveOptions(WavSaveOptions.SAVE_EXISTING_AND_ACTIVE);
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
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.getPath().endsWith("/audio/media")) {
            // Any other table, such as images or video, gives a null cursor here, while Android's
            // media provider serves those tables too.
            return null;
        }
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL(CREATE);
        addFiles(db, musicRoot != null ? musicRoot : Environment.getExternalStorageDirectory());
        return new CursorWrapper(db.query("audio", projection, selection, selectionArgs, null, null, sortOrder)) {
            @Override
            public void close() {
                super.close();
                db.close();
            }
        };
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives no MIME type, whereas Android's media provider returns one for its audio
        // table and item uris.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts are ignored and give null here, where MediaStore adds the row and returns its
        // uri.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is ever deleted here, while MediaStore removes the matching rows and returns how
        // many it removed.
        return 0;
    }

    /** 1 when the song's file took the new tags (null values stay as they were), else 0. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        try {
            // The selection and its arguments are ignored and only the id at the end of the uri
            // counts, so a table uri finds no file and gives 0; MediaStore applies the selection
            // to the table.
            AudioFile audioFile = AudioFileIO.read(fileOf(uri));
            Tag tag = audioFile.getTagOrCreateAndSetDefault();
            for (Map.Entry<String, FieldKey> column : TAG_COLUMNS.entrySet()) {
                String value = values.getAsString(column.getKey());
                if (value != null) {
                    tag.setField(column.getValue(), value);
                }
            }
            audioFile.commit();
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode is ignored and the file always opens read-only, where MediaStore also opens
        // files for writing when the mode asks for it.
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** The file of a song's uri, .../audio/media/<id>. */
    private static File fileOf(Uri uri) throws FileNotFoundException {
        for (Map.Entry<String, Integer> entry : IDS.entrySet()) {
            if (entry.getValue().toString().equals(uri.getLastPathSegment())) {
                return new File(entry.getKey());
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    private static void addFiles(SQLiteDatabase db, File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            String name = child.getName().toLowerCase(Locale.ROOT);
            int dot = name.lastIndexOf('.');
            if (child.isDirectory()) {
                addFiles(db, child);
            } else if (dot > 0 && AUDIO_EXTENSIONS.contains(name.substring(dot + 1))) {
                db.insert("audio", null, readFile(child));
            }
        }
    }

    /**
     * The row of one file. Missing tags are filled as the media scanner does: the title is the
     * file name without its extension, the album the folder's name, the artist "<unknown>".
     */
    private static ContentValues readFile(File file) {
        String path = file.getAbsolutePath();
        String name = file.getName();
        String title = null;
        String artist = null;
        String album = null;
        String genre = null;
        int track = 0;
        int year = 0;
        long duration = 0;
        try {
            AudioFile audioFile = AudioFileIO.read(file);
            duration = Math.round(audioFile.getAudioHeader().getPreciseTrackLength() * 1000);
            Tag tag = audioFile.getTag();
            if (tag != null) {
                title = field(tag, FieldKey.TITLE);
                artist = field(tag, FieldKey.ARTIST);
                album = field(tag, FieldKey.ALBUM);
                genre = field(tag, FieldKey.GENRE);
                track = number(field(tag, FieldKey.TRACK)) + 1000 * number(field(tag, FieldKey.DISC_NO));
                year = number(field(tag, FieldKey.YEAR));
            }
        } catch (Exception e) {
            // Not readable as audio: listed with what the file name gives.
        }
        album = isEmpty(album) ? file.getParentFile().getName() : album;
        String lowerPath = path.toLowerCase(Locale.ROOT);
        ContentValues values = new ContentValues();
        values.put(Media._ID, IDS.computeIfAbsent(path, k -> NEXT_ID.getAndIncrement()));
        values.put(Media.DATA, path);
        values.put(Media.TITLE, isEmpty(title) ? name.substring(0, name.lastIndexOf('.')) : title);
        values.put(Media.ARTIST, isEmpty(artist) ? MediaStore.UNKNOWN_STRING : artist);
        values.put(Media.ALBUM, album);
        values.put(Media.ALBUM_ID, IDS.computeIfAbsent("album:" + album, k -> NEXT_ID.getAndIncrement()));
        values.put(Media.GENRE, isEmpty(genre) ? null : genre);
        values.put(Media.DURATION, duration);
        values.put(Media.SIZE, file.length());
        values.put(Media.DATE_ADDED, file.lastModified() / 1000);
        values.put(Media.TRACK, track);
        values.put(Media.YEAR, year);
        values.put(Media.IS_RINGTONE, lowerPath.contains("/ringtones/") ? 1 : 0);
        values.put(Media.IS_NOTIFICATION, lowerPath.contains("/notifications/") ? 1 : 0);
        values.put(Media.IS_ALARM, lowerPath.contains("/alarms/") ? 1 : 0);
        return values;
    }

    /**
     * One value of the tag without the NULs and blanks around it, as the scanner strips them
     * (String.trim drops both); null when the tag cannot hold the field (RIFF INFO has no disc).
     */
    private static String field(Tag tag, FieldKey key) {
        try {
            return tag.getFirst(key).trim();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int number(String text) {
        Matcher matcher = LEADING_NUMBER.matcher(text == null ? "" : text.trim());
        return matcher.lookingAt() ? Integer.parseInt(matcher.group()) : 0;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
