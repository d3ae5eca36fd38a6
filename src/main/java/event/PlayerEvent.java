/*
 * Receivers tell notices apart by getCode; QUEUE_REORDERED is the only code defined here.
 */
package event;

/**
 * A player notice with a code.
 */
public class PlayerEvent {

    /** The play queue was reordered by the user. */
    public static final int QUEUE_REORDERED = 0;

    private final int code;

    public PlayerEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
