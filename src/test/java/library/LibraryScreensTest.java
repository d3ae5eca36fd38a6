/*
 * Robolectric tests that drive MainActivity the way a user would: switching tabs, opening row
 * menus and popup menus, and opening set pages. Every test writes the same two tagged songs,
 * grants audio permission, then builds the activity through start(). Helpers look views up from
 * the window's decor view and click the clickable ancestor of a matched text view.
 * TestMusic.settle runs after each action so the lists have caught up before the assertions read
 * them.
 */
package library;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import audio.player.music.equalizer.musicplayer.R;
import testutil.TestMusic;
import theme.ThemeManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.TestMusic.shown;
import static testutil.TestMusic.texts;

/** The library's tabs, set rows and set pages, each opened from where the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The two songs differ in every tag, so each album, artist and genre set holds exactly one
        // song.
        File music = TestMusic.setUp();
        TestMusic.writeSong(new File(music, "a.wav"), 4000, "Alpha", "Ann", "First", "Rock");
        TestMusic.writeSong(new File(music, "b.wav"), 5000, "Beta", "Bob", "Second", "Jazz");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
    }

    /**
     * Builds the activity through its whole setup lifecycle; the Songs tab is the one shown when
     * no tab is selected.
     */
    private void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestMusic.settle();
    }

    /**
     * Selects every tab whose text equals title; when none matches, nothing changes.
     */
    private void showTab(String title) throws Exception {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        // Moves the main looper clock on one second so posted and delayed work from the tab switch
        // runs before settling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestMusic.settle();
    }

    /** Clicks the list row that holds view. */
    private static void clickRow(View view) {
        // Climbs until the parent is the RecyclerView, so the clicked view is the row itself; a
        // view outside any RecyclerView ends in a null parent and fails.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Searching from the decor view covers the tabs, toolbar and lists together.
     */
    private View window() {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void setRowsShowThemedNamesCountsAndOpenTheSetMenu() throws Exception {
        start();
        showTab("Albums");
        List<View> titles = shown(window(), R.id.music_item_title);
        assertEquals(List.of("First", "Second"), texts(window(), R.id.music_item_title));
        assertEquals(ThemeManager.getInstance().getCurrentTheme().getTextColor(),
                ((TextView) titles.get(0)).getCurrentTextColor());
        // Each album holds one song, so each row's second line reads "1 song".
        assertEquals(List.of("1 song", "1 song"), texts(window(), R.id.music_item_artist));

        // The first album row's menu button opens a dialog whose title is that album's name.
        shown(window(), R.id.music_item_menu).get(0).performClick();
        TestMusic.settle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        assertEquals(List.of("First"), texts(menu.getWindow().getDecorView(), R.id.base_menu_title));
    }

    /** Clicks the row of the latest popup menu whose title is the string res. */
    private void clickPopupItem(int res) throws Exception {
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Does not stop at the first match, so every visible row with that title is clicked.
        for (View title : shown(popup, R.id.base_popup_item_title)) {
            if (activity.getString(res).contentEquals(((TextView) title).getText())) {
                View row = title;
                // The title text is not clickable itself; the first clickable ancestor is the row
                // that reacts.
                while (!row.isClickable()) {
                    row = (View) row.getParent();
                }
                row.performClick();
            }
        }
        TestMusic.settle();
    }

    @Test
    public void sortReverseFromTheMoreMenuReversesTheAlbums() throws Exception {
        start();
        showTab("Albums");
        activity.findViewById(R.id.menu_more).performClick();
        TestMusic.settle();
        // "Sort by" opens a second popup, which clickPopupItem then reads as the latest one for
        // "Reverse".
        clickPopupItem(R.string.sort_by);
        clickPopupItem(R.string.sort_reverse);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestMusic.settle();
        // Reversing turns the default First, Second order into Second, First.
        assertEquals(List.of("Second", "First"), texts(window(), R.id.music_item_title));
    }

    @Test
    public void suggestedCardsPageListsItsSongs() throws Exception {
        start();
        showTab("Suggested");
        shown(window(), R.id.music_item_more).get(0).performClick();
        // Robolectric records the started intent without launching it, so the album page is built
        // from that intent here.
        ActivityAlbumMusic page = Robolectric.buildActivity(ActivityAlbumMusic.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        TestMusic.settle();
        List<String> titles = texts(page.getWindow().getDecorView(), R.id.music_item_title);
        // Sorted first because the test checks which songs the page lists, not their order.
        assertEquals(List.of("Alpha", "Beta"), titles.stream().sorted().collect(Collectors.toList()));
    }

    @Test
    public void hidingASongTakesItOffTheSongsTab() throws Exception {
        start();
        // The first row's menu on the default Songs tab belongs to "Alpha".
        shown(window(), R.id.music_item_menu).get(0).performClick();
        TestMusic.settle();
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (View item : shown(menu, R.id.base_menu_item_title)) {
            if (activity.getString(R.string.hide_music).contentEquals(((TextView) item).getText())) {
                clickRow(item);
            }
        }
        TestMusic.settle();
        // Only "Beta" remains after Alpha is hidden.
        assertEquals(List.of("Beta"), texts(window(), R.id.music_item_title));
    }

    @Test
    public void floatingButtonLeavesWithTheSongsTab() throws Exception {
        start();
        // Shown on the Songs tab, then gone once Albums is selected.
        View fab = activity.findViewById(R.id.floating_button);
        assertTrue(fab.isShown());
        showTab("Albums");
        assertFalse(fab.isShown());
    }
}
