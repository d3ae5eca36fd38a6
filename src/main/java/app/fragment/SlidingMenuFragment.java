/*
 * Runs the side drawer menu: each item either opens a screen, shows a dialog or changes a player
 * setting, and a few labels mirror live state from the sleep timer, gift manager, equalizer config
 * and play mode. onViewCreated binds the views, registers this fragment with the drawer,
 * SleepTimer, GiftManager and EventDispatcher, then calls its own update methods once so the
 * labels show current values before any change arrives. onDestroyView removes each of those
 * registrations. The fragment must be hosted by MainActivity, whose drawer layout it listens to,
 * and themed with a PictureColorTheme.
 */
package app.fragment;

import player.MusicPlayer;
import core.SleepTimer;
import player.TimeFormat;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.appwall.AppWallSidebarAnimLayout;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityDriveMode;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityRingtoneCutter;
import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ActivityWidget;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.Music;
import com.lb.library.AndroidUtil;

import dispatch.EventDispatcher;

import equalizer.ConfigManager;
import audioeffect.EqualizerHost;

import event.HiddenFoldersEvent;

import gift.GiftManager;

import giftdata.GiftDataLoader;

import equalizer.effect.ThemeChangedEvent;

import playmode.PlayModes;
import playmode.PlayQueue;

import app.theme.PictureColorTheme;

import subscriber.EventHandler;

import task.ExitTask;

import util.ViewUtil;

import theme.Theme;

import app.music.helper.ActionGate;
import app.music.helper.MusicPreferences;
import app.music.helper.MusicSetHelper;
import app.music.helper.ShareUtil;

/**
 * 滑动菜单Fragment
 */
public class SlidingMenuFragment extends base.BaseFragment implements View.OnClickListener, SleepTimer.Listener, GiftDataLoader.DataListener, DrawerLayout.DrawerListener {

    private ImageView shuffleImage;
    private TextView sleepTimeView, giftCountView, equalizerTipsView;
    private AppWallSidebarAnimLayout giftAnimLayout;
    private DrawerLayout drawerLayout;

    /**
     * The background tag expects a PictureColorTheme and uses its blur drawable; any other theme
     * class would fail the cast here.
     */
    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("activityBackgroundColor".equals(tag)) {
            ViewUtil.setBackground(view, ((PictureColorTheme) theme).getBlurDrawable());
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Only on KitKat is a spacer view sized to the navigation bar height.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            ShareUtil.setViewHeight(view.findViewById(R.id.navigation_bar_space), ShareUtil.getNavigationBarHeight(activity));
        }
        shuffleImage = (ImageView) view.findViewById(R.id.slidingmenu_shuffle_image);
        view.findViewById(R.id.slidingmenu_sleep).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_scan).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_ringtone_cutter).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_top_rated).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_drive_mode).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_equalizer).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_shuffle).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_theme).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_setting).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_gift).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_widget).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_rate).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_hidden_folders).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_quit).setOnClickListener(this);

        equalizerTipsView = (TextView) view.findViewById(R.id.sliding_menu_equalizer_tips);
        giftCountView = (TextView) view.findViewById(R.id.slidingmenu_gift_count);

        sleepTimeView = (TextView) view.findViewById(R.id.menu_sleep_time);
        giftAnimLayout = (AppWallSidebarAnimLayout) view.findViewById(R.id.slidingmenu_gift_anim);
        // Casting to MainActivity makes this fragment usable only inside that activity.
        drawerLayout = ((MainActivity) activity).getDrawerLayout();
        drawerLayout.addDrawerListener(this);
        SleepTimer.getInstance().addListener(this);
        // Seeds the sleep label from the timer's current state, so it is correct before the first
        // listener callback.
        updateSleepTime(SleepTimer.getInstance().getTimerState(), SleepTimer.getInstance().getRemainingTime());

        // Filling the gift count before registering means the badge is right even if no change
        // event ever arrives.
        onDataChanged();
        GiftManager.getInstance().addListener(this);

        updateModeButtons();
        // Reads the hidden-folders preference, defaulting to shown, and sends it through the same
        // handler that receives later HiddenFoldersEvents.
        boolean showHiddenFolder = MusicPreferences.getInstance().getBoolean("show_hidden_folders", true);
        onEvent(new HiddenFoldersEvent(showHiddenFolder));
        // Reuses the equalizer event handler to fill the equalizer tip at startup instead of
        // waiting for a real change.
        onEqualizerChanged(new EqualizerHost.EffectChangedEvent(true, false, false, false));
        EventDispatcher.getInstance().register(this);
    }

    @Override
    public void updateSleepTime(int type, long timerMillis) {
        // Counting shows the remaining time, finished shows the after-timer text, and off clears
        // it. Any other type leaves the text unchanged.
        switch (type) {
            case SleepTimer.STATE_COUNTING:
                sleepTimeView.setText(TimeFormat.formatDuration(timerMillis));
                break;
            case SleepTimer.STATE_FINISHED: {
                // An after-timer operation of 0 shows the stop text, and any other value, for
                // example 1, shows the exit text.
                int op = MusicPreferences.getInstance().getAfterTimerOperation();
                if (op == 0) {
                    sleepTimeView.setText(R.string.sleep_end_stop);
                } else {
                    sleepTimeView.setText(R.string.sleep_end_exit);
                }
            }
            break;
            case SleepTimer.STATE_OFF:
                sleepTimeView.setText("");
                break;
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    /**
     * Replays the gift animation each time the drawer finishes opening; the other drawer callbacks
     * are unused.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        if (giftAnimLayout != null) {
            giftAnimLayout.playAnimation();
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onEvent(Object event) {
        // Base handling runs first, then the two event types this menu shows.
        super.onEvent(event);
        if (event instanceof HiddenFoldersEvent) {
            // The rootView check covers events that arrive when there is no view; when
            // isShowHidden is false the hidden-folders item is set to gone.
            if (rootView != null)
                ViewUtil.setGone(rootView.findViewById(R.id.slidingmenu_hidden_folders), !((HiddenFoldersEvent) event).isShowHidden());
        } else if (event instanceof ThemeChangedEvent) {
            // A theme change refreshes the equalizer tip because the preset name is read through
            // the activity; the text is empty when the equalizer is off.
            if (ConfigManager.getInstance().isEnabled()) {
                EqualizerHost equalizerHost = ConfigManager.getInstance().getEqualizerHost();
                equalizerTipsView.setText(equalizerHost.getPreset().getName(activity));
            } else {
                equalizerTipsView.setText("");
            }
        }
    }

    /**
     * The shuffle item's icon is chosen from the player's current play queue mode.
     */
    @Override
    public void updateModeButtons() {
        PlayQueue<Music> playQueue = MusicPlayer.getInstance().getPlayMode();
        shuffleImage.setImageResource(PlayModes.getIconRes(playQueue));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slidingmenu_drive_mode:
                ActivityDriveMode.start(activity);
                break;
            case R.id.slidingmenu_equalizer:
                AndroidUtil.start(activity, ActivityEqualizer.class);
                break;
            case R.id.slidingmenu_gift:
                GiftManager.getInstance().showGiftWall(activity);
                break;
            case R.id.slidingmenu_hidden_folders:
                // Opening hidden folders goes through ActionGate.verifyAndRun, and the screen
                // starts only when that helper runs the Runnable.
                ActionGate.verifyAndRun(activity, true, new Runnable() {
                    @Override
                    public void run() {
                        ActivityHiddenFolders.start(activity);
                    }
                });
                break;
            case R.id.slidingmenu_quit:
                // Quitting asks for confirmation first; ExitTask runs only from the dialog's
                // callback.
                ActionGate.showQuitDialog(activity, new Runnable() {
                    @Override
                    public void run() {
                        new ExitTask().exit();
                    }
                });
                break;
            case R.id.slidingmenu_rate:
                ActionGate.showRateDialog(activity);
                break;
            case R.id.slidingmenu_ringtone_cutter:
                AndroidUtil.start(activity, ActivityRingtoneCutter.class);
                break;

            case R.id.slidingmenu_scan:
                AndroidUtil.start(activity, ScanMusicActivity.class);
                break;
            case R.id.slidingmenu_setting:
                AndroidUtil.start(activity, ActivitySetting.class);
                break;
            case R.id.slidingmenu_shuffle:
                // Each tap moves to the next mode from PlayModes and hands it to the player.
                MusicPlayer.getInstance().setPlayMode(PlayModes.nextMode());
                break;
            case R.id.slidingmenu_sleep:
                AndroidUtil.start(activity, ActivitySleep.class);
                break;
            case R.id.slidingmenu_theme:
                AndroidUtil.start(activity, ActivityTheme.class);
                break;
            case R.id.slidingmenu_top_rated:
                // Builds the top-rated set on each tap and opens it in the album screen.
                ActivityAlbumMusic.start(activity, MusicSetHelper.createTopRateSet(activity), false, false);
                break;

            case R.id.slidingmenu_widget:
                AndroidUtil.start(activity, ActivityWidget.class);
                break;

        }

    }

    /**
     * Returns early when the badge view has not been bound yet. A count of 0 makes the badge
     * invisible while keeping its space, for example 0 hides it and 3 shows "3".
     */
    @Override
    public void onDataChanged() {
        if (giftCountView == null) {
            return;
        }
        int count = GiftManager.getInstance().getCount();
        ViewUtil.setInvisible(giftCountView, count == 0);
        giftCountView.setText(String.valueOf(count));
    }

    @Override
    public void onDestroyView() {
        // Assumes onViewCreated ran, since drawerLayout is used without a null check. Undoes each
        // registration made there.
        EventDispatcher.getInstance().unregister(this);
        drawerLayout.removeDrawerListener(this);
        SleepTimer.getInstance().removeListener(this);
        GiftManager.getInstance().removeListener(this);
        // The base class's teardown runs only after all listeners are removed.
        super.onDestroyView();
    }

    /**
     * Delivered through EventDispatcher, which this fragment registers with in onViewCreated. Only
     * enabled or preset changes rewrite the tip; events with neither flag leave it as it is. When
     * enabled the tip shows the current preset name, otherwise it is cleared.
     */
    @EventHandler
    public void onEqualizerChanged(EqualizerHost.EffectChangedEvent modelChangeEvent) {
        EqualizerHost equalizerHost = ConfigManager.getInstance().getEqualizerHost();
        if (modelChangeEvent.isEnabledChanged() || modelChangeEvent.isPresetChanged()) {
            if (ConfigManager.getInstance().isEnabled()) {
                equalizerTipsView.setText(equalizerHost.getPreset().getName(activity));
            } else {
                equalizerTipsView.setText("");
            }
        }
    }
}
