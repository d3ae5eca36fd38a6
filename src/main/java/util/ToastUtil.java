/*
 * Every public method resolves an application context and hands the toast to post, which runs it
 * at once on the main thread or queues it on a static main-looper handler; show and showResId both
 * give a short toast.
 */
package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that may be requested from any thread; the toast is always shown on the main thread
 * with the application context.
 */
public final class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void show(Context context, int resId) {
        showWithDuration(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showResId(Context context, int resId) {
        showWithDuration(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showText(Context context, String text) {
        // The context is resolved on the calling thread and captured, so the lambda keeps the
        // application context rather than the caller's whenever one exists.
        final Context app = appContext(context);
        post(() -> Toast.makeText(app, text, Toast.LENGTH_SHORT).show());
    }

    /**
     * @param duration Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1)
     */
    public static void showWithDuration(Context context, int resId, int duration) {
        final Context app = appContext(context);
        post(() -> Toast.makeText(app, resId, duration).show());
    }

    private static Context appContext(Context context) {
        Context app = context.getApplicationContext();
        // Falls back to the given context when it returns no application context.
        return app != null ? app : context;
    }

    private static void post(Runnable r) {
        // Same main-thread check as in TaskExecutor: on the main thread the toast is shown before
        // this returns, from any other thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
