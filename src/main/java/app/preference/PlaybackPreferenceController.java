/*
 * Wires the playback settings screen. Switches report through onPreferenceChanged to player
 * managers or posted events. Rows with choices report through onClick, which opens dialogs or
 * toggles a selected state. Summaries are rebuilt from MusicPreferences after each change. The
 * battery-optimization request sets batteryPermissionRequested, and the next onResume consumes it
 * to toast success. Bluetooth auto-start depends on the BLUETOOTH_CONNECT permission where the
 * device requires it. Fade duration and gapless playback are linked, since gapless on shows a fade
 * of 0 seconds.
 */
package app.preference;

import player.MusicPlayer;
import player.QualityLogoManager;
import player.ShakeManager;
import player.SimultaneousPlayManager;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.base.activity.BaseDialog;
import com.prisario.music.activity.ActivityDuplicatedFinder;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.lb.library.permission.PermissionHelper;
import com.lb.library.permission.PermissionRequest;

import event.BluetoothConnectEvent;
import event.GaplessChangeEvent;
import app.event.SwipeChangedEvent;

import bluetooth.BluetoothLyricManager;

import java.util.ArrayList;
import java.util.List;

import util.AppDebug;
import util.ArrayUtils;
import util.DeviceUtil;
import util.RomUtil;
import util.ToastUtil;

import app.dialog.FadeDurationDialog;
import app.dialog.ShakeLevelDialog;
import app.dialog.SimultaneousPlayDialog;

import dialog.ConfirmDialog;
import dialog.HapticUtils;
import dialog.ListDialog;

import app.music.helper.DialogBuilders;
import app.music.helper.MusicPreferences;

public class PlaybackPreferenceController extends BasePreferenceController implements PreferenceItemView.OnPreferenceChangedListener, View.OnClickListener {
    private final PreferenceItemView bluetoothAutoStart;
    private final PreferenceItemView bluetoothLyric;
    private final PreferenceItemView fadeDuration;
    private final PreferenceItemView gaplessPlayback;
    private final PreferenceItemView queueForSearching;
    private final PreferenceItemView shakeLevel;
    private final PreferenceItemView swipeChangeSongs;
    private final PreferenceItemView timeForwardBackward;
    /**
     * The permission set is checked at construction and before enabling auto-start, and it is
     * requested with request code 11 when missing.
     */
    public static final String[] bluetoothPermissions = new String[]{
            "android.permission.BLUETOOTH_CONNECT"
    };
    /**
     * Set when a battery-optimization screen is about to be launched, and cleared by the next
     * onResume.
     */
    private boolean batteryPermissionRequested;
    private View shakeLevelDivider;
    private View timeForwardBackwardDivider;

    public PlaybackPreferenceController(BaseActivity activity) {
        super(activity);
        ((PreferenceItemView) activity.findViewById(R.id.preference_volume_fade)).setOnPreferenceChangedListener(this);
        ((PreferenceItemView) activity.findViewById(R.id.preference_shake_change_music)).setOnPreferenceChangedListener(this);
        ((PreferenceItemView) activity.findViewById(R.id.preference_simultaneous_play)).setOnPreferenceChangedListener(this);
        // The quality-logo row and its divider are always hidden here.
        activity.findViewById(R.id.preference_quality_logo).setVisibility(View.GONE);
        activity.findViewById(R.id.preference_quality_logo_divider).setVisibility(View.GONE);
        activity.findViewById(R.id.preference_find_duplicate).setOnClickListener(this);
        timeForwardBackward = (PreferenceItemView) activity.findViewById(R.id.preference_time_forward_backward);
        timeForwardBackwardDivider = activity.findViewById(R.id.preference_time_forward_backward_divider);
        timeForwardBackward.setOnClickListener(this);
        // Summaries are filled once at construction and again after each change from their dialogs
        // or events.
        updateTimeForwardBackwardSummary();
        bluetoothLyric = (PreferenceItemView) activity.findViewById(R.id.preference_bluetooth_lyric);
        bluetoothLyric.setOnClickListener(this);
        PreferenceItemView keepAliveBackground = (PreferenceItemView) activity.findViewById(R.id.preference_keep_alive_background);
        // On devices without keep-alive support, the row and its divider are hidden, so no click
        // listener is registered.
        if (DeviceUtil.isKeepAliveSupported()) {
            keepAliveBackground.setOnClickListener(this);
        } else {
            keepAliveBackground.setVisibility(View.GONE);
            activity.findViewById(R.id.preference_keep_alive_background_divider).setVisibility(View.GONE);
        }
        shakeLevel = (PreferenceItemView) activity.findViewById(R.id.preference_shake_level);
        shakeLevelDivider = activity.findViewById(R.id.preference_shake_level_divider);
        shakeLevel.setOnClickListener(this);
        updateShakeLevelSummary();
        queueForSearching = (PreferenceItemView) activity.findViewById(R.id.preference_queue_for_searching);
        queueForSearching.setOnClickListener(this);
        updateQueueForSearchingSummary();
        swipeChangeSongs = (PreferenceItemView) activity.findViewById(R.id.preference_swipe_change_songs);
        swipeChangeSongs.setOnPreferenceChangedListener(this);
        gaplessPlayback = (PreferenceItemView) activity.findViewById(R.id.preference_gapless_playback);
        gaplessPlayback.setOnPreferenceChangedListener(this);
        fadeDuration = (PreferenceItemView) activity.findViewById(R.id.preference_fade_duration);
        fadeDuration.setOnClickListener(this);
        bluetoothAutoStart = (PreferenceItemView) activity.findViewById(R.id.preference_bluetooth_auto_start);
        bluetoothAutoStart.setOnClickListener(this);
        // If auto-start shows as selected but the device needs BLUETOOTH_CONNECT and it is not
        // granted, the row is shown unselected.
        if (bluetoothAutoStart.isSelected() && DeviceUtil.isBluetoothConnectRequired() && !PermissionHelper.hasPermissions(activity, bluetoothPermissions)) {
            bluetoothAutoStart.setSelected(false);
        }
        updateFadeDurationSummary();
    }

    /**
     * Only the confirm button reaches this method, so the row and the manager stay off when the
     * dialog is cancelled.
     */
    private void onBluetoothLyricDialogConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        bluetoothLyric.setSelected(true);
        BluetoothLyricManager.getInstance().setEnabled(true);
    }

    private void onTimeForwardBackwardSelected(final int[] intervals, AdapterView<?> parent, View view, int position, long id) {
        HapticUtils.dismissAll();
        // position indexes intervals directly. This works because the dialog items are built from
        // intervals in the same order.
        int newTime = intervals[position];
        // The stored value is in seconds. For example, position 2 saves 15.
        MusicPreferences.getInstance().putInt("time_forward_backward", newTime);
        updateTimeForwardBackwardSummary();
    }

    /**
     * On confirm, the settings screens are tried; a toast appears only when none could be started.
     */
    private void onBatteryPermissionDialogConfirmed(DialogInterface dialog, int which) {
        HapticUtils.dismissAll();
        if (!requestIgnoreBatteryOptimization(activity)) {
            ToastUtil.show(activity, R.string.open_permission_failed);
        }
    }

    /**
     * The position is stored as the queue mode. Index 0 is all songs and index 1 is the search
     * result, matching the list order built in showQueueForSearchingDialog.
     */
    private void onQueueForSearchingSelected(AdapterView<?> parent, View view, int position, long id) {
        HapticUtils.dismissAll();
        MusicPreferences.getInstance().putInt("queue_for_searching", position);
        updateQueueForSearchingSummary();
    }

    /**
     * Only on API 23 and up, tries in order: the MIUI power-keeper screen (MIUI only), then the
     * system request dialog for this package, then the general battery-optimization settings list.
     * It returns true as soon as one of them starts. It returns false below API 23 or when every
     * attempt throws.
     */
    private boolean requestIgnoreBatteryOptimization(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The flag is set before any launch, so onResume still checks afterward even if every
            // launch fails; it then toasts only if the app is actually ignoring optimizations.
            batteryPermissionRequested = true;
            if (RomUtil.isMiui()) {
                try {
                    Intent intent = new Intent();
                    // An explicit component; if that activity is missing, startActivity throws,
                    // the error is logged, and the standard request below is tried.
                    intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
                    intent.putExtra("package_name", context.getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    AppDebug.logError(PlaybackPreferenceController.class.getSimpleName(), e);
                }
            }

            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                AppDebug.logError(PlaybackPreferenceController.class.getSimpleName(), e);
                // Reached only when the per-package request dialog cannot be started; it opens the
                // general settings list instead.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                } catch (Exception e2) {
                    AppDebug.logError(PlaybackPreferenceController.class.getSimpleName(), e2);
                }
            }
        }
        return false;
    }

    private void updateFadeDurationSummary() {
        // Gapless on (default true) shows 0. Otherwise fade_duration is in milliseconds with a
        // default of 3000, and integer division gives seconds. For example, 3000 gives 3 and 2500
        // gives 2.
        final int seconds = MusicPreferences.getInstance().getBoolean("gapless_playback", true) ? 0 : MusicPreferences.getInstance().getInt("fade_duration", 3000) / 1000;
        fadeDuration.setTips(seconds + " " + activity.getString(R.string.seconds));
    }

    private void updateTimeForwardBackwardSummary() {
        // Defaults to 15 seconds when nothing is stored.
        int timeInterval = MusicPreferences.getInstance().getInt("time_forward_backward", 15);
        timeForwardBackward.setSummary(timeInterval + "s");
    }

    private void showBluetoothLyricDialog() {
        ConfirmDialog.ConfirmDialogBuilder builder = DialogBuilders.createConfirmBuilder(activity);
        builder.title = activity.getString(R.string.bluetooth_lyric_dialog_title);
        builder.message = activity.getString(R.string.bluetooth_lyric_dialog_msg);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.confirm);
        builder.positiveListener = (dialog, which) -> onBluetoothLyricDialogConfirmed(dialog, which);
        ConfirmDialog.show(activity, builder);
    }

    private void showTimeForwardBackwardDialog() {
        // Values are in seconds; the item strings are built in this same order, so a clicked
        // position indexes this array.
        int[] intervals = new int[]{5, 10, 15, 20, 30, 60};
        List<String> times = new ArrayList<>(2);
        for (int time : intervals) {
            times.add(time + "s");
        }
        int timeInterval = MusicPreferences.getInstance().getInt("time_forward_backward", 15);
        ListDialog.ListDialogBuilder builder = DialogBuilders.createListBuilder(activity);
        builder.title = activity.getString(R.string.select_time);
        builder.items = times;
        // Preselects the entry whose interval matches the stored value.
        builder.selectedIndex = ArrayUtils.indexOf(intervals, timeInterval);
        builder.checkDrawable = R.drawable.vector_single_check_selector;
        builder.itemClickListener = (parent, view, position, id) ->
                onTimeForwardBackwardSelected(intervals, parent, view, position, id);
        ListDialog.show(activity, builder);
    }

    private void showAvoidStopDialog() {
        ConfirmDialog.ConfirmDialogBuilder builder = DialogBuilders.createConfirmBuilder(activity);
        builder.title = activity.getString(R.string.avoid_stop_title);
        builder.message = activity.getString(R.string.avoid_stop_content);
        builder.positiveText = activity.getString(R.string.grant_permission);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = (dialog, which) -> onBatteryPermissionDialogConfirmed(dialog, which);
        ConfirmDialog.show(activity, builder);
    }

    private void showQueueForSearchingDialog() {
        // The order here fixes the meaning of the stored mode: 0 is all songs and 1 is the search
        // result.
        List<String> list = new ArrayList<String>(2);
        list.add(activity.getString(R.string.queue_all_songs));
        list.add(activity.getString(R.string.queue_search_result));
        ListDialog.ListDialogBuilder builder = DialogBuilders.createListBuilder(activity);
        builder.title = activity.getString(R.string.queue_for_searching);
        builder.items = list;
        builder.selectedIndex = MusicPreferences.getInstance().getSearchQueueMode();
        builder.itemClickListener = (parent, view, position, id) -> onQueueForSearchingSelected(parent, view, position, id);
        ListDialog.show(activity, builder);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView item, boolean isOn) {
        if (item.getId() == R.id.preference_volume_fade) {
            MusicPlayer.getInstance().setVolumeFadeEnabled(isOn);
        } else if (item.getId() == R.id.preference_gapless_playback) {
            MusicPlayer.getInstance().setGaplessEnabled(isOn);
            // When gapless is turned off while the stored fade is 0, the fade is reset to 3000 ms,
            // so the summary then reads 3 seconds instead of 0.
            if (!isOn && MusicPreferences.getInstance().getInt("fade_duration", 3000) == 0) {
                MusicPreferences.getInstance().putInt("fade_duration", 3000);
            }
            updateFadeDurationSummary();
        } else if (item.getId() == R.id.preference_shake_change_music) {
            ShakeManager.getInstance().setEnabled(isOn);
        } else if (item.getId() == R.id.preference_quality_logo) {
            QualityLogoManager.setEnabled(isOn);
        } else if (item.getId() == R.id.preference_simultaneous_play) {
            SimultaneousPlayManager.getInstance().setEnabled(isOn);
            // The explanatory dialog appears only on enabling; disabling just updates the manager.
            if (isOn) {
                SimultaneousPlayDialog.newInstance().show(activity.getSupportFragmentManager(), null);
            }
        } else if (item.getId() == R.id.preference_swipe_change_songs) {
            MusicPlayer.getInstance().post(new SwipeChangedEvent(isOn));
        }
    }

    @Override
    public void onEvent(Object messageEvent) {
        super.onEvent(messageEvent);
        // ShakeLevelDialog and GaplessChangeEvent refresh their summaries. BluetoothConnectEvent
        // marks auto-start selected.
        if (messageEvent instanceof ShakeLevelDialog.RefreshEvent) {
            updateShakeLevelSummary();
        } else if (messageEvent instanceof GaplessChangeEvent) {
            updateFadeDurationSummary();
            // The gapless switch is unchecked through setCheckedSilently, so this handler does not
            // run onPreferenceChanged again.
            gaplessPlayback.setCheckedSilently(false);
        } else if (messageEvent instanceof BluetoothConnectEvent) {
            bluetoothAutoStart.setSelected(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before checking, so at most one toast follows each request; a denied
        // request shows nothing.
        if (batteryPermissionRequested) {
            batteryPermissionRequested = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                if (powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                    ToastUtil.show(activity, R.string.succeed);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the shake-level and fade-duration branches assign dialog; every other branch
        // returns before the show call at the end.
        BaseDialog dialog;
        if (v.getId() == R.id.preference_shake_level) {
            dialog = ShakeLevelDialog.newInstance();
        } else if (v.getId() == R.id.preference_find_duplicate) {
            ActivityDuplicatedFinder.open(activity);
            return;
        } else if (v.getId() == R.id.preference_bluetooth_lyric) {
            // 蓝牙歌词
            if (bluetoothLyric.isSelected()) {
                // Turning bluetooth lyrics off is immediate; turning it on waits for the confirm
                // dialog.
                bluetoothLyric.setSelected(false);
                BluetoothLyricManager.getInstance().setEnabled(false);
            } else {
                showBluetoothLyricDialog();
            }
            return;
        } else if (v.getId() == R.id.preference_keep_alive_background) {
            // Below API 23, a click on this row does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                if (powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                    ToastUtil.show(activity, R.string.succeed);
                } else {
                    showAvoidStopDialog();
                }
            }
            return;
        } else if (v.getId() == R.id.preference_fade_duration) {
            dialog = FadeDurationDialog.newInstance();
        } else if (v.getId() == R.id.preference_time_forward_backward) {
            showTimeForwardBackwardDialog();
            return;
        } else if (v.getId() == R.id.preference_bluetooth_auto_start) {
            // Turning auto-start off needs no permission. Turning it on requests BLUETOOTH_CONNECT
            // with a rationale dialog when the device requires it and it is missing, without
            // selecting the row in that path.
            if (bluetoothAutoStart.isSelected()) {
                bluetoothAutoStart.setSelected(false);
            } else {
                if (DeviceUtil.isBluetoothConnectRequired() && !PermissionHelper.hasPermissions(activity, bluetoothPermissions)) {
                    ConfirmDialog.ConfirmDialogBuilder builder = DialogBuilders.createConfirmBuilder(activity);
                    builder.message = activity.getString(R.string.permission_bluetooth_connect_ask);
                    PermissionHelper.requestPermissions(new PermissionRequest.Builder(activity, 11, bluetoothPermissions)
                            .setRationaleDialog(builder)
                            .build());
                } else {
                    bluetoothAutoStart.setSelected(true);
                }
            }
            return;
        } else if (v.getId() == R.id.preference_queue_for_searching) {
            showQueueForSearchingDialog();
            return;
        } else {
            return;
        }
        dialog.show(activity.getSupportFragmentManager(), null);
    }

    public void updateQueueForSearchingSummary() {
        // Mode 0 shows all songs; any other value shows the search result.
        String temp = MusicPreferences.getInstance().getSearchQueueMode() == 0 ? activity.getString(R.string.queue_all_songs) : activity.getString(R.string.queue_search_result);
        queueForSearching.setSummary(temp);
    }

    public void updateShakeLevelSummary() {
        // The stored float is scaled by 15 and offset by 1, then truncated. For example, 0.5 gives
        // 8.5 and shows 8; for stored values from 0 to 1, the shown level runs from 1 to 16.
        int level = (int) (MusicPreferences.getInstance().getShakeLevel() * 15.0f + 1.0f);
        shakeLevel.setSummary(String.valueOf(level));
    }
}
