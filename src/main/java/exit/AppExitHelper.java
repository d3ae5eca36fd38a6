/*
 * Shuts the app down in a fixed order. It pauses playback if something is playing and stops every
 * service the package declares. Then it finishes each open screen found among the player's
 * activity callbacks.
 */
package exit;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import lifecycle.ActivityCallback;
import player.MusicPlayer;
import util.AppContext;
import util.AppDebug;

/**
 * Quits the app: stops playback, stops the app's services and finishes every open screen.
 */
public class AppExitHelper {

    public void exit() {
        MusicPlayer player = MusicPlayer.getInstance();
        if (player.isPlaying()) {
            player.playPause();
        }
        Context context = AppContext.getInstance().getContext();
        // Without an application context the services are left alone and only the screens close.
        if (context != null) {
            stopServices(context);
        }
        for (ActivityCallback callback : player.getActivityCallbacks()) {
            // Only callbacks that are Activities get finished, and one already finishing is left
            // as it is.
            if (callback instanceof Activity && !((Activity) callback).isFinishing()) {
                ((Activity) callback).finish();
            }
        }
    }

    private static void stopServices(Context context) {
        try {
            // GET_SERVICES fills info.services with the services declared for this package; the
            // field stays null when there are none.
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services == null) {
                return;
            }
            for (ServiceInfo service : info.services) {
                Intent intent = new Intent();
                // An explicit intent for each declared service; stopping one that is not running
                // does nothing.
                intent.setComponent(new ComponentName(context, service.name));
                context.stopService(intent);
            }
        } catch (Exception e) {
            AppDebug.logError("AppExitHelper", e);
        }
    }
}
