/*
 * Debounces clicks: subclasses implement onSingleClick, and the final onClick forwards only clicks
 * spaced at least INTERVAL_MS apart.
 */
package listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores clicks coming within {@link #INTERVAL_MS} of the last accepted
 * one, so a double tap acts once.
 */
public abstract class SingleClickListener implements View.OnClickListener {

    private static final long INTERVAL_MS = 500;

    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        // Uses the clock counted from boot, which wall-clock changes do not affect.
        long now = SystemClock.elapsedRealtime();
        // Zero means no click has been accepted yet. Example: after a click is accepted at 1000
        // ms, a click at 1300 is dropped and one at 1500 passes. Dropped clicks do not move
        // lastClickTime.
        if (lastClickTime != 0 && now - lastClickTime < INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }

    protected abstract void onSingleClick(View v);
}
