/*
 * Robolectric tests of ScanMusicActivity: a tap on the scan button reads audio files from
 * TestMusic's folder into MusicLibrary and shows a count on the status line. The scan helper
 * grants READ_MEDIA_AUDIO, builds the activity, taps the button and waits for TestMusic.settle
 * before the status view is read. The tests cover the tags and paths that are stored, the
 * duration, size and ringtone filters read from MusicPreferences, and the message shown when the
 * permission is refused.
 */
package scan;

import android.Manifest;
import android.app.Application;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.music.helper.MusicPreferences;
import audio.player.music.equalizer.musicplayer.R;
import data.MusicLibrary;
import event.ScanFinishedEvent;
import lifecycle.ActivityCallback;
import player.MusicPlayer;
import testutil.TestMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanMusicActivityTest {

    private File music;
    private Application app;

    @Before
    public void setUp() throws Exception {
        music = TestMusic.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /** Grants the audio permission, taps "start scan" and waits for the result. */
    private TextView scan() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        ScanMusicActivity activity = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();
        activity.findViewById(R.id.scan_music_button).performClick();
        TestMusic.settle();
        return activity.findViewById(R.id.scan_music_status);
    }

    @Test
    public void scanReportsSongsAndLibraryListsTheirTags() throws Exception {
        TestMusic.writeSong(new File(music, "a.wav"), 4000, "Alpha", "Ann", "First", "Rock");
        // A song in a subfolder checks that the scan goes into subdirectories and stores the full
        // absolute path.
        TestMusic.writeSong(new File(music, "Jazz/b.wav"), 5000, "Beta", "Bob", "Second", "Jazz");
        final List<Object> events = new ArrayList<>();
        // Records player events so the test can check that the scan ends by posting
        // ScanFinishedEvent.
        MusicPlayer.getInstance().addCallback(new ActivityCallback() {
            @Override
            public void onEvent(Object event) {
                events.add(event);
            }
        });

        TextView status = scan();

        // The status must equal the found-songs plural text for a quantity of 2.
        assertEquals(app.getResources().getQuantityString(R.plurals.scan_music_found, 2, 2), status.getText().toString());
        assertTrue(events.get(events.size() - 1) instanceof ScanFinishedEvent);
        List<Music> songs = MusicLibrary.getInstance().getMusicList(MusicSet.ALL_SONGS);
        assertEquals(2, songs.size());
        // Fields follow describe(): title, artist, album, genre, then duration in milliseconds.
        assertEquals("Alpha|Ann|First|Rock|4000", describe(songs.get(0)));
        assertEquals("Beta|Bob|Second|Jazz|5000", describe(songs.get(1)));
        assertEquals(new File(music, "Jazz/b.wav").getAbsolutePath(), songs.get(1).getPath());
    }

    @Test
    public void scanFiltersDropShortSmallAndRingtoneFiles() throws Exception {
        TestMusic.writeSong(new File(music, "kept.wav"), 4000, "Kept", "A", "B", null);
        // This overload takes one more number than the others; the test expects short.wav to be
        // dropped by the duration limit and small.wav by the size limit.
        TestMusic.writeSong(new File(music, "short.wav"), 1000, 32000, "Short", "A", "B", null);
        TestMusic.writeSong(new File(music, "small.wav"), 4000, 2000, "Small", "A", "B", null);
        TestMusic.writeSong(new File(music, "Ringtones/ring.wav"), 4000, "Ring", "A", "B", null);
        MusicPreferences preferences = MusicPreferences.getInstance();
        // With the duration and size filters off, the library lists all four files.
        preferences.setIgnoreDurationEnable(false);
        preferences.setIgnoreSizeEnable(false);
        assertEquals(4, MusicLibrary.getInstance().getMusicList(MusicSet.ALL_SONGS).size());
        preferences.setIgnoreDurationEnable(true);
        // 3000 ms is above short.wav's 1000 ms and below the 4000 ms of the other files.
        preferences.setExcludeMusicDuration(3000);
        preferences.setIgnoreSizeEnable(true);
        preferences.setExcludeMusicSize(50 * 1024);
        preferences.setIgnoreRingtoneEnable(true);
        // The app starts again: its first getInstance clears the obsolete keys, not these.
        Field instance = MusicPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        TextView status = scan();

        // Only kept.wav gets through the duration, size and ringtone filters, so the status shows
        // a count of 1.
        assertEquals(app.getResources().getQuantityString(R.plurals.scan_music_found, 1, 1), status.getText().toString());
        List<Music> songs = MusicLibrary.getInstance().getMusicList(MusicSet.ALL_SONGS);
        assertEquals(1, songs.size());
        assertEquals("Kept", songs.get(0).getTitle());
    }

    @Test
    public void refusedPermissionScansNothing() throws Exception {
        // No permission is granted here, so the tap only records a permission request.
        ScanMusicActivity activity = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();
        activity.findViewById(R.id.scan_music_button).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, asked[0]);
        // Feeds the recorded request back as denied, with the same request code and permission
        // array.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                asked, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        TestMusic.settle();
        assertEquals(app.getString(R.string.scan_music_permission),
                ((TextView) activity.findViewById(R.id.scan_music_status)).getText().toString());
    }

    private static String describe(Music m) {
        return m.getTitle() + "|" + m.getArtist() + "|" + m.getAlbum() + "|" + m.getGenre() + "|" + m.getDuration();
    }
}
