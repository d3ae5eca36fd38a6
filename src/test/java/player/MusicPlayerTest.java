/*
 * Robolectric tests of MusicPlayer's timing, play modes, queue edits and saved state, using short
 * generated WAV files. Playback time is driven by the main looper clock, so each advance call
 * moves playback forward by that many milliseconds. Tests start a list with play or shufflePlay,
 * step time, and read the current title, index and position. Library lists such as play history
 * and the saved queue are read after TestMusic.settle.
 */
package player;

import android.os.Looper;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.music.helper.MusicPreferences;
import data.MusicLibrary;
import playmode.PlayModes;
import playmode.PlayQueue;
import testutil.TestMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    private MusicPlayer player;
    private File folder;

    @Before
    public void setUp() throws Exception {
        folder = TestMusic.setUp();
        // Turns the size filter off so the small generated files stay in the library.
        MusicPreferences.getInstance().setIgnoreSizeEnable(false);
        player = MusicPlayer.getInstance();
        TestMusic.settle();
    }

    /** Songs "S0", "S1", ... of the given lengths, as the library lists them. */
    private List<Music> songs(int... millis) throws Exception {
        for (int i = 0; i < millis.length; i++) {
            TestMusic.writeSong(new File(folder, "s" + i + ".wav"), millis[i], "S" + i, "Artist", "Album", null);
        }
        return MusicLibrary.getInstance().getMusicList(MusicSet.ALL_SONGS);
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void mode(int loop, int random) {
        player.setPlayMode(PlayModes.create(loop, random));
    }

    private String current() {
        return player.getCurrentMusic().getTitle();
    }

    @Test
    public void listPlaysInOrderThroughRealDurationsAndWraps() throws Exception {
        // Timeline: S0 runs 0 to 1000 ms, S1 to 3000, S2 to 4500, then S0 again.
        List<Music> list = songs(1000, 2000, 1500);
        player.play(list, 0);
        advance(10);
        assertEquals("S0", current());
        assertTrue(player.isPlaying());
        advance(900);
        assertEquals("S0", current());
        // 10 + 900 = 910 ms into S0, with 50 ms tolerance.
        assertEquals(910, player.getPosition(), 50);
        advance(200);
        assertEquals("S1", current());
        assertEquals(2000, player.getCurrentMusic().getDuration());
        // At 2960 ms S1 has 40 ms left; at 3060 ms S2 has started.
        advance(1850);
        assertEquals("S1", current());
        advance(100);
        assertEquals("S2", current());
        advance(1500);
        // Repeat all (the default) starts the list again.
        assertEquals("S0", current());
        assertTrue(player.isPlaying());
        TestMusic.settle();
        // Every song that started is in the play history, the latest first.
        assertEquals("S0", MusicLibrary.getInstance().getMusicList(MusicSet.RECENT_PLAY).get(0).getTitle());
        // S0 started twice, at 0 and 4500 ms, so it heads MOST_PLAYED with a count of 2.
        assertEquals(2, MusicLibrary.getInstance().getMusicList(MusicSet.MOST_PLAYED).get(0).getPlayCount());
    }

    @Test
    public void nextPreviousAndSeek() throws Exception {
        List<Music> list = songs(1000, 2000, 1500);
        player.play(list, 0);
        advance(10);
        // Previous from the first song wraps to the last, and next from the last wraps to the
        // first.
        player.previous();
        advance(10);
        assertEquals("S2", current());
        player.next();
        advance(10);
        assertEquals("S0", current());
        player.next();
        advance(10);
        assertEquals("S1", current());
        player.seekTo(1700, false);
        advance(250);
        assertEquals("S1", current());
        // 1700 + 250 = 1950 of S1's 2000 ms; another 100 ms passes its end.
        assertEquals(1950, player.getPosition(), 50);
        advance(100);
        assertEquals("S2", current());
        // A seek past the end finishes S2, and repeat-all then wraps to S0.
        player.seekTo(99999, false);
        advance(10);
        assertEquals("S0", current());
    }

    @Test
    public void pausedSongSeeksAndResumesFromThere() throws Exception {
        List<Music> list = songs(2000, 1000);
        player.play(list, 0);
        advance(500);
        player.playPause();
        assertFalse(player.isPlaying());
        advance(5000);
        assertEquals("S0", current());
        // The second argument true resumes playback along with the seek, as the next assertion
        // shows.
        player.seekTo(1200, true);
        assertTrue(player.isPlaying());
        advance(700);
        assertEquals("S0", current());
        // 1200 + 700 = 1900 of S0's 2000 ms; another 200 ms moves on to S1.
        assertEquals(1900, player.getPosition(), 50);
        advance(200);
        assertEquals("S1", current());
    }

    @Test
    public void repeatOneReplaysTheSongButNextMovesOn() throws Exception {
        List<Music> list = songs(1000, 1000);
        mode(PlayQueue.LOOP_ONE, PlayQueue.RANDOM_OFF);
        player.play(list, 0);
        advance(1100);
        assertEquals("S0", current());
        assertTrue(player.isPlaying());
        // S0 restarted at 1000 ms, so 1100 ms in puts it at about 100.
        assertEquals(100, player.getPosition(), 50);
        advance(1000);
        assertEquals("S0", current());
        player.next();
        advance(10);
        assertEquals("S1", current());
    }

    @Test
    public void orderModeStopsAtTheEnd() throws Exception {
        List<Music> list = songs(1000, 1000);
        mode(PlayQueue.LOOP_OFF, PlayQueue.RANDOM_OFF);
        player.play(list, 0);
        advance(1100);
        assertEquals("S1", current());
        advance(1000);
        assertEquals("S1", current());
        assertFalse(player.isPlaying());
        // With looping off, S1 ends after 2000 ms and the player stops with position reset to 0.
        assertEquals(0, player.getPosition());
    }

    @Test
    public void shufflePlaysEverySongOnceBeforeRepeating() throws Exception {
        List<Music> list = songs(500, 500, 500, 500, 500, 500);
        player.shufflePlay(null, list);
        assertTrue(player.getPlayMode().isShuffle());
        advance(10);
        String last = null;
        // Six passes of six 500 ms songs: each pass must play all six, and last carries across
        // passes, so the same song never plays twice in a row, even between passes.
        for (int pass = 0; pass < 6; pass++) {
            Set<String> played = new HashSet<>();
            for (int i = 0; i < 6; i++) {
                assertFalse(current().equals(last));
                last = current();
                played.add(last);
                advance(500);
            }
            assertEquals("pass " + pass, 6, played.size());
        }
        assertTrue(player.isPlaying());
    }

    @Test
    public void queueEditsKeepTheCurrentSong() throws Exception {
        List<Music> list = songs(3000, 3000, 3000, 3000, 3000);
        // S4 is held back so it can be enqueued later as a new entry.
        Music s4 = list.remove(4);
        player.play(list, 1);
        advance(10);
        // Moving the playing S1 from index 1 to 3 moves the current index with it.
        player.moveItem(1, 3);
        assertEquals("[S0, S2, S3, S1]", titles(player.getPlayList(true)));
        assertEquals(3, player.getCurrentIndex());
        // Moving S0 past S1 shifts S1 down to index 2 while it keeps playing.
        player.moveItem(0, 3);
        assertEquals("[S2, S3, S1, S0]", titles(player.getPlayList(true)));
        assertEquals("S1", current());
        assertEquals(2, player.getCurrentIndex());

        // playNext moves the already queued S2 to just after S1, giving [S3, S1, S2, S0].
        player.playNext(list.get(2));
        assertEquals("[S3, S1, S2, S0]", titles(player.getPlayList(true)));
        assertEquals("S1", current());
        // S0 is already queued, so only S4 is appended.
        player.enqueue(Arrays.asList(list.get(0), s4));
        assertEquals("[S3, S1, S2, S0, S4]", titles(player.getPlayList(true)));

        // Removing S3 ahead of S1 brings the current index down to 0.
        player.removeFromQueue(list.get(3));
        assertEquals("S1", current());
        assertEquals(0, player.getCurrentIndex());
        // Removing the playing S1 moves on to S2 and keeps playing; 3010 ms later S2 has ended and
        // S0 plays.
        player.removeFromQueue(list.get(1));
        assertEquals("S2", current());
        assertTrue(player.isPlaying());
        advance(3010);
        assertEquals("S0", current());
        TestMusic.settle();
        // The queue is saved in the library.
        assertEquals("[S2, S0, S4]", titles(MusicLibrary.getInstance().getMusicList(MusicSet.PLAY_QUEUE)));
    }

    @Test
    public void songsWhoseFilesAreGoneAreSkipped() throws Exception {
        List<Music> list = songs(1000, 1000, 1000);
        // Deleting S1's file makes the player skip from S0 straight to S2.
        assertTrue(new File(list.get(1).getPath()).delete());
        player.play(list, 0);
        advance(1100);
        assertEquals("S2", current());
        assertTrue(player.isPlaying());
        // A queue of songs that all fail stops.
        player.play(list.subList(1, 2), 0);
        advance(100);
        assertFalse(player.isPlaying());
    }

    @Test
    public void queueSongAndPositionComeBackAfterRestart() throws Exception {
        List<Music> list = songs(2000, 2000, 2000, 2000);
        Music s3 = list.remove(3);
        player.play(list, 1);
        advance(700);
        player.playPause();
        // Enqueued while paused; the saved queue still picks it up.
        player.enqueue(Arrays.asList(s3));
        TestMusic.settle();

        // Clearing the private static singleton makes the next getInstance build a fresh player
        // from saved state, as after a restart.
        Field field = MusicPlayer.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        player = MusicPlayer.getInstance();
        TestMusic.settle();
        assertEquals("[S0, S1, S2, S3]", titles(player.getPlayList(true)));
        assertEquals("S1", current());
        assertFalse(player.isPlaying());
        assertEquals(700, player.getPosition(), 50);
        player.playPause();
        // Resuming at 700 ms, 1350 ms more gives 2050, past S1's 2000 ms end, so S2 plays.
        advance(1350);
        assertEquals("S2", current());
    }

    private static String titles(List<Music> list) {
        List<String> titles = new ArrayList<>();
        for (Music m : list) {
            titles.add(m.getTitle());
        }
        return titles.toString();
    }
}
