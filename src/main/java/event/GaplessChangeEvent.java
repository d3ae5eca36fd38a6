/*
 * Holds the new gapless state, which receivers read through isEnabled; the no-argument form always
 * carries false.
 */
package event;

/**
 * Posted when gapless playback was switched by something other than its settings row (setting a
 * fade duration turns it off).
 */
public class GaplessChangeEvent {

    private final boolean enabled;

    /** Gapless playback was turned off. */
    public GaplessChangeEvent() {
        this(false);
    }

    public GaplessChangeEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
