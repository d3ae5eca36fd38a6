/*
 * Robolectric tests of the main screen: the song list and bottom bar, artwork loading, the
 * navigation drawer and its items, and the saved tab order. Set-up writes two tagged WAV songs and
 * grants audio-read permission. Each test calls start() when it needs the activity, so a test can
 * change library data before the screen is built. Layout-driven behaviour is reached through
 * frames(), which advances the main looper and draws the window repeatedly. Views are found with
 * TestMusic.shown and texts, which keep only visible views, because the pager holds pages that are
 * off screen.
 */
package start;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityDriveRemind;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import app.ui.TabStore;
import audio.player.music.equalizer.musicplayer.R;
import data.MusicLibrary;
import player.MusicPlayer;
import testutil.TestMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.TestMusic.shown;
import static testutil.TestMusic.texts;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        File music = TestMusic.setUp();
        TestMusic.writeSong(new File(music, "a.wav"), 4000, "Alpha", "Ann", "First", "Rock");
        TestMusic.writeSong(new File(music, "b.wav"), 5000, "Beta", "Bob", "Second", "Jazz");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
    }

    private void start() throws Exception {
        // setup() runs the activity through create, start and resume; settle then lets the
        // library's first load reach the lists.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TestMusic.settle();
    }

    /** Lets the screen draw a few frames: pagers fill and drawers slide on layout passes. */
    private void frames() {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms let about 960 ms of looper time pass between draws.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    @Test
    public void libraryShowsSongsAndTappingOnePlaysItInTheBottomBar() throws Exception {
        start();
        // Exactly the two songs, in this order, and only from visible rows.
        assertEquals(List.of("Alpha", "Beta"), texts(activity.getWindow().getDecorView(), R.id.music_item_title));

        // Index 1 is "Beta"'s title view.
        View row = shown(activity.getWindow().getDecorView(), R.id.music_item_title).get(1);
        // Climbs from the title to the item view that the RecyclerView holds, which is the view
        // that takes the row click.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        TestMusic.settle();
        frames();

        assertTrue(MusicPlayer.getInstance().isPlaying());
        assertEquals("Beta", MusicPlayer.getInstance().getCurrentMusic().getTitle());
        // Contains, not equals, because more than one shown view can carry the bottom bar's title
        // id.
        assertTrue(texts(activity.getWindow().getDecorView(), R.id.control_item_title).contains("Beta"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bottomBarShowsTheSongsArtworkUnblurred() throws Exception {
        // Artwork as a cover search saves it: the left half red, the right half white.
        Bitmap art = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        art.eraseColor(Color.RED);
        Canvas canvas = new Canvas(art);
        // The clip limits the white fill to x 50–100, leaving the left half red.
        canvas.clipRect(50, 0, 100, 100);
        canvas.drawColor(Color.WHITE);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "art.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            art.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Read before start(): the library already holds the scanned songs from set-up.
        List<Music> songs = MusicLibrary.getInstance().getMusicList(MusicSet.ALL_SONGS);
        for (Music song : songs) {
            song.setArtworkPath(file.getPath());
        }
        // Stores the artwork path on both songs before the screen first loads them.
        MusicLibrary.getInstance().updateMusics(songs);
        start();
        MusicPlayer.getInstance().play(songs, 0);
        TestMusic.settle();

        ImageView cover = (ImageView) shown(activity.getWindow().getDecorView(), R.id.control_item_album).get(0);
        Drawable placeholder = cover.getDrawable();
        // The cover loads asynchronously; this polls for up to 250 × 20 ms = 5 s, idling the main
        // looper each time so the posted result is applied.
        for (int i = 0; i < 250 && cover.getDrawable() == placeholder; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Pixel (0, 0) lies in the red half, so it stays red only if the loaded image is shown as
        // saved.
        assertEquals(Color.RED, ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void drawerOpensFromTheToolbar() throws Exception {
        start();
        DrawerLayout drawer = activity.getDrawerLayout();
        // Opened in code; the frames let the slide animation finish before the drawer's state is
        // read.
        activity.openDrawer();
        frames();
        assertTrue(drawer.isDrawerOpen(androidx.core.view.GravityCompat.START));
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        start();
        // The two arrays are paired by index: each drawer item must start the screen at the same
        // position in screens.
        int[] items = {R.id.slidingmenu_scan, R.id.slidingmenu_equalizer, R.id.slidingmenu_sleep,
                R.id.slidingmenu_theme, R.id.slidingmenu_drive_mode, R.id.slidingmenu_setting,
                R.id.slidingmenu_hidden_folders, R.id.slidingmenu_top_rated};
        Class<?>[] screens = {ScanMusicActivity.class, ActivityEqualizer.class, ActivitySleep.class,
                ActivityTheme.class, ActivityDriveRemind.class, ActivitySetting.class,
                ActivityHiddenFolders.class, ActivityAlbumMusic.class};
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(items[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the screen its own click started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void tabManagerOrderIsKept() throws Exception {
        // Runs without an activity: TabStore reads and writes the stored tabs on its own.
        List<TabStore.TabItem> tabs = TabStore.getTabItems();
        // Moves the tab at index 1 to the front; getTabs must then report TAB_SONGS first.
        TabStore.TabItem songs = tabs.remove(1);
        tabs.add(0, songs);
        // Deselects one tab, so getTabs, which lists only selected tabs, must return one fewer
        // than getTabItems.
        tabs.get(2).selected = false;
        TabStore.setTabItems(tabs);

        List<TabStore.TabItem> saved = TabStore.getTabItems();
        assertEquals(tabs, saved);
        assertEquals(TabStore.TAB_SONGS, TabStore.getTabs().get(0).type);
        assertEquals(tabs.size() - 1, TabStore.getTabs().size());
    }
}
