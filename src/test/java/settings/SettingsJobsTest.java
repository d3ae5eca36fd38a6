/*
 * Robolectric tests that a choice made on a settings screen changes what another part of the app
 * does. The settings covered are Bluetooth auto-start, playing along with other apps, rating stars
 * in the song menu, the lock screen and the status-bar lyric reset. Set-up writes one song and
 * grants the audio-read permission so the library can list it; play() then starts that song and
 * asserts it really plays, so each later check starts from a known player state. Events from the
 * system — permission results, broadcasts and audio-focus changes — are delivered by hand through
 * Robolectric shadows, and each is followed by TestMusic.settle where the app reacts
 * asynchronously.
 */
package settings;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.activity.ActivityStatusBarLyrics;
import com.prisario.music.activity.LockActivity;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.music.helper.MusicPreferences;
import audio.player.music.equalizer.musicplayer.R;
import data.MusicLibrary;
import player.MusicPlayer;
import statusbar.StatusBarLyricManager;
import testutil.TestMusic;
import statusbar.StatusBarLyricConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings whose choice reaches the player, the song menu and the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Taken when the test instance is built; all broadcasts and permission grants go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MusicPlayer player;

    @Before
    public void setUp() throws Exception {
        File folder = TestMusic.setUp();
        TestMusic.writeSong(new File(folder, "a.wav"), 4000, "Alpha", "Ann", "First", "Rock");
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // Fetched after TestMusic.setUp, so it is the player rebuilt for this test.
        player = MusicPlayer.getInstance();
        TestMusic.settle();
    }

    private void play() throws Exception {
        player.play(MusicLibrary.getInstance().getMusicList(MusicSet.ALL_SONGS), 0);
        TestMusic.settle();
        // Fails fast if playback never started, since later pause/resume checks would mean nothing
        // otherwise.
        assertTrue(player.isPlaying());
    }

    private static ActivitySetting settings() throws Exception {
        ActivitySetting activity = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        TestMusic.settle();
        return activity;
    }

    @Test
    public void grantingBluetoothTurnsTheRowOnAndAConnectionStartsPlayback() throws Exception {
        ActivitySetting activity = settings();
        View row = activity.findViewById(R.id.preference_bluetooth_auto_start);
        // Tapping without the Bluetooth permission only requests it, so the row must stay
        // unselected.
        row.performClick();
        assertFalse(row.isSelected());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // The recorded request code is passed back so the activity treats the result as an answer
        // to its own request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        TestMusic.settle();
        assertTrue(row.isSelected());

        play();
        // Pauses first, so only the connection broadcast can make playback resume.
        player.playPause();
        TestMusic.settle();
        // An A2DP connected state broadcast is delivered through the application to whatever
        // receiver the app registered.
        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        TestMusic.settle();
        assertTrue(player.isPlaying());
    }

    @Test
    public void focusLossPausesUnlessPlayAlongIsOn() throws Exception {
        // The settings screen is built before play() so its row toggles the preference of the
        // player already in use.
        View playAlong = settings().findViewById(R.id.preference_simultaneous_play);
        play();
        ShadowAudioManager.AudioFocusRequest focus =
                shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest();
        playAlong.performClick();
        // No settle follows, so the player must react inside the listener call itself.
        focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(player.isPlaying());
        // A second tap turns play-along off again, and the same loss must now pause.
        playAlong.performClick();
        focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(player.isPlaying());
    }

    @Test
    public void ratingStarsChoiceShowsOrHidesTheSongMenuStars() throws Exception {
        ActivitySetting activity = settings();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestMusic.settle();
        // Choice 1 runs before choice 0, so both directions of the switch are checked whatever the
        // stored default is.
        for (int choice : new int[]{1, 0}) {
            activity.findViewById(R.id.preference_show_rate_stars).performClick();
            ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.base_list_items);
            // Picks the list position directly; 0 must show the stars and 1 must hide them.
            items.performItemClick(null, choice, 0);
            // Opens the song menu of the first listed row in the main screen, built once and
            // reused each round.
            main.findViewById(R.id.music_item_menu).performClick();
            TestMusic.settle();
            View stars = ShadowDialog.getLatestDialog().findViewById(R.id.rate_view);
            assertEquals(choice == 0 ? View.VISIBLE : View.GONE, stars.getVisibility());
        }
    }

    @Test
    public void screenOffWhilePlayingOpensTheLockScreen() throws Exception {
        // Set through the preferences singleton instead of the settings screen.
        MusicPreferences.getInstance().setLockScreen(true);
        play();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestMusic.settle();
        // The lock screen is started from the application rather than an activity, so it is read
        // from the application's shadow.
        assertEquals(LockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetShowsTheResetRows() throws Exception {
        // Non-default values are stored before the screen is built, so its rows start from them
        // and the reset has something to undo.
        StatusBarLyricManager.getInstance().setClickable(true);
        StatusBarLyricManager.getInstance().setGravity(Gravity.CENTER);
        StatusBarLyricManager.getInstance().setContentType(StatusBarLyricConfig.CONTENT_TITLE);
        ActivityStatusBarLyrics activity = Robolectric.buildActivity(ActivityStatusBarLyrics.class).setup().get();
        View clickable = activity.findViewById(R.id.preference_sbar_lyric_clickable);
        assertTrue(clickable.isSelected());
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_reset, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.base_confirm_positive).performClick();
        TestMusic.settle();
        assertFalse(clickable.isSelected());
        // After the reset, gravity reads "left" and content reads "lyric" in the rows' tip texts.
        assertEquals(activity.getString(R.string.sbar_lyric_gravity_left), tips(activity, R.id.preference_sbar_lyric_gravity));
        assertEquals(activity.getString(R.string.sbar_lyric_content_lyric), tips(activity, R.id.preference_sbar_lyric_content));
    }

    /**
     * Reads the tip text inside a preference row, which holds the current value as text.
     */
    private static String tips(Activity activity, int row) {
        return ((TextView) activity.findViewById(row).findViewById(R.id.views_pref_tips)).getText().toString();
    }
}
