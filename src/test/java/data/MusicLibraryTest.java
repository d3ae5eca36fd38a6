/*
 * Robolectric tests of the music library built from WAV files that TestMusic writes into a fresh
 * folder: playlists, the add-to-top setting, favourites, and hiding songs and folders. Each test
 * changes the library and mostly checks the result through newLibrary, which finishes pending work
 * and clears the singleton so that a second instance reads back what the first stored. titles
 * turns song lists into bracketed title strings for compact assertions.
 */
package data;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.music.helper.MusicPreferences;
import testutil.TestMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {

    /**
     * Folder the library lists songs from; the hiding test builds a folder path from it.
     */
    private File music;
    private MusicLibrary library;
    /** The songs sorted by title: A, B, C, D. */
    private List<Music> songs;

    @Before
    public void setUp() throws Exception {
        music = TestMusic.setUp();
        // A lies directly in Rock, B one level below it, C in Rock2 and D at the top; the hiding
        // test depends on this layout.
        TestMusic.writeSong(new File(music, "Rock/a.wav"), 4000, "A", "Ann", "One", "Rock");
        TestMusic.writeSong(new File(music, "Rock/Live/b.wav"), 4000, "B", "Ann", "One", "Rock");
        TestMusic.writeSong(new File(music, "Rock2/c.wav"), 4000, "C", "Bob", "Two", "Pop");
        TestMusic.writeSong(new File(music, "d.wav"), 4000, "D", "Bob", "Two", "Pop");
        library = MusicLibrary.getInstance();
        songs = library.getMusicList(MusicSet.ALL_SONGS);
        // Every test picks songs by position, so the order is checked once: 0 is A, 1 is B, 2 is
        // C, 3 is D.
        assertEquals("[A, B, C, D]", titles(songs));
    }

    @Test
    public void playlistKeepsSongsAndOrderAcrossNewLibrary() throws Exception {
        MusicSet first = library.createMusicSet("First");
        MusicSet second = library.createMusicSet("Second");
        // All three are new, so 3 are added, and the list reads C, A, D.
        assertEquals(3, library.insertMusics(Arrays.asList(songs.get(2), songs.get(0), songs.get(3)), first.getId()));
        // A song already in the list is not added twice.
        assertEquals(1, library.insertMusics(Arrays.asList(songs.get(0), songs.get(1)), first.getId()));
        library.insertMusics(Arrays.asList(songs.get(1)), second.getId());
        // updateMusics gives the list the order passed in: B, D, C, A.
        library.updateMusics(Arrays.asList(songs.get(1), songs.get(3), songs.get(2), songs.get(0)), first.getId());
        // Removing C leaves B, D, A, which the reopened library must show.
        library.deleteMusics(Arrays.asList(songs.get(2)), first.getId());

        MusicLibrary reopened = newLibrary();
        assertEquals("[B, D, A]", titles(reopened.getMusicList(first)));
        assertEquals("[B]", titles(reopened.getMusicList(second)));
        List<MusicSet> playlists = reopened.getMusicSets(false);
        // Only the two created playlists come back, First ahead of Second, and First counts 3
        // after the removal.
        assertEquals(2, playlists.size());
        assertEquals("First", playlists.get(0).getName());
        assertEquals(3, playlists.get(0).getMusicCount());
        reopened.deleteMusicSet(first);
        assertEquals(1, reopened.getMusicSets(false).size());
        // The deleted playlist's id no longer lists any songs.
        assertEquals("[]", titles(reopened.getMusicList(first)));
    }

    @Test
    public void addPositionTopPutsTheGivenSongsFirstInTheirOrder() throws Exception {
        MusicSet set = library.createMusicSet("Top");
        library.insertMusics(Arrays.asList(songs.get(3)), set.getId());
        // Add position 0 puts newly inserted songs at the top: with D already there, inserting A
        // and B gives A, B, D rather than D, A, B.
        MusicPreferences.getInstance().setPlaylistAddPosition(0);
        library.insertMusics(Arrays.asList(songs.get(0), songs.get(1)), set.getId());
        assertEquals("[A, B, D]", titles(newLibrary().getMusicList(set)));
    }

    @Test
    public void favouritesAreMarkedAndListed() throws Exception {
        // C is marked before A so that the favourites order differs from the title order.
        library.setFavorite(songs.get(2), true);
        library.setFavorite(songs.get(0), true);
        MusicLibrary reopened = newLibrary();
        // The favourites keep the order they were added in until a sort style is chosen.
        assertEquals("[C, A]", titles(reopened.getMusicList(MusicSet.FAVORITE)));
        List<Boolean> flags = new ArrayList<>();
        for (Music m : reopened.getMusicList(MusicSet.ALL_SONGS)) {
            flags.add(m.isFavorite());
        }
        // The full list stays in title order, with A and C flagged.
        assertEquals(Arrays.asList(true, false, true, false), flags);
        assertTrue(reopened.isFavorite(songs.get(0).getId()));
        reopened.setFavorite(songs.get(0), false);
        assertEquals("[C]", titles(reopened.getMusicList(MusicSet.FAVORITE)));
        assertFalse(reopened.isFavorite(songs.get(0).getId()));
    }

    @Test
    public void hiddenSongsAndFoldersLeaveTheLists() throws Exception {
        // A and D become favourites first, so the test can show that hiding also removes them from
        // the favourites list.
        library.setFavorite(songs.get(0), true);
        library.setFavorite(songs.get(3), true);
        library.setHidden(songs.get(3), true);
        // The folder "Rock" holds A and, below it, B; "Rock2" only shares the name's start.
        library.setHidden(new MusicSet(MusicSet.FOLDER, new File(music, "Rock").getAbsolutePath(), 0), true);

        // Only C remains: A and B are inside the hidden Rock folder and D is hidden by itself.
        assertEquals("[C]", titles(library.getMusicList(MusicSet.ALL_SONGS)));
        assertEquals("[]", titles(library.getMusicList(MusicSet.FAVORITE)));
        // As a song list, HIDDEN_FOLDERS holds every hidden song, whether hidden alone like D or
        // through a folder like A and B.
        assertEquals("[A, B, D]", titles(library.getMusicList(MusicSet.HIDDEN_FOLDERS)));
        // Both songs of the first artist are hidden, so only one artist set remains.
        assertEquals(1, library.getSets(MusicSet.ARTIST).size());
        List<MusicSet> hiddenFolders = library.getSets(MusicSet.HIDDEN_FOLDERS);
        assertEquals(1, hiddenFolders.size());
        // The one hidden folder counts its 2 songs, A and B; D is hidden on its own and not
        // counted there.
        assertEquals(2, hiddenFolders.get(0).getMusicCount());

        library.setHidden(songs.get(3), false);
        // The folder is unhidden through the set getSets returned rather than a newly built one.
        library.setHidden(hiddenFolders.get(0), false);
        assertEquals("[A, B, C, D]", titles(newLibrary().getMusicList(MusicSet.ALL_SONGS)));
        // The favourite marks survive hiding: A and D are listed again once they are visible.
        assertEquals("[A, D]", titles(library.getMusicList(MusicSet.FAVORITE)));
    }

    /** A new library object on the same database, as after the app restarts. */
    private static MusicLibrary newLibrary() throws Exception {
        // Pending background writes are finished first, so the new instance reads the stored
        // state.
        TestMusic.drain();
        // Reflection clears the private static instance field, making getInstance build a fresh
        // object.
        Field field = MusicLibrary.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        return MusicLibrary.getInstance();
    }

    private static String titles(List<Music> list) {
        List<String> titles = new ArrayList<>();
        for (Music m : list) {
            titles.add(m.getTitle());
        }
        // List.toString gives the form [A, B], which the expected strings match.
        return titles.toString();
    }
}
