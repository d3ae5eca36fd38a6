/*
 * Immutable event carrying the new value of the swipe setting, true when swiping is on.
 */
package app.event;

/**
 * Posted when the "swipe to change songs" setting changes.
 */
public class SwipeChangedEvent {

    private final boolean swipeEnabled;

    public SwipeChangedEvent(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }
}
