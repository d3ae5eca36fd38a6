/*
 * Robolectric tests of two features that follow the player's current song: saving the shown cover
 * as a picture, and the home-screen widget. Set-up writes two tagged WAV songs, runs the
 * application's onCreate again and starts the whole song list from its first entry, so every test
 * begins with "Alpha" by "Ann" playing. The cover test carries the intent that the long press
 * starts into a second activity and then reads back the file it writes. The widget test drives the
 * player only through the widget's buttons. After each step that queues library or main-thread
 * work, TestMusic.settle runs before anything is checked.
 */
package screens;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.ActivityAlbumSave;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;

import app.widget.MusicWidgetProvider;
import audio.player.music.equalizer.musicplayer.R;
import data.MusicLibrary;
import player.MusicPlayer;
import testutil.TestMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumSaveAndWidgetTest {

    @Before
    public void setUp() throws Exception {
        File music = TestMusic.setUp();
        TestMusic.writeSong(new File(music, "a.wav"), 4000, "Alpha", "Ann", "First", "Rock");
        TestMusic.writeSong(new File(music, "b.wav"), 5000, "Beta", "Bob", "Second", "Jazz");
        // The application registers the widget with the player; set-up dropped that player.
        RuntimeEnvironment.getApplication().onCreate();
        // Lets library work and main-thread posts finish before the song list is read.
        TestMusic.settle();
        // Index 0 is "Alpha", which the widget test's first title check relies on.
        MusicPlayer.getInstance().play(MusicLibrary.getInstance().getMusicList(MusicSet.ALL_SONGS), 0);
        TestMusic.settle();
    }

    @Test
    public void longPressedCoverIsSavedAsAPicture() throws Exception {
        MusicPlayActivity play = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        TestMusic.settle();
        ImageView cover = play.findViewById(R.id.music_play_album);
        Bitmap art = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        art.eraseColor(Color.RED);
        cover.setImageBitmap(art); // the loaded cover (WAV songs have none)
        // The long press is expected to start the save screen; the next line takes that intent
        // from the play activity's shadow.
        cover.performLongClick();
        Intent started = shadowOf(play).getNextStartedActivity();

        // The captured intent goes to a fresh activity, as if the system had started it.
        ActivityAlbumSave save = Robolectric.buildActivity(ActivityAlbumSave.class, started).setup().get();
        save.findViewById(R.id.album_save).performClick();
        // The expected file is named after the playing song's title, in the public Pictures
        // directory.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Alpha.jpg");
        Bitmap read = BitmapFactory.decodeFile(saved.getPath());
        // decodeFile returns null for a missing or undecodable file, so a failed save ends in a
        // NullPointerException here. Width 40 shows that the bitmap set on the cover is what was
        // written.
        assertEquals(40, read.getWidth());
    }

    @Test
    public void widgetShowsThePlayingSongAndItsButtonsDriveThePlayer() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // createWidget makes a new widget id for the provider and lays out widget_music for it.
        int id = widgets.createWidget(MusicWidgetProvider.class, R.layout.widget_music);
        assertEquals("Alpha", text(widgets.getViewFor(id), R.id.widget_title));

        // The view is fetched again at every step so that each check sees the widget after its
        // latest update.
        widgets.getViewFor(id).findViewById(R.id.widget_next).performClick();
        TestMusic.settle();
        assertEquals("Beta", MusicPlayer.getInstance().getCurrentMusic().getTitle());
        assertEquals("Bob", text(widgets.getViewFor(id), R.id.widget_artist));

        // Play/pause toggles: playback was running, so one tap pauses it.
        widgets.getViewFor(id).findViewById(R.id.widget_play_pause).performClick();
        TestMusic.settle();
        assertFalse(MusicPlayer.getInstance().isPlaying());
        // Previous steps back from "Beta" to "Alpha" while paused, and the widget title follows.
        widgets.getViewFor(id).findViewById(R.id.widget_previous).performClick();
        TestMusic.settle();
        assertEquals("Alpha", text(widgets.getViewFor(id), R.id.widget_title));
    }

    /**
     * Casts the view found under this id, so the id must name a TextView in the widget layout.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
