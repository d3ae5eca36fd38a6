/*
 * Shared helpers for the Robolectric tests. setUp gives each test a fresh app state and returns
 * the music folder. writeSong writes silent, tagged WAV files the library can scan. shown and
 * texts search the visible view tree. drain and settle wait for the library thread and the main
 * looper. Tests call setUp first, write songs, and call settle after any step that queues work on
 * either thread.
 */
package testutil;

import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import data.AsyncRunner;
import host.device.DeviceFeatures;
import host.media.AudioMediaProvider;
import host.media.DecoderMediaInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test set-up shared by the test classes: a fresh app state per test (the app's singletons keep
 * the previous test's context otherwise), the host media stand-ins, and tagged WAV files.
 */
public final class TestMusic {

    /** Kept strongly: the tag library would otherwise log every file it writes. */
    private static final Logger TAG_LOG = Logger.getLogger("org.jaudiotagger");

    private TestMusic() {
    }

    /** Drops the app's singletons, registers the host stand-ins (stubs/host); returns the music folder. */
    public static File setUp() throws Exception {
        // Drains first, so jobs queued by the previous test finish before the singletons they use
        // are dropped.
        drain();
        for (String name : new String[]{"app.music.helper.MusicPreferences", "data.MusicLibrary",
                "player.MusicPlayer", "dispatch.EventDispatcher", "equalizer.ConfigManager",
                "theme.ThemeManager", "player.SimultaneousPlayManager", "player.ShakeManager",
                "manager.EffectManager"}) {
            // Each listed class must have a static, non-final field named "instance"; setting it
            // to null makes the next getInstance build a new one for this test's application.
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Null clears any music root left by an earlier run that set one.
        AudioMediaProvider.setMusicRoot(null);
        // Registers the provider under the media-store authority, so media queries reach it.
        Robolectric.setupContentProvider(AudioMediaProvider.class, MediaStore.AUTHORITY);
        DecoderMediaInfo.install();
        DeviceFeatures.install();
        TAG_LOG.setLevel(Level.OFF);
        // The folder is created on every call, so it exists even before any song is written.
        File folder = new File(Environment.getExternalStorageDirectory(), "Music");
        folder.mkdirs();
        return folder;
    }

    /** A song of 8000 samples a second: 16 KB a second. */
    public static File writeSong(File file, int millis, String title, String artist, String album,
                                 String genre) throws Exception {
        return writeSong(file, millis, 8000, title, artist, album, genre);
    }

    /**
     * Writes a silent mono 16-bit WAV of the given length and sample rate whose only tags are a
     * RIFF LIST/INFO chunk, as many WAV files have (null tags are left out).
     */
    public static File writeSong(File file, int millis, int rate, String title, String artist,
                                 String album, String genre) throws Exception {
        file.getParentFile().mkdirs();
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        // RIFF INFO ids for title, artist, album and genre, in the same order as values.
        String[] ids = {"INAM", "IART", "IPRD", "IGNR"};
        String[] values = {title, artist, album, genre};
        for (int i = 0; i < ids.length; i++) {
            if (values[i] != null) {
                // Each value ends in a NUL byte; the chunk size counts that byte.
                byte[] text = (values[i] + "\0").getBytes(StandardCharsets.UTF_8);
                info.write(chunkHeader(ids[i], text.length));
                info.write(text);
                // RIFF chunks start on even offsets, so an odd-length value gets one pad byte that
                // its size does not count. "Rock\0" is 5 bytes and gets one; "Alpha\0" is 6 bytes
                // and gets none.
                if (text.length % 2 == 1) {
                    info.write(0);
                }
            }
        }
        // Two bytes per mono 16-bit sample: 4000 ms at 8000 Hz gives 8000 × 2 × 4000 / 1000 =
        // 64000 bytes. The product is an int, so rate × 2 × millis must stay below 2^31, for
        // example under about 134 s at 8000 Hz.
        int dataSize = rate * 2 * millis / 1000;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: 36 more header bytes, the data,
        // then 12 bytes of LIST header plus "INFO", then the tags. The fmt fields are PCM, one
        // channel, the rate, a byte rate of rate × 2, a block align of 2 and 16 bits.
        header.put("RIFF".getBytes()).putInt(36 + dataSize + 12 + info.size()).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataSize);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(new byte[dataSize]);
            // The LIST size covers "INFO" (4 bytes) plus the tag chunks and their pads.
            out.write(chunkHeader("LIST", 4 + info.size()));
            out.write("INFO".getBytes());
            info.writeTo(out);
        }
        return file;
    }

    private static byte[] chunkHeader(String id, int size) {
        // Ids are four ASCII characters, so the 8-byte buffer is filled exactly; the size is
        // little-endian as RIFF requires.
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).put(id.getBytes()).putInt(size).array();
    }

    /** The shown views under root with this id: the library keeps pages it does not show. */
    public static List<View> shown(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    /**
     * Depth-first in child order, so results follow the layout order. A matching view's children
     * are searched too.
     */
    private static void collect(View view, int id, List<View> found) {
        // isShown needs the view and all its ancestors to be visible and the view to be attached
        // to a window.
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** The texts of the shown text views under root with this id. */
    public static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        for (View view : shown(root, id)) {
            // Casts every match, so the id must belong to TextViews.
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /** Waits until the library thread has run every job queued so far. */
    public static void drain() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        AsyncRunner.execute(latch::countDown);
        // Ten seconds without the latch being counted down fails the test instead of hanging it.
        if (!latch.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("library thread stuck");
        }
    }

    /** Lets the library thread finish, then runs what it posted to the main thread. */
    public static void settle() throws InterruptedException {
        // Three rounds cover work that bounces between threads: for example, a library job posts
        // to the main thread, which queues another job. A chain longer than three hand-offs can
        // still be running afterwards.
        for (int i = 0; i < 3; i++) {
            drain();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
