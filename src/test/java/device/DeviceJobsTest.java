/*
 * Robolectric end-to-end tests that drive real screens and dialogs against songs written by
 * TestMusic: tag reading, tag editing and genre renaming, the duplicate finder, lyric file
 * renaming, cover search against a LocalServer, a picture theme through the cropper, and the
 * equalizer with shake-to-skip. Background work is waited for with await, which polls a condition
 * while TestMusic.settle runs pending work, and editTitle drives the tag editor the way a song's
 * menu does and returns the toast it leaves. Each test starts from the fresh folder and library
 * that setUp prepares.
 */
package device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DataHolder;
import com.prisario.crop.ImageCropper;
import com.prisario.music.activity.ActivityAlbumGetter;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityDuplicatedFinder;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.AlbumData;
import com.prisario.music.model.image.AlbumImageFinder;
import com.prisario.music.view.SeekBar;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.dialog.PlaylistDialog;
import app.downloader.DownloadManager;
import app.theme.PictureColorTheme;
import audio.player.music.equalizer.musicplayer.R;
import data.MusicLibrary;
import manager.EffectManager;
import player.MusicPlayer;
import player.ShakeManager;
import server.LocalServer;
import testutil.TestMusic;
import theme.ThemeManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs that run through the device's media provider, effects, sensor and servers. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * A picture in the local server's web root, used both as the expected cover bytes and as the
     * picture picked for the theme.
     */
    private static final File PLACEHOLDER = new File("stubs/host/www/artwork/Test Artist - Test Album.png");

    private File music;
    private MusicLibrary library;

    @Before
    public void setUp() throws Exception {
        music = TestMusic.setUp();
        library = MusicLibrary.getInstance();
    }

    @Test
    public void infoTaggedSongsListTheirDurationsAndOneAlbumPerName() throws Exception {
        // Two songs sharing artist and album must collapse into one album set and one artist set;
        // no genre is written.
        TestMusic.writeSong(new File(music, "a.wav"), 4000, "Shore", "Mara Quill", "Tides", null);
        TestMusic.writeSong(new File(music, "b.wav"), 5000, "Waves", "Mara Quill", "Tides", null);
        List<Music> songs = library.getMusicList(MusicSet.ALL_SONGS);
        // The first song reads back its tags and the 4000 duration it was written with.
        assertEquals("Shore|Mara Quill|Tides|4000", describe(songs.get(0)));
        assertEquals(1, library.getSets(MusicSet.ALBUM).size());
        assertEquals(1, library.getSets(MusicSet.ARTIST).size());
    }

    @Test
    public void editTagsAndRenameChangeTheLibraryAndTheFiles() throws Exception {
        File a = TestMusic.writeSong(new File(music, "a.wav"), 4000, "Alpha", "Ann", "First", "Rock");
        File b = TestMusic.writeSong(new File(music, "b.wav"), 4000, "Beta", "Ann", "First", "Rock");
        Music alpha = library.getMusicList(MusicSet.ALL_SONGS).get(0);
        // Rock is the only genre set, since both songs carry it.
        MusicSet rock = library.getSets(MusicSet.GENRE).get(0);
        // The album-music page is opened on the Rock set through the KEY_MUSIC_SET extra and kept
        // open to check what it shows after the rename.
        ActivityAlbumMusic page = Robolectric.buildActivity(ActivityAlbumMusic.class, new Intent(RuntimeEnvironment
                .getApplication(), ActivityAlbumMusic.class).putExtra("KEY_MUSIC_SET", rock)).setup().get();
        // The success toast shows the save worked; the file's tag and the library entry are then
        // checked on their own.
        assertEquals(page.getString(R.string.succeed), editTitle(page, alpha, "Aleph"));
        assertEquals("Aleph", AudioFileIO.read(a).getTag().getFirst(FieldKey.TITLE));
        assertEquals("Aleph|Ann|First|4000", describe(library.getMusicList(MusicSet.ALL_SONGS).get(0)));

        // Rock, renamed from its page's menu: the page then lists its songs as Jazz.
        PlaylistDialog rename = PlaylistDialog.newInstance(rock, PlaylistDialog.MODE_RENAME);
        rename.show(page.getSupportFragmentManager(), null);
        // Idling the main looper lets the dialog fragment show before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) ((ViewGroup) rename.getDialog().findViewById(R.id.base_sheet_content)).getChildAt(0)).setText("Jazz");
        // The positive button applies the rename, and settle waits for the tag writes.
        rename.getDialog().findViewById(R.id.base_sheet_positive).performClick();
        TestMusic.settle();
        // The rename also rewrote the genre tag inside the files, checked here on b.
        assertEquals("Jazz", AudioFileIO.read(b).getTag().getFirst(FieldKey.GENRE));
        List<MusicSet> genres = library.getSets(MusicSet.GENRE);
        assertEquals("Jazz", genres.get(0).getName());
        assertEquals(2, genres.get(0).getMusicCount());
        // The open page follows the renamed genre without being reopened and still lists both
        // songs.
        assertEquals(List.of("Aleph", "Beta"), TestMusic.texts(page.getWindow().getDecorView(), R.id.music_item_title));

        // A song whose file is gone takes no tags: the editor says so.
        a.delete();
        // alpha still points at the deleted file, so the save ends with the failed toast.
        assertEquals(page.getString(R.string.failed), editTitle(page, alpha, "Alpha"));
    }

    /** Opens the tag editor on the song as its menu does, saves a new title; the toast shown. */
    private static String editTitle(Activity from, Music song, String title) throws Exception {
        // open starts the editor from the given activity; the started intent is then built into a
        // real activity.
        ActivityEditTags.open(from, song);
        Activity edit = Robolectric.buildActivity(ActivityEditTags.class, shadowOf(from).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.edit_tags_title)).setText(title);
        ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
        // Waits for the background save before the toast is read.
        TestMusic.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void duplicateFinderFindsTwoIdenticalFiles() throws Exception {
        File a = TestMusic.writeSong(new File(music, "a.wav"), 4000, "Alpha", "Ann", "First", null);
        // A byte-for-byte copy of a.wav is the only duplicate; b has other tags, so the finder
        // should report one.
        Files.copy(a.toPath(), new File(music, "copy.wav").toPath());
        TestMusic.writeSong(new File(music, "b.wav"), 4000, "Beta", "Ann", "First", null);
        Activity finder = Robolectric.buildActivity(ActivityDuplicatedFinder.class).setup().get();
        TextView status = finder.findViewById(R.id.duplicate_finder_status);
        // The expected status is the found string formatted with a count of 1.
        String found = finder.getString(R.string.setting_duplicate_found, 1);
        // The scan runs in the background, so the status text is polled.
        await(() -> found.contentEquals(status.getText()));
    }

    @Test
    public void lyricFileRenameOffersItsNameAndKeepsItsFolder() throws Exception {
        TestMusic.writeSong(new File(music, "a.wav"), 4000, "Alpha", "Ann", "First", null);
        // A lyric file next to the song with the same base name.
        Files.write(new File(music, "a.lrc").toPath(), "[00:01.00]Hello".getBytes());
        Music alpha = library.getMusicList(MusicSet.ALL_SONGS).get(0);
        Activity lyrics = Robolectric.buildActivity(ActivityLyricList.class, new Intent(RuntimeEnvironment
                .getApplication(), ActivityLyricList.class).putExtra("music", alpha)).setup().get();
        RecyclerView files = lyrics.findViewById(R.id.lyric_list_recycler);
        // The list fills in the background; a.lrc should give its single row.
        await(() -> files.getChildCount() == 1);
        // A long press opens the file's menu dialog, where rename is picked.
        files.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.lyric_rename).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = (EditText) ((ViewGroup) rename.findViewById(R.id.base_confirm_content)).getChildAt(0);
        // The rename field offers the name without its .lrc extension.
        assertEquals("a", name.getText().toString());
        name.setText("b");
        rename.findViewById(R.id.base_confirm_positive).performClick();
        // The row reads b.lrc: the extension is kept and only the base name changes.
        await(() -> List.of("b.lrc").equals(TestMusic.texts(lyrics.getWindow().getDecorView(), R.id.lyric_item_title)));
        // The renamed file stays in the song's folder.
        assertTrue(new File(music, "b.lrc").isFile());
    }

    @Test
    public void coverSearchShowsThePlaceholderAndAppliesIt() throws Exception {
        // LocalServer over the stubs web root; its address is read back with getAddress rather
        // than assumed.
        LocalServer server = new LocalServer(new File("stubs/host/www"), 0);
        try {
            // The cover search server setting is stored in the DownloadManager preferences file,
            // and commit writes it before the activity is built.
            RuntimeEnvironment.getApplication().getSharedPreferences(DownloadManager.PREFS, 0).edit()
                    .putString(AlbumImageFinder.KEY_SEARCH_SERVER, server.getAddress()).commit();
            TestMusic.writeSong(new File(music, "a.wav"), 4000, "Alpha", "Test Artist", "Test Album", null);
            // The getter screen is built without an intent, so its artist and album come from this
            // DataHolder entry.
            DataHolder.put("AlbumData", new AlbumData("Test Artist", "Test Album"));
            Activity getter = Robolectric.buildActivity(ActivityAlbumGetter.class).setup().get();
            RecyclerView results = getter.findViewById(R.id.recycler_view);
            // Waits for the single search result.
            await(() -> results.getAdapter().getItemCount() == 1);
            // A short idle lets the result row be bound before it is clicked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            results.getChildAt(0).performClick();
            // Applying the cover runs in the background; the song gets an artwork path when it is
            // done.
            await(() -> library.getMusicList(MusicSet.ALL_SONGS).get(0).getArtworkPath() != null);
            File artwork = new File(library.getMusicList(MusicSet.ALL_SONGS).get(0).getArtworkPath());
            // The applied artwork must be byte-for-byte the served placeholder.
            assertArrayEquals(Files.readAllBytes(PLACEHOLDER.toPath()), Files.readAllBytes(artwork.toPath()));
        } finally {
            // Stops the server even when an assertion above failed.
            server.stop();
        }
    }

    /**
     * Native graphics mode makes Robolectric decode and draw real bitmaps for the cropping step.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedPictureBecomesATheme() throws Exception {
        ActivityTheme themes = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        TestMusic.settle();
        RecyclerView list = themes.findViewById(R.id.theme_recycler_view);
        // Row 0 starts a pick-a-picture request.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity shadow = shadowOf(themes);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result hands back the placeholder file as the chosen picture.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(PLACEHOLDER.getAbsoluteFile())));
        shadowOf(Looper.getMainLooper()).idle();
        // Receiving the picture makes the theme screen start the cropper for a result.
        Intent cropRequest = shadow.getNextStartedActivityForResult().intent;
        Activity crop = Robolectric.buildActivity(ImageCropper.CropActivity.class, cropRequest).setup().get();
        // The cropper finishes by itself once the crop is done.
        await(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The cropper's result intent is delivered back to the theme screen as its activity
        // result.
        shadow.receiveResult(cropRequest, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // The theme is applied in the background; the wait also requires getPictureFrom to be 2.
        await(() -> ThemeManager.getInstance().getCurrentTheme() instanceof PictureColorTheme
                && ((PictureColorTheme) ThemeManager.getInstance().getCurrentTheme()).getPictureFrom() == 2);
        File picture = new File(((PictureColorTheme) ThemeManager.getInstance().getCurrentTheme()).getPicturePath());
        // The cropped picture was written as a non-empty file.
        assertTrue(picture.length() > 0);
    }

    @Test
    public void equalizerBandReachesTheDeviceEqualizerAndAShakeChangesTheSong() throws Exception {
        TestMusic.writeSong(new File(music, "a.wav"), 4000, "Alpha", "Ann", "First", null);
        TestMusic.writeSong(new File(music, "b.wav"), 4000, "Beta", "Ann", "First", null);
        MusicPlayer player = MusicPlayer.getInstance();
        // Playback starts at index 0, Alpha.
        player.play(library.getMusicList(MusicSet.ALL_SONGS), 0);
        TestMusic.settle();

        ActivityEqualizer equalizer = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        // The equalizer is turned on before a band is moved.
        equalizer.findViewById(R.id.equalizer_enable).performClick();
        SeekBar band = ((ViewGroup) equalizer.findViewById(R.id.equalizer_bands)).getChildAt(0)
                .findViewById(R.id.equalizer_band_seek);
        // Calls the listener directly as a user change: progress 1500 + 600 becomes a band level
        // of 600, as the assertion below checks.
        equalizer.onProgressChanged(band, 1500 + 600, true);
        Equalizer device = EffectManager.getInstance().getEqualizer();
        assertTrue(device.getEnabled());
        // Band 0 of the device equalizer now holds level 600.
        assertEquals(600, device.getBandLevel((short) 0));

        ShakeManager.getInstance().setEnabled(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // An accelerometer event of 30 on the x axis counts as a shake and moves playback on.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{30, 0, 0}).setTimestamp(1).build());
        TestMusic.settle();
        // The shake moved playback from Alpha to the next song, Beta.
        assertEquals("Beta", player.getCurrentMusic().getTitle());
    }

    /** Runs the main thread until the app's background job is done. */
    private static void await(BooleanSupplier done) throws Exception {
        // Up to 200 rounds of 20 ms, about 4 seconds of real time, each followed by settle to run
        // main-thread work.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            TestMusic.settle();
        }
        // Fails the test when the condition never held within the rounds.
        assertTrue(done.getAsBoolean());
    }

    private static String describe(Music m) {
        // Title, artist, album and duration joined with pipes for one-line comparisons.
        return m.getTitle() + "|" + m.getArtist() + "|" + m.getAlbum() + "|" + m.getDuration();
    }
}
