/*
 * Settings page. initViews creates one controller per section, and the activity forwards theme
 * changes, events and the start, restart and resume steps to every controller in list order.
 * Callbacks that arrive before initViews reach no controller, because the list is still empty. A
 * granted Bluetooth permission request posts a BluetoothConnectEvent through the player.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import audio.player.music.equalizer.musicplayer.R;

import com.lb.library.permission.PermissionHelper;
import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.preference.BasePreferenceController;
import app.preference.DisplayPreferenceController;
import app.preference.EqualizerPreferenceController;
import app.preference.FolderPreferenceController;
import app.preference.LyricsPreferenceController;
import app.preference.PlaybackPreferenceController;
import event.BluetoothConnectEvent;
import player.MusicPlayer;
import theme.Theme;
import util.StatusBarUtil;

/**
 * Settings screen. All sections sit on one page; each section's rows are bound by its
 * preference controller, which gets the screen's theme changes, events and lifecycle steps.
 */
public class ActivitySetting extends BaseActivity {

    /**
     * Controllers receive each forwarded call in the order they are added in initViews.
     */
    private final List<BasePreferenceController> controllers = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The toolbar's back arrow behaves like the system back key.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        controllers.add(new DisplayPreferenceController(this));
        controllers.add(new EqualizerPreferenceController(this));
        controllers.add(new FolderPreferenceController(this));
        controllers.add(new LyricsPreferenceController(this));
        controllers.add(new PlaybackPreferenceController(this));
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // super runs first, then each controller receives the new theme.
        super.onThemeChanged(theme);
        for (BasePreferenceController controller : controllers) {
            controller.onThemeChanged(theme);
        }
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // Every event goes to every controller; each one ignores the events it does not handle.
        for (BasePreferenceController controller : controllers) {
            controller.onEvent(event);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (BasePreferenceController controller : controllers) {
            controller.onStart();
        }
    }

    /**
     * Back from another screen, e.g. the system permission screen a row opened.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        for (BasePreferenceController controller : controllers) {
            // onRestart follows only a stop, so controllers re-read state another screen may have
            // changed before onStart and onResume run.
            controller.onRefresh();
        }
    }

    /**
     * The Bluetooth row's permission request (code 11) came back granted: the row turns on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rather than reading grantResults, all of
        // PlaybackPreferenceController.bluetoothPermissions are checked again, so a partial grant
        // posts nothing.
        if (requestCode == 11 && PermissionHelper.hasPermissions(this, PlaybackPreferenceController.bluetoothPermissions)) {
            MusicPlayer.getInstance().post(new BluetoothConnectEvent());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (BasePreferenceController controller : controllers) {
            controller.onResume();
        }
    }
}
