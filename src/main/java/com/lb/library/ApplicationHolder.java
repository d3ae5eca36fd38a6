/*
 * A process-wide singleton that stores the Application. getApplication returns null until init has
 * run.
 */
package com.lb.library;

import android.app.Application;

/**
 * Holds the Application for library code without a Context of its own. Set once by the
 * application class.
 */
public final class ApplicationHolder {

    private static final ApplicationHolder INSTANCE = new ApplicationHolder();

    /**
     * Marked volatile so that a value set on one thread is seen by readers on any other thread.
     */
    private volatile Application application;

    private ApplicationHolder() {
    }

    public static ApplicationHolder getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
