/*
 * Helpers that open an activity from any Context and close an activity only when it is not already
 * finishing.
 */
package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starting and closing screens.
 */
public final class AndroidUtil {

    private AndroidUtil() {
    }

    /**
     * Opens the activity {@code cls}; from a non-activity context it goes in a new task.
     */
    public static void start(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // A context that is not an activity, such as the Application, has no task of its own to
        // join, so the platform requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Closes the activity.
     */
    public static void end(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
