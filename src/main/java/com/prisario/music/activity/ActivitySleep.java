/*
 * Mirrors the shared SleepTimer and the two sleep preferences on one screen. initViews builds one
 * row per entry of MINUTES, each of which starts the timer, reads the preferences into the views,
 * subscribes to the timer and draws its current state once. After that the timer calls
 * updateSleepTime whenever it changes. onClick writes a preference or cancels the timer and then
 * redraws the settings, and onDestroy unsubscribes.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;

import app.music.helper.MusicPreferences;
import app.music.helper.ToolbarHelper;
import core.SleepTimer;
import player.TimeFormat;
import util.StatusBarUtil;

/**
 * The sleep timer: shows the time left, starts the timer with one of the durations, chooses
 * whether the app stops or exits at the end and whether the playing song may finish first, and
 * turns the timer off.
 */
public class ActivitySleep extends BaseActivity implements SleepTimer.Listener, View.OnClickListener {

    /**
     * Offered durations in minutes, in display order; each one becomes a row in the durations
     * list.
     */
    private static final int[] MINUTES = {15, 30, 45, 60, 90};

    private TextView stateView;
    private TextView endOperationView;
    private View afterPlayCheck;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.label_sleep_timer);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ToolbarHelper.apply(toolbar);

        stateView = view.findViewById(R.id.sleep_timer_state);
        ViewGroup durations = view.findViewById(R.id.sleep_timer_durations);
        for (final int minutes : MINUTES) {
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.activity_sleep_item, durations, false);
            row.setText(getString(R.string.sleep_timer_minutes, minutes));
            // Converted to milliseconds in long arithmetic, so 15 becomes 900000 and 90 becomes
            // 5400000. minutes is final, so each row's lambda keeps its own value.
            row.setOnClickListener(v -> SleepTimer.getInstance().start(minutes * 60000L));
            durations.addView(row);
        }
        endOperationView = view.findViewById(R.id.sleep_timer_end_operation);
        endOperationView.setOnClickListener(this);
        afterPlayCheck = view.findViewById(R.id.sleep_timer_after_play_check);
        view.findViewById(R.id.sleep_timer_after_play).setOnClickListener(this);
        view.findViewById(R.id.sleep_timer_cancel).setOnClickListener(this);
        updateSettings();
        SleepTimer.getInstance().addListener(this);
        // Draws the timer state once now; without this the label stays empty until the timer next
        // reports.
        updateSleepTime(SleepTimer.getInstance().getTimerState(), SleepTimer.getInstance().getRemainingTime());
    }

    private void updateSettings() {
        // Any stored value other than 1 is shown as stop.
        endOperationView.setText(MusicPreferences.getInstance().getAfterTimerOperation() == 1
                ? R.string.sleep_end_exit : R.string.sleep_end_stop);
        afterPlayCheck.setSelected(MusicPreferences.getInstance().isTimerAfterPlay());
    }

    @Override
    public void onClick(View v) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        int id = v.getId();
        if (id == R.id.sleep_timer_end_operation) {
            // 1 exits the app when the time is up, 0 only stops playback.
            preferences.setAfterTimerOperation(preferences.getAfterTimerOperation() == 1 ? 0 : 1);
        } else if (id == R.id.sleep_timer_after_play) {
            preferences.setTimerAfterPlay(!preferences.isTimerAfterPlay());
        } else if (id == R.id.sleep_timer_cancel) {
            SleepTimer.getInstance().cancel();
        }
        // Runs after every branch, including cancel, so the labels always show what is stored in
        // the preferences.
        updateSettings();
    }

    @Override
    public void updateSleepTime(int type, long timerMillis) {
        // Only a counting timer shows the time left, formatted by TimeFormat; every other state
        // reads as off.
        if (type == SleepTimer.STATE_COUNTING) {
            stateView.setText(getString(R.string.sleep_timer_left, TimeFormat.format(timerMillis)));
        } else {
            stateView.setText(R.string.sleep_timer_off);
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is shared, so without this it would keep calling a destroyed screen.
        SleepTimer.getInstance().removeListener(this);
        super.onDestroy();
    }
}
