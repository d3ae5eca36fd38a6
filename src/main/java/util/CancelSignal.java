/*
 * A one-way flag that a caller sets and a background job polls; once set, it is never cleared.
 */
package util;

/**
 * A cancellation flag shared between a caller and the background job it started.
 */
public class CancelSignal {

    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
