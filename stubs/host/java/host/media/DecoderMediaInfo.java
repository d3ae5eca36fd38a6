/*
 * Stand-in for the device's audio decoder, used under Robolectric only (test class path).
 *
 * On a device android.media.MediaPlayer opens a song file and learns its length from the decoder.
 * Robolectric's ShadowMediaPlayer has no decoder: it plays only data sources for which it was given
 * a ShadowMediaPlayer.MediaInfo, and throws on any other. This class gives it one for every audio
 * file, with the duration read from the file by the jaudiotagger tag library, so songs play and end
 * after their real length on Robolectric's clock. The app keeps calling android.media.MediaPlayer.
 *
 * ShadowMediaPlayer forgets its provider when Robolectric resets static state after each test, so
 * call install() before each test that plays music (e.g. in @Before).
 */
package host.media;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class DecoderMediaInfo {

    static {
        // The tag library reports every frame it reads at INFO level.
        Logger.getLogger("org.jaudiotagger").setLevel(Level.WARNING);
    }

    private DecoderMediaInfo() {
    }

    /**
     * Lets ShadowMediaPlayer open any readable audio file by path (or file: URI). A source that is
     * not such a file gets no media info, so setDataSource fails as it would on a device.
     */
    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                File file = toFile(sourceOf(dataSource));
                return file != null ? forFile(file) : null;
            }
        });
    }

    /** Registers one file's media info explicitly; false when the file cannot be read. */
    public static boolean register(String path) {
        ShadowMediaPlayer.MediaInfo info = forFile(new File(path));
        if (info == null) {
            return false;
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
        return true;
    }

    /** Media info with the file's duration and no preparation delay, or null if unreadable. */
    public static ShadowMediaPlayer.MediaInfo forFile(File file) {
        int duration = readDuration(file);
        return duration > 0 ? new ShadowMediaPlayer.MediaInfo(duration, 0) : null;
    }

    /** The file's playing time in ms, or -1 when it is missing or not an audio file. */
    public static int readDuration(File file) {
        if (file == null || !file.isFile()) {
            return -1;
        }
        try {
            AudioFile audioFile = AudioFileIO.read(file);
            return (int) Math.round(audioFile.getAudioHeader().getPreciseTrackLength() * 1000);
        } catch (Exception e) {
            return -1;
        }
    }

    /** The path or URI string a DataSource was made from (it keeps it in a private field). */
    private static String sourceOf(DataSource dataSource) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(dataSource);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static File toFile(String source) {
        if (source == null) {
            return null;
        }
        if (source.startsWith("file:")) {
            try {
                return new File(URI.create(source));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        // Only absolute paths and file: URIs map to a file, so http or content sources get no
        // media info and ShadowMediaPlayer rejects them, though a device's MediaPlayer can play
        // such sources.
        return source.startsWith("/") ? new File(source) : null;
    }
}
