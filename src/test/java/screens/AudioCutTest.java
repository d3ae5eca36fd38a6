/*
 * Robolectric tests of the audio cutter: the editor opened from a song, and the ringtone cutter
 * that picks its song from a list. Each test writes songs into the fresh music folder, sets the
 * editor's start and end seek bars in milliseconds, taps Save, and then looks the output file up
 * in the library by path. Outputs are named after the source with "_cut" before the extension and
 * are saved next to it. The song lookup fails with an AssertionError when the library does not
 * list the file, which turns "the library lists it" into a hard check.
 */
package screens;

import android.app.Activity;
import android.app.Application;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.ActivityRingtoneCutter;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import audio.player.music.equalizer.musicplayer.R;
import data.MusicLibrary;
import testutil.TestMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioCutTest {

    private File music;
    private Application app;

    @Before
    public void setUp() throws Exception {
        music = TestMusic.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Matches on absolute path, because that is how the library stores song paths. It returns the
     * first match.
     */
    private static Music song(File file) {
        for (Music song : MusicLibrary.getInstance().getMusicList(MusicSet.ALL_SONGS)) {
            if (song.getPath().equals(file.getAbsolutePath())) {
                return song;
            }
        }
        throw new AssertionError("not listed: " + file);
    }

    /** Opens the editor as the song menu does. */
    private static ActivityAudioEditor openEditor(Music song) {
        // A bare host activity stands in for the song menu, so the intent that open builds can be
        // captured from its shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityAudioEditor.open(host, song);
        return Robolectric.buildActivity(ActivityAudioEditor.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** Sets the start and end points and taps Save. */
    private static void cut(Activity screen, int start, int end) throws Exception {
        ((SeekBar) screen.findViewById(R.id.audio_editor_end)).setProgress(end);
        ((SeekBar) screen.findViewById(R.id.audio_editor_start)).setProgress(start);
        // Settles after the tap because the cut is written off the main thread and the toast is
        // posted back.
        screen.findViewById(R.id.audio_editor_save).performClick();
        TestMusic.settle();
    }

    @Test
    public void editorSavesTheChosenPartOfAWavOrMp3AndTheLibraryListsIt() throws Exception {
        // A 6000 ms WAV. The null genre means no genre tag is written.
        File wav = TestMusic.writeSong(new File(music, "a.wav"), 6000, "Alpha", "Ann", "First", null);
        ActivityAudioEditor editor = openEditor(song(wav));
        // Keeps 1000–5000 ms, so the cut should last 4000 ms.
        cut(editor, 1000, 5000);
        // 1000 ms is shown as whole minutes and seconds, 0:01.
        assertEquals("Start 0:01", ((TextView) editor.findViewById(R.id.audio_editor_start_time)).getText().toString());
        File wavCut = new File(music, "a_cut.wav");
        // The toast must name the full path of the saved file.
        assertEquals(app.getString(R.string.audio_editor_saved, wavCut.getPath()), ShadowToast.getTextOfLatestToast());
        assertEquals(4000, song(wavCut).getDuration());

        // 250 silent MPEG 1 layer III frames of 320 kbps at 48 kHz (960 bytes, 24 ms each) after an ID3v2 tag.
        File mp3 = new File(music, "b.mp3");
        try (FileOutputStream out = new FileOutputStream(mp3)) {
            // ID3v2 header whose final size byte counts the ten zero bytes written next as the tag
            // body.
            out.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 10});
            out.write(new byte[10]);
            // 250 frames of 24 ms make 6000 ms of audio.
            for (int i = 0; i < 250; i++) {
                byte[] frame = new byte[960];
                // Only the first three header bytes are set; the zero rest of each frame is its
                // silent body.
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) 0xFB;
                frame[2] = (byte) 0xE4;
                out.write(frame);
            }
        }
        // 1000–4000 ms keeps 3000 ms, which is 125 frames of 24 ms.
        cut(openEditor(song(mp3)), 1000, 4000);
        File mp3Cut = new File(music, "b_cut.mp3");
        // 125 frames × 960 bytes = 120000 bytes, exactly, so the cut holds whole frames and no ID3
        // tag.
        assertEquals(125 * 960, mp3Cut.length());
        assertEquals(3000, song(mp3Cut).getDuration());
    }

    @Test
    public void editorSaysItCannotCutOtherFormats() {
        // The song is built by hand and c.ogg is never written, so the editor's refusal needs
        // neither a library entry nor a file.
        Music ogg = new Music();
        ogg.setTitle("Gamma");
        ogg.setPath(new File(music, "c.ogg").getAbsolutePath());
        ActivityAudioEditor editor = openEditor(ogg);
        // isShown also requires every ancestor to be visible, so this checks that the notice can
        // really be seen.
        assertTrue(editor.findViewById(R.id.audio_editor_unsupported).isShown());
        assertFalse(editor.findViewById(R.id.audio_editor_save).isShown());
    }

    @Test
    public void ringtoneCutterSetsTheCutOfAChosenSongAsTheRingtone() throws Exception {
        TestMusic.writeSong(new File(music, "a.wav"), 6000, "Alpha", "Ann", "First", null);
        File wav = TestMusic.writeSong(new File(music, "b.wav"), 6000, "Beta", "Bob", "Second", null);
        // The ringtone cutter starts with no song; the song row opens a chooser dialog.
        ActivityRingtoneCutter cutter = Robolectric.buildActivity(ActivityRingtoneCutter.class).setup().get();
        cutter.findViewById(R.id.audio_editor_song).performClick();
        TestMusic.settle();
        ListView songs = ShadowDialog.getLatestDialog().findViewById(R.id.base_list_items);
        // Position 1 is "Beta", the second song in the library order.
        shadowOf(songs).performItemClick(1);
        // Keeps 0–5000 ms of the 6000 ms song.
        cut(cutter, 0, 5000);
        // The ringtone setting is written asynchronously, so this polls for up to 100 × 20 ms = 2
        // s until it appears.
        for (int i = 0; i < 100 && Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE) == null; i++) {
            Thread.sleep(20);
        }
        Music cut = song(new File(music, "b_cut.wav"));
        assertEquals(5000, cut.getDuration());
        // The ringtone must be the media-store URI of the new cut, built from its library id.
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + cut.getId(),
                Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
    }
}
