/*
 * Tracks shown dialogs in a list of weak references, so any code can close the latest one or all
 * of them. register prunes entries that were collected or are no longer showing, then appends.
 * dismiss and dismissAll change the list under a lock on it, then close the dialogs after the lock
 * is released, always on the main thread through runOnMain. The weak references keep the list from
 * holding dialogs, and through them their activities, alive.
 */
package com.lb.library.dialog;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the dialogs the app shows (confirm, list and waiting dialogs), so they can be closed from
 * code that does not hold them, e.g. when background work ends. Calls from other threads are
 * posted to the main thread.
 */
public final class DialogManager {

    /**
     * Ordered oldest first, so the last element is the dialog registered most recently. Every
     * access synchronizes on this list.
     */
    private static final List<WeakReference<Dialog>> DIALOGS = new ArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private DialogManager() {
    }

    /**
     * Call it when the dialog is shown.
     */
    public static void register(Dialog dialog) {
        synchronized (DIALOGS) {
            prune();
            DIALOGS.add(new WeakReference<>(dialog));
        }
    }

    /**
     * Closes the dialog shown last that is still showing.
     */
    public static void dismiss() {
        runOnMain(() -> {
            Dialog last = null;
            synchronized (DIALOGS) {
                prune();
                if (!DIALOGS.isEmpty()) {
                    // The entry is taken out under the lock and closed after the lock is released.
                    // close accepts a null if the reference was cleared.
                    last = DIALOGS.remove(DIALOGS.size() - 1).get();
                }
            }
            close(last);
        });
    }

    public static void dismissAll() {
        runOnMain(() -> {
            List<Dialog> open = new ArrayList<>();
            synchronized (DIALOGS) {
                // This method does not prune, so cleared or hidden entries are collected too;
                // close skips them.
                for (WeakReference<Dialog> ref : DIALOGS) {
                    open.add(ref.get());
                }
                DIALOGS.clear();
            }
            for (Dialog dialog : open) {
                close(dialog);
            }
        });
    }

    /**
     * Drops dialogs that are gone or no longer showing.
     */
    private static void prune() {
        // Walks backwards so that removing index i does not shift entries still to be visited.
        for (int i = DIALOGS.size() - 1; i >= 0; i--) {
            Dialog dialog = DIALOGS.get(i).get();
            if (dialog == null || !dialog.isShowing()) {
                DIALOGS.remove(i);
            }
        }
    }

    private static void close(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window's activity is already gone.
            }
        }
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the work runs at once, so the dialog is closed before the call
        // returns. From any other thread it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
