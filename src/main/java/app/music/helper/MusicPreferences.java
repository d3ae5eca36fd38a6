/*
 * Keeps the music player's settings in the preference file "music_preference" through the get and
 * put helpers of PreferenceBase. Each setting has a key method that returns its stored key string,
 * a getter that supplies a default while the key is absent, and usually a setter. getInstance
 * builds one shared instance lazily and runs initInstallVersion before handing it out. That step
 * first deletes the obsolete keys, then records install_version once, and getSearchQueueMode later
 * uses that value to pick its default. Some keys are built by appending a tab id, so each tab
 * keeps its own sort, view and shuffle-button values.
 */
package app.music.helper;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import preference.PreferenceBase;
import util.AppContext;
import util.AppDebug;
import util.DeviceUtil;
import com.prisario.music.entity.MusicSet;
import playmode.PlayQueue;

public class MusicPreferences extends PreferenceBase {

    /**
     * Keys deleted by clearObsoleteKeys. No getter or setter in this class reads or writes any of
     * these exact strings, so removing them drops no setting that is still used here.
     */
    private static final String[] keys = new String[]{
            "preference_music_id",
            "preference_headset_one_click",
            "preference_headset_double_click",
            "preference_headset_third_click",
            "pref_ignore_duration",
            "pref_ignore_size",
            "preference_open_count",
            "preference_desk_lrc_is_preset_type",
            "preference_page_effect_index"
    };

    /**
     * volatile gives readers that see a non-null value the writes that initInstallVersion made
     * before the assignment.
     */
    private static volatile MusicPreferences instance;

    private MusicPreferences() {
        // Every get and put in this class goes to the preference file with this name.
        super("music_preference");
    }

    // 清除过期的值
    private void clearObsoleteKeys() {
        // When the base class has no preferences object, the method returns and removes nothing.
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        // Tracks whether any obsolete key was found, so that apply runs only when there is
        // something to remove and an unchanged file is not written.
        boolean hasOldFile = false;
        for (String key : keys) {
            if (contains(key)) {
                hasOldFile = true;
                editor.remove(key);
            }
        }
        if (hasOldFile) {
            // SharedPreferences.Editor.apply commits the removals in memory and writes them to
            // disk asynchronously.
            editor.apply();
        }
    }

    /**
     * Public so that code outside this class can refer to this key string.
     */
    public String keyTrackClickOperation() {
        return "preference_track_click_operation";
    }

    private String keyAfterTimerOperation() {
        return "preference_after_timer_operation";
    }

    private String keyTimerAfterPlay() {
        return "preference_timer_after_play";
    }

    private String keyThemeDialog() {
        return "theme_dialog";
    }

    private String keyEffectEnable() {
        return "preference_effect_enable";
    }

    private String keyDriveWarning() {
        return "preference_drive_warning";
    }

    private String keyFirstSelectTheme() {
        return "preference_first_select_theme";
    }

    private String keySlidingSwitch() {
        return "preference_sliding_switch";
    }

    private String keyRandomMode() {
        return "preference_random_mode";
    }

    private String keyEffectType() {
        return "preference_effect_type";
    }

    private String keyLoopMode() {
        return "preference_loop_mode";
    }

    private String keyMaxPlaylistTime() {
        return "preference_max_playlist_time";
    }

    private String keyLockScreen() {
        return "preference_lock_screen";
    }

    private String keyRateStars() {
        return "preference_rate_stars";
    }

    private String keyFirstStart() {
        return "preference_first_start";
    }

    /**
     * Public key for the all-tabs shuffle-button flag. isShowShuffleButton(tabId) reads only the
     * per-tab key below and never this one.
     */
    public String keyShowShuffleButtonAll() {
        return "preference_show_shuffle_button";
    }

    /**
     * Per-tab key with an underscore separator: tab 3 gives "preference_show_shuffle_button_3".
     */
    public String keyShowShuffleButton(int tabId) {
        return "preference_show_shuffle_button_" + tabId;
    }

    private String keyArtistSortStyle() {
        return "pref_artist_sort_style";
    }

    /**
     * The tab id is appended with no separator: tab 3 gives "pref_sort_style3". Keys are matched
     * as whole strings, so tabs 1 and 12 still get different keys.
     */
    private String keySortStyle(int tabId) {
        return "pref_sort_style" + tabId;
    }

    private String keySortReverse(int tabId) {
        return "pref_sort_reverse" + tabId;
    }

    private String keyFolderSortStyle() {
        return "pref_folder_sort_style";
    }

    private String keyArtistSortReverse() {
        return "pref_artist_sort_reverse";
    }

    private String keyAlbumSortStyle() {
        return "pref_album_sort_style";
    }

    private String keyAlbumSortReverse() {
        return "pref_album_sort_reverse";
    }

    private String keyFolderSortReverse() {
        return "pref_folder_sort_reverse";
    }

    private String keyShowDesktopLyrics() {
        return "show_desktop_lyrics";
    }

    private String keyLyricTextSize() {
        return "preference_lyric_text_size";
    }

    private String keyLyricColor() {
        return "preference_lyric_color";
    }

    private String keyHeadsetInPlay() {
        return "preference_headset_in_play";
    }

    private String keyHeadsetOutStop() {
        return "preference_headset_out_stop";
    }

    private String keyBluetoothAutoStart() {
        return "preference_bluetooth_auto_start";
    }

    private String keyHeadsetControlAllow() {
        return "preference_headset_control_allow";
    }

    private String keyExcludeMusicDuration() {
        return "pref_exclude_music_duration";
    }

    private String keyIgnoreDurationEnable() {
        return "pref_ignore_duration_enable";
    }

    private String keyPlaySpeed() {
        return "preference_play_speed";
    }

    private String keyPlayPitch() {
        return "preference_play_pitch";
    }

    private String keyExcludeMusicSize() {
        return "pref_exclude_music_size";
    }

    private String keyIgnoreSizeEnable() {
        return "pref_ignore_size_enable";
    }

    private String keyIgnoreRingtoneEnable() {
        return "pref_ignore_ringtone_enable";
    }

    private String keyShakeChangeMusic() {
        return "preference_shake_change_music";
    }

    private String keyShakeLevel() {
        return "preference_shake_level";
    }

    private String keyVolumeFade() {
        return "preference_volume_fade";
    }

    private String keyDeskLrcAlpha() {
        return "preference_desk_lrc_alpha";
    }

    private String keyDeskLrcSize() {
        return "preference_desk_lrc_size";
    }

    private String keyDeskLrcPresetColor() {
        return "preference_desk_lrc_preset_color_position";
    }

    private String keyDeskLrcCustomCurrentColor() {
        return "preference_desk_lrc_custom_current_color_position";
    }

    private String keyDeskLrcCustomNormalColor() {
        return "preference_desk_lrc_custom_normal_color_position";
    }

    private String keyDeskLrcLock() {
        return "preference_desk_lrc_lock";
    }

    private String keyMusicProgress() {
        return "preference_music_progress";
    }

    private String keyTab() {
        return "preference_tab";
    }

    /**
     * Removes both per-tab sort keys, so getSortStyle and isSortReverse fall back to their
     * defaults for that tab, for example "track" and false on the album tab.
     */
    public void clearSortStyle(int tabId) {
        remove(keySortStyle(tabId), keySortReverse(tabId));
    }

    private String keyLockTimeFormat() {
        return "preference_lock_time_format";
    }

    private String keyTabId() {
        return "preference_tab_id";
    }

    private String keyPlaylistAddPosition() {
        return "preference_playlist_add_position";
    }

    /**
     * Same pattern as keySortStyle: tab 2 gives "preference_view_as2".
     */
    private String keyViewAs(int tabId) {
        return "preference_view_as" + tabId;
    }

    private String keyClickAddQueue() {
        return "preference_click_add_queue";
    }

    private String keyBluetoothAutoStop() {
        return "preference_bluetooth_auto_stop";
    }

    /**
     * Runs each time the singleton is built. Obsolete keys are removed first, then install_version
     * is written only while it is absent, so it is set once for the life of the preference file.
     */
    private void initInstallVersion() {
        clearObsoleteKeys();
        if (!contains("install_version")) {
            // Fallback used when the app was updated after it was installed, or when the package
            // lookup fails.
            int installVersion = 100;
            try {
                Application application = AppContext.getInstance().getApplication();
                PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
                // Equal times mean the app is on the version it was installed with. Example: a
                // fresh install with versionCode 360 stores 360. If the first run happens after an
                // update, 100 is stored.
                if (packageInfo.firstInstallTime == packageInfo.lastUpdateTime) { // 没有更新过
                    installVersion = packageInfo.versionCode;
                }
            } catch (Exception e) {
                // The exception is only logged. The fallback is still stored below, so a failed
                // lookup is not retried on a later start.
                AppDebug.logException(MusicPreferences.class.getSimpleName(), e);
            }
            putInt("install_version", installVersion);
        }
    }

    /**
     * The instance is created, and initInstallVersion run, only on the first call that finds it
     * null. It is published once initInstallVersion has run.
     */
    public static MusicPreferences getInstance() {
        // Fast path without the lock once the instance exists.
        if (instance == null) {
            synchronized (MusicPreferences.class) {
                // Checked again under the lock, because another thread may have created the
                // instance while this one was waiting.
                if (instance == null) {
                    MusicPreferences preferences = new MusicPreferences();
                    // initInstallVersion runs on a local reference, so no thread can obtain the
                    // instance before the obsolete keys are cleared and install_version is
                    // written.
                    preferences.initInstallVersion();
                    instance = preferences;
                }
            }
        }
        return instance;
    }

    public boolean isBluetoothAutoStop() {
        // The two Bluetooth flags have opposite defaults: auto-stop is on and auto-start is off
        // until the user changes them.
        return getBoolean(keyBluetoothAutoStop(), true);
    }

    public boolean isBluetoothAutoStart() {
        return getBoolean(keyBluetoothAutoStart(), false);
    }

    public boolean isTimerAfterPlay() {
        return getBoolean(keyTimerAfterPlay(), false);
    }

    public void setTimerAfterPlay(boolean isTimerAfterPlay) {
        putBoolean(keyTimerAfterPlay(), isTimerAfterPlay);
    }

    public boolean isHeadsetControlAllow() {
        return getBoolean(keyHeadsetControlAllow(), true);
    }

    public void setTab(String tab) {
        putString(keyTab(), tab);
    }

    public boolean isUseEnglish() {
        // The key is a literal with no key method, and this class has no matching setter.
        return getBoolean("preference_use_english", false);
    }

    public boolean isThemeDialog() {
        return getBoolean(keyThemeDialog(), true);
    }

    public String getArtistSortStyle() {
        return getString(keyArtistSortStyle(), "artist");
    }

    public boolean isDriveWarning() {
        return getBoolean(keyDriveWarning(), true);
    }

    public boolean isFirstStart() {
        return getBoolean(keyFirstStart(), true);
    }

    public boolean isFirstSelectTheme() {
        return getBoolean(keyFirstSelectTheme(), true);
    }

    public boolean isEffectEnable() {
        return getBoolean(keyEffectEnable(), false);
    }

    public boolean isVolumeFade() {
        return getBoolean(keyVolumeFade(), false);
    }

    public boolean isSlidingSwitch() {
        return getBoolean(keySlidingSwitch(), true);
    }

    public boolean isShakeChangeMusic() {
        return getBoolean(keyShakeChangeMusic(), false);
    }

    public boolean isIgnoreSizeEnable() {
        // Unlike the duration and ringtone filters, the size filter is on by default.
        return getBoolean(keyIgnoreSizeEnable(), true);
    }

    public boolean isIgnoreDurationEnable() {
        return getBoolean(keyIgnoreDurationEnable(), false);
    }

    public boolean isIgnoreRingtoneEnable() {
        return getBoolean(keyIgnoreRingtoneEnable(), false);
    }

    public boolean isShowDesktopLyrics() {
        return getBoolean(keyShowDesktopLyrics(), false);
    }

    public boolean isHeadsetInPlay() {
        return getBoolean(keyHeadsetInPlay(), false);
    }

    public boolean isHeadsetOutStop() {
        return getBoolean(keyHeadsetOutStop(), true);
    }

    public boolean isFolderSortReverse() {
        return getBoolean(keyFolderSortReverse(), false);
    }

    public boolean isArtistSortReverse() {
        return getBoolean(keyArtistSortReverse(), false);
    }

    public boolean isSortReverse(int tabId) {
        return getBoolean(keySortReverse(tabId), false);
    }

    public boolean isAlbumSortReverse() {
        return getBoolean(keyAlbumSortReverse(), false);
    }

    public boolean isClickAddQueue() {
        return getBoolean(keyClickAddQueue(), false);
    }

    public boolean isShortcutPermission() {
        // The literal key is shared with setShortcutPermission. The default is true.
        return getBoolean("preference_shortcut_permission", true);
    }

    public boolean isLockPermission() {
        return getBoolean("preference_lock_permission", true);
    }

    public boolean isDeskLrcLock() {
        return getBoolean(keyDeskLrcLock(), false);
    }

    public boolean isReplaySong() {
        return getBoolean("preference_replay_song", false);
    }

    public boolean isShowShuffleButton(int tabId) {
        // A tab with no stored value shows the button.
        return getBoolean(keyShowShuffleButton(tabId), true);
    }

    public boolean isLockScreen() {
        // The default depends on the device: lock screen is off by default wherever
        // DeviceUtil.isLockScreenLimited() returns true, and on elsewhere. A stored value
        // overrides this.
        return getBoolean(keyLockScreen(), !DeviceUtil.isLockScreenLimited());
    }

    public long getMaxPlaylistTime() {
        // Returns 0 until setMaxPlaylistTime has stored a value.
        return getLong(keyMaxPlaylistTime(), 0L);
    }

    public float getDeskLrcAlpha() {
        // Alpha, pitch and speed all default to 1 until set.
        return getFloat(keyDeskLrcAlpha(), 1);
    }

    public float getPlayPitch() {
        return getFloat(keyPlayPitch(), 1);
    }

    public float getPlaySpeed() {
        return getFloat(keyPlaySpeed(), 1);
    }

    public float getShakeLevel() {
        return getFloat(keyShakeLevel(), 0.5f);
    }

    public int getAfterTimerOperation() {
        return getInt(keyAfterTimerOperation(), 1);
    }

    public void setAfterTimerOperation(int operation) {
        putInt(keyAfterTimerOperation(), operation);
    }

    public int getPlaylistAddPosition() {
        return getInt(keyPlaylistAddPosition(), 1);
    }

    public int getViewAs(int tabId) {
        // The default view style is 1 only for the tab whose id equals MusicSet.ALBUM, and 0 for
        // every other tab.
        return getInt(keyViewAs(tabId), tabId == MusicSet.ALBUM ? 1 : 0);
    }

    public int getLockTimeFormat() {
        return getInt(keyLockTimeFormat(), 2);
    }

    public int getExcludeMusicDuration() {
        // Default threshold 60 * 1000 = 60000. It is only meant to be applied while
        // isIgnoreDurationEnable is true, which is off by default.
        return getInt(keyExcludeMusicDuration(), 60 * 1000);
    }

    public int getExcludeMusicSize() {
        // Default threshold 50 * 1024 = 51200. The size filter is on by default through
        // isIgnoreSizeEnable.
        return getInt(keyExcludeMusicSize(), 50 * 1024);
    }

    public int getRateStars() {
        return getInt(keyRateStars(), 0);
    }

    public int getDeskLrcSize() {
        return getInt(keyDeskLrcSize(), 16);
    }

    public int getLyricTextSize() {
        return getInt(keyLyricTextSize(), 16);
    }

    public int getLyricColor() {
        return getInt(keyLyricColor(), 0xffffdb65);
    }

    public int getEffectType() {
        return getInt(keyEffectType(), 2);
    }

    public int getLoopMode() {
        // Both play-queue modes take their defaults from PlayQueue constants, so changing those
        // constants changes what new users get.
        return getInt(keyLoopMode(), PlayQueue.LOOP_ALL);
    }

    public int getTabId() {
        return getInt(keyTabId(), 1);
    }

    public int getRandomMode() {
        return getInt(keyRandomMode(), PlayQueue.RANDOM_OFF);
    }

    public void setThemeDialog(boolean isEnable) {
        putBoolean(keyThemeDialog(), isEnable);
    }

    public void setEffectEnable(boolean enable) {
        putBoolean(keyEffectEnable(), enable);
    }

    public String getFolderSortStyle() {
        return getString(keyFolderSortStyle(), "name");
    }

    public String getAlbumSortStyle() {
        return getString(keyAlbumSortStyle(), "album");
    }

    public int getDeskLrcCustomCurrentColor() {
        return getInt(keyDeskLrcCustomCurrentColor(), 0);
    }

    public int getDeskLrcPresetColor() {
        return getInt(keyDeskLrcPresetColor(), 0);
    }

    public int getDeskLrcCustomNormalColor() {
        return getInt(keyDeskLrcCustomNormalColor(), 0);
    }

    public int getDeskLrcPosition(int defaultPosition) {
        // The caller supplies the default, so the first position can depend on the screen.
        // setDeskLrcPosition writes the same key.
        return getInt(keyDeskLrcPosition(), defaultPosition);
    }

    public String getTab() {
        // Returns null while no tab has been stored, so callers must handle null.
        return getString(keyTab(), null);
    }

    private String keyDeskLrcPosition() {
        return "desk_lrc_position";
    }

    public int getSearchQueueMode() {
        // A stored value always wins. Otherwise the default comes from install_version: 351 gives
        // 1, while 350 or the fallback 100 gives 0. This relies on initInstallVersion having run,
        // which getInstance ensures.
        return getInt("queue_for_searching", getInstallVersion() > 350 ? 1 : 0);
    }

    public int getInstallVersion() {
        // The fallback 100 matches the one in initInstallVersion, so both paths treat an unknown
        // version the same way.
        return getInt("install_version", 100);
    }

    public boolean isTrackClickOperation() {
        return getBoolean(keyTrackClickOperation(), false);
    }

    public String getSortStyle(int tabId) {
        // The default sort depends on the tab. Album tab gives "track", recently-added gives
        // "date", top-rated gives "rate_time", and any other tab gives "title". A stored per-tab
        // value overrides all of these.
        String defaultSort = "title";
        if (tabId == MusicSet.ALBUM) {
            defaultSort = "track";
        } else if (tabId == MusicSet.RECENT_ADD) {
            defaultSort = "date";
        } else if (tabId == MusicSet.TOP_RATED) {
            defaultSort = "rate_time";
        }
        return getString(keySortStyle(tabId), defaultSort);
    }

    public void setAlbumSortReverse(boolean reverse) {
        putBoolean(keyAlbumSortReverse(), reverse);
    }

    public void setArtistSortReverse(boolean reverse) {
        putBoolean(keyArtistSortReverse(), reverse);
    }

    public void setFirstStart(boolean isFirstStart) {
        putBoolean(keyFirstStart(), isFirstStart);
    }

    public void setFirstSelectTheme(boolean isFirstSelectTheme) {
        putBoolean(keyFirstSelectTheme(), isFirstSelectTheme);
    }

    public void setSortReverse(int tabId, boolean reverse) {
        putBoolean(keySortReverse(tabId), reverse);
    }

    public void setTabId(int tabId) {
        putInt(keyTabId(), tabId);
    }

    public void setDeskLrcPosition(int position) {
        putInt(keyDeskLrcPosition(), position);
    }

    public void setArtistSortStyle(String sortStyle) {
        putString(keyArtistSortStyle(), sortStyle);
    }

    public void setAlbumSortStyle(String sortStyle) {
        putString(keyAlbumSortStyle(), sortStyle);
    }

    public void setDeskLrcAlpha(float alphaLevel) {
        putFloat(keyDeskLrcAlpha(), alphaLevel);
    }

    public void setPlayPitch(float pitch) {
        putFloat(keyPlayPitch(), pitch);
    }

    public void setPlaySpeed(float speed) {
        putFloat(keyPlaySpeed(), speed);
    }

    public void setShakeLevel(float shakeLevel) {
        putFloat(keyShakeLevel(), shakeLevel);
    }

    public void setRateStars(int stars) {
        putInt(keyRateStars(), stars);
    }

    public void setExcludeMusicDuration(int duration) {
        putInt(keyExcludeMusicDuration(), duration);
    }

    public void setLyricTextSize(int textSize) {
        putInt(keyLyricTextSize(), textSize);
    }

    public void setLyricColor(int color) {
        putInt(keyLyricColor(), color);
    }

    public void setShowDesktopLyrics(boolean flag) {
        putBoolean(keyShowDesktopLyrics(), flag);
    }

    public void setDriveWarning(boolean driveWarning) {
        putBoolean(keyDriveWarning(), driveWarning);
    }

    public void setSlidingSwitch(boolean enable) {
        putBoolean(keySlidingSwitch(), enable);
    }

    public void setExcludeMusicSize(int size) {
        putInt(keyExcludeMusicSize(), size);
    }

    public void setLockTimeFormat(int format) {
        putInt(keyLockTimeFormat(), format);
    }

    public void setPlaylistAddPosition(int addPosition) {
        putInt(keyPlaylistAddPosition(), addPosition);
    }

    public void setMaxPlaylistTime(long time) {
        putLong(keyMaxPlaylistTime(), time);
    }

    public void setDeskLrcPresetColor(int colorPosition) {
        putInt(keyDeskLrcPresetColor(), colorPosition);
    }

    public void setDeskLrcCustomCurrentColor(int colorPosition) {
        putInt(keyDeskLrcCustomCurrentColor(), colorPosition);
    }

    public void setDeskLrcCustomNormalColor(int colorPosition) {
        putInt(keyDeskLrcCustomNormalColor(), colorPosition);
    }

    public void setDeskLrcSize(int size) {
        putInt(keyDeskLrcSize(), size);
    }

    public void setEffectType(int type) {
        putInt(keyEffectType(), type);
    }

    public void setShortcutPermission(boolean isPermission) {
        putBoolean("preference_shortcut_permission", isPermission);
    }

    public void setDeskLrcLock(boolean isLock) {
        putBoolean(keyDeskLrcLock(), isLock);
    }

    public void setLockScreen(boolean isLockScreen) {
        putBoolean(keyLockScreen(), isLockScreen);
    }

    public void setLockPermission(boolean isPermission) {
        putBoolean("preference_lock_permission", isPermission);
    }

    public void setRandomMode(int type) {
        putInt(keyRandomMode(), type);
    }

    public void setLoopMode(int type) {
        putInt(keyLoopMode(), type);
    }

    public void setShowShuffleButtonAll(boolean isShowShuffleButton) {
        putBoolean(keyShowShuffleButtonAll(), isShowShuffleButton);
    }

    public void setFolderSortStyle(String sortStyle) {
        putString(keyFolderSortStyle(), sortStyle);
    }

    public void setFolderSortReverse(boolean reverse) {
        putBoolean(keyFolderSortReverse(), reverse);
    }

    public void setSortStyle(int tabId, String sortStyle) {
        putString(keySortStyle(tabId), sortStyle);
    }

    public void setViewAs(int tabId, int viewStyle) {
        putInt(keyViewAs(tabId), viewStyle);
    }

    public void setShowShuffleButton(int tabId, boolean isShowShuffleButton) {
        putBoolean(keyShowShuffleButton(tabId), isShowShuffleButton);
    }

    public void setShakeChangeMusic(boolean isShakeChangeMusic) {
        putBoolean(keyShakeChangeMusic(), isShakeChangeMusic);
    }

    public void setIgnoreDurationEnable(boolean enable) {
        putBoolean(keyIgnoreDurationEnable(), enable);
    }

    public void setIgnoreSizeEnable(boolean enable) {
        putBoolean(keyIgnoreSizeEnable(), enable);
    }

    public void setIgnoreRingtoneEnable(boolean enable) {
        putBoolean(keyIgnoreRingtoneEnable(), enable);
    }

    public int[] getMusicProgress() {
        String progress = getString(keyMusicProgress(), null);
        // Result when nothing valid is stored: music id -1 and progress 0.
        int[] result = new int[]{-1, 0};
        if (progress != null) {
            // Reads the "id&progress" format that setMusicProgress writes. "42&1500" gives {42,
            // 1500}, while a value without exactly two parts, such as "42", leaves {-1, 0}.
            String[] array = progress.split("&");
            if (array.length == 2) {
                // A part that is not an integer makes parseInt throw NumberFormatException. The
                // exception is not caught here and reaches the caller.
                result[0] = Integer.parseInt(array[0]);
                result[1] = Integer.parseInt(array[1]);
            }
        }
        return result;
    }

    public void setMusicProgress(int musicId, int progress) {
        // A negative id still round-trips: -1 and 0 are stored as "-1&0", which splits back into
        // two parts.
        putString(keyMusicProgress(), musicId + "&" + progress);
    }

    private String keyThemeNew() {
        return "preference_theme_new";
    }

    private String keyShowAlbumOverlay() {
        return "preference_show_album_overlay";
    }

    private String keyPlayStyle() {
        return "preference_play_style";
    }

    /** Same setting as isDriveWarning: show the warning before drive mode opens. */
    public boolean isShowDriveWarning() {
        return isDriveWarning();
    }

    public void setShowDriveWarning(boolean show) {
        // Writes the same key as setDriveWarning, so both setter pairs always agree.
        setDriveWarning(show);
    }

    /** Same setting as isTrackClickOperation: a tapped song also opens the play page. */
    public boolean shouldOpenPlayPage() {
        return isTrackClickOperation();
    }

    /** True until the theme screen has been opened once. */
    public boolean isThemeNew() {
        return getBoolean(keyThemeNew(), true);
    }

    public void setThemeNew(boolean isNew) {
        putBoolean(keyThemeNew(), isNew);
    }

    /** True until the playlist tutorial overlay has been shown once. */
    public boolean shouldShowAlbumOverlay() {
        return getBoolean(keyShowAlbumOverlay(), true);
    }

    public void setShowAlbumOverlay(boolean show) {
        putBoolean(keyShowAlbumOverlay(), show);
    }

    /** Index of the play page style (0..4). */
    public int getPlayStyle() {
        return getInt(keyPlayStyle(), 0);
    }

    public void setPlayStyle(int style) {
        putInt(keyPlayStyle(), style);
    }
}
