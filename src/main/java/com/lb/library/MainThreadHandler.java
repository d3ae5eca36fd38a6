/*
 * A single Handler bound to the main Looper, created when the class loads and shared through
 * getInstance, so anything posted to it runs on the UI thread.
 */
package com.lb.library;

import android.os.Handler;
import android.os.Looper;

/**
 * The main-thread Handler, shared.
 */
public final class MainThreadHandler extends Handler {

    private static final MainThreadHandler INSTANCE = new MainThreadHandler();

    private MainThreadHandler() {
        super(Looper.getMainLooper());
    }

    public static MainThreadHandler getInstance() {
        return INSTANCE;
    }
}
