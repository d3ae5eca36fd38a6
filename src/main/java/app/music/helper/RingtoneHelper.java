/*
 * Makes a library song the device's default ringtone. On Android 6 and later without permission to
 * write system settings, setRingtone stores the song id in pendingRingtoneId and opens the system
 * screen for that permission. resumePendingRingtone, when called after the user comes back,
 * applies the pending id if permission has since been granted. applyRingtone clears the pending
 * id. It then updates MediaStore and the default ringtone on the ThreadPool executor and shows a
 * success or failure toast.
 */
package app.music.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.entity.Music;

import thread.ThreadPool;
import util.AppContext;
import util.AppDebug;
import util.DeviceUtil;
import util.ToastUtil;

public class RingtoneHelper {
    /**
     * 0 means nothing is pending. The field is static, so a request survives the trip to the
     * settings screen for as long as the process lives.
     */
    private static int pendingRingtoneId = 0;

    // 在后台线程设置铃声
    private static void applyRingtone(int ringtoneId) {
        // Cleared before the work starts, so a later resumePendingRingtone cannot apply the same
        // song twice.
        pendingRingtoneId = 0;
        Context context = AppContext.getInstance().getApplication();
        if (context == null) {
            // With no application context there is no resolver to use, so the method returns with
            // no toast.
            return;
        }
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    ContentResolver contentResolver = context.getContentResolver();
                    // Marks the song's media row as a ringtone, matched by _ID.
                    contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.MediaColumns._ID + "=?", new String[]{String.valueOf(ringtoneId)});

                    // Content URI of that row. Song 42 gives EXTERNAL_CONTENT_URI followed by
                    // "/42".
                    Uri ringtoneUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(ringtoneId));
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringtoneUri);

                    ToastUtil.show(context, R.string.dlg_ringtone_success);
                } catch (Exception e) {
                    if (AppDebug.DEBUG) {
                        e.printStackTrace();
                    }
                    ToastUtil.show(context, R.string.dlg_ringtone_failed);
                }
            }
        });
    }

    @SuppressLint("NewApi")
    public static void setRingtone(Activity activity, Music music) {
        if (DeviceUtil.isMarshmallowOrLater() && !Settings.System.canWrite(activity)) {
            try {
                // Saved before the settings screen opens, so that resumePendingRingtone can finish
                // the job.
                pendingRingtoneId = music.getId();
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(intent, 0x4b3f);
            } catch (Exception e) {
                if (AppDebug.DEBUG) {
                    e.printStackTrace();
                }
                // Nothing is pending when the settings screen could not be opened.
                pendingRingtoneId = 0;
                ToastUtil.show(activity, R.string.dlg_ringtone_failed);
            }
        } else {
            applyRingtone(music.getId());
        }
    }

    // 恢复铃声
    @SuppressLint("NewApi")
    public static void resumePendingRingtone() {
        if (AppDebug.DEBUG) {
            Log.i("RingtoneHelper", "handleRingtoneRequest");
        }
        Application application = AppContext.getInstance().getApplication();
        // Returns silently when nothing is pending, on versions before Android 6, without an
        // application, or while permission is still missing. In that last case the pending id is
        // kept, so a later call can still apply it.
        if (pendingRingtoneId == 0 || !DeviceUtil.isMarshmallowOrLater() || application == null || !Settings.System.canWrite(application)) {
            return;
        }
        applyRingtone(pendingRingtoneId);
    }
}
