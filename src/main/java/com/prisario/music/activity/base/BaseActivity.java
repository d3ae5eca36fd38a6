/*
 * Gives every screen one creation sequence and one route for player events. onCreate reads the
 * intent and may finish early. Otherwise it lays the window out under the status bar, inflates
 * getLayoutId, lets the subclass bind views and applies the current theme. Only after all that
 * does it register with MusicPlayer. Each ActivityCallback method and each theme change is relayed
 * through dispatch, which walks the fragment managers recursively and skips fragments without a
 * view. onDestroy undoes the registration, drops anything still queued on mainHandler and posts
 * EVENT_SCREEN_DESTROYED to AppContext.
 */
package com.prisario.music.activity.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisario.music.entity.Music;

import audio.player.music.equalizer.musicplayer.R;
import base.BaseFragment;

import app.music.helper.RingtoneHelper;
import app.skin.NativeAdStyleListener;
import data.AsyncRunner;
import lifecycle.ActivityCallback;
import player.MusicPlayer;
import theme.Theme;
import theme.ThemeManager;
import util.AppContext;

/**
 * Base of every screen. onCreate runs readIntentExtras, sets the layout from getLayoutId (drawn
 * under a transparent status bar), calls initViews with the content view, themes the view tree
 * and registers the screen with the player, which then calls the ActivityCallback methods on the main thread. Each callback is
 * passed on to the fragments and dialogs of the screen that have a view.
 */
public abstract class BaseActivity extends BMusicActivity implements ActivityCallback, NativeAdStyleListener {

    /**
     * The AppContext event a screen posts when it is destroyed; the payload is the screen.
     */
    public static final int EVENT_SCREEN_DESTROYED = 6;

    /**
     * Background results come back to the main thread through this handler; onDestroy clears all
     * of its pending messages, so none runs after the screen is gone.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until onCreate inflates the layout, and stays null when readIntentExtras finished the
     * screen; onThemeChanged checks it before touching the window.
     */
    private View contentView;
    /**
     * True only between the addCallback in onCreate and the removeCallback in onDestroy; a screen
     * finished by readIntentExtras never registers, so onDestroy must not unregister it.
     */
    private boolean registered;

    /**
     * Layout resource inflated once in onCreate; the inflated view is kept as contentView and
     * handed to initViews.
     */
    protected abstract int getLayoutId();

    /**
     * Reads the intent before the layout is set.
     *
     * @return true to finish the screen at once, e.g. when a required extra is missing
     */
    protected boolean readIntentExtras(Bundle savedInstanceState) {
        return false;
    }

    /**
     * Binds the views of the layout. The theme is applied right after it returns.
     */
    protected void initViews(View view, Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before any window or layout work, so a screen that cannot run leaves no views
        // and no player registration behind; onDestroy still runs and finds registered false.
        if (readIntentExtras(savedInstanceState)) {
            finish();
            return;
        }
        drawUnderStatusBar();
        // Inflated with a null parent, so the root's layout_ attributes in the XML are not
        // applied; setContentView(View) gives the root match-parent size.
        contentView = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(contentView);
        initViews(contentView, savedInstanceState);
        // Calling onThemeChanged here themes the freshly bound view tree and also reaches
        // fragments restored from savedInstanceState that already have views.
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
        // Registration comes last, so the player's first callback finds the views bound and
        // themed.
        MusicPlayer.getInstance().addCallback(this);
        registered = true;
    }

    /**
     * The screens draw under a transparent status bar; their status_bar_space view takes its
     * height.
     */
    private void drawUnderStatusBar() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Dark status bar icons on a light theme (API 23+).
     */
    private void updateStatusBarIcons(Theme theme) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23; on older versions the icons
        // keep their default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            // Reads the current flags and changes only the light bit, so the fullscreen layout
            // flags set in drawUnderStatusBar survive; writing the light flag alone would clear
            // them.
            int flags = decorView.getSystemUiVisibility();
            if (theme.isStatusLight()) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    /**
     * A ringtone waiting for the write-settings grant is set once the user is back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RingtoneHelper.resumePendingRingtone();
    }

    @Override
    protected void onDestroy() {
        if (registered) {
            registered = false;
            MusicPlayer.getInstance().removeCallback(this);
        }
        // A null token removes every pending runnable, including startLoad results that have not
        // been delivered yet.
        mainHandler.removeCallbacksAndMessages(null);
        // Lyric loads still waiting for this screen are dropped.
        AppContext.getInstance().postEvent(EVENT_SCREEN_DESTROYED, this);
        super.onDestroy();
    }

    protected void setActionBarToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /**
     * Themes one tagged view of this screen. Returns false for tags it does not know, so the
     * default styling handles them.
     */
    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }

    /**
     * Re-themes the whole view tree, then the fragments and dialogs.
     */
    @Override
    public void onThemeChanged(final Theme theme) {
        // contentView is null when the screen finished in readIntentExtras; the window is left
        // alone then, but fragments are still told.
        if (contentView != null) {
            updateStatusBarIcons(theme);
            // Starts from the decor view rather than contentView, so the window's whole tree is
            // covered; this screen is passed so that its applyTheme can handle tagged views.
            ThemeManager.getInstance().applyTheme(getWindow().getDecorView(), theme, this);
        }
        dispatch(callback -> callback.onThemeChanged(theme));
    }

    /**
     * Runs loadInBackground on the library thread, then onLoadFinished on the main thread unless
     * the screen is gone by then.
     */
    protected void startLoad() {
        // The operation argument is always null on this path, both for loadInBackground and for
        // onLoadFinished.
        AsyncRunner.execute(() -> {
            final Object result = loadInBackground(null);
            mainHandler.post(() -> {
                // The post can still arrive after the screen starts finishing; this check,
                // together with the handler being cleared in onDestroy, keeps onLoadFinished away
                // from a dead screen's views.
                if (!isFinishing() && !isDestroyed()) {
                    onLoadFinished(null, result);
                }
            });
        });
    }

    /**
     * Runs off the main thread, so it must not touch views; the default null is what
     * onLoadFinished then receives.
     */
    protected Object loadInBackground(Object operation) {
        return null;
    }

    protected void onLoadFinished(Object operation, Object result) {
    }

    /**
     * Sends an event to every screen (and their fragments) through the player's bus.
     */
    public void postEvent(Object event) {
        MusicPlayer.getInstance().postEvent(event);
    }

    /**
     * Called by a hosted fragment after it changed what the title depends on. Screens that build
     * their title from a fragment override it.
     */
    public void updateTitle() {
    }

    /**
     * Called by a hosted fragment after its visible page changed, e.g. a library tab: the page in
     * the main container takes the screen's floating button and list location view.
     */
    public void refreshState() {
        // Only the fragment in main_fragment_container is asked; a fragment there that does not
        // extend BaseFragment leaves the button and location view untouched.
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (page instanceof BaseFragment) {
            ((BaseFragment) page).setupFab(findViewById(R.id.floating_button), findViewById(R.id.recyclerview_location));
        }
    }

    /**
     * These player callbacks do nothing themselves; each one only relays the call to the fragments
     * through dispatch.
     */
    @Override
    public void onMusicChanged(final Music music) {
        dispatch(callback -> callback.onMusicChanged(music));
    }

    @Override
    public void setPlaying(final boolean playing) {
        dispatch(callback -> callback.setPlaying(playing));
    }

    @Override
    public void updateProgress(final int progress) {
        dispatch(callback -> callback.updateProgress(progress));
    }

    @Override
    public void updateModeButtons() {
        dispatch(ActivityCallback::updateModeButtons);
    }

    @Override
    public void refreshMusicList() {
        dispatch(ActivityCallback::refreshMusicList);
    }

    @Override
    public void onQueueChanged() {
        dispatch(ActivityCallback::onQueueChanged);
    }

    @Override
    public void reloadData() {
        dispatch(ActivityCallback::reloadData);
    }

    @Override
    public void onEvent(final Object event) {
        dispatch(callback -> callback.onEvent(event));
    }

    private void dispatch(Consumer<ActivityCallback> action) {
        // Starts at the activity's own manager; the recursion then reaches child fragments at any
        // depth.
        dispatch(getSupportFragmentManager(), action);
    }

    /**
     * Calls the action on every fragment and dialog of the manager that takes player callbacks and
     * has a view, then on their child fragments.
     */
    private static void dispatch(FragmentManager manager, Consumer<ActivityCallback> action) {
        // Stops the walk at a manager that is already destroyed, both for the root and for each
        // child manager.
        if (manager.isDestroyed()) {
            return;
        }
        for (Fragment fragment : manager.getFragments()) {
            // A fragment that is not added or has no view is skipped together with its children,
            // so back-stack fragments whose views were destroyed get no updates.
            if (fragment == null || !fragment.isAdded() || fragment.getView() == null) {
                continue;
            }
            if (fragment instanceof ActivityCallback) {
                action.accept((ActivityCallback) fragment);
            }
            // Children are visited even when the parent does not take callbacks, so a plain
            // container fragment still passes events down.
            dispatch(fragment.getChildFragmentManager(), action);
        }
    }
}
