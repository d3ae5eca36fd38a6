package app.event;

/**
 * Posted when the songs in the play queue changed.
 */
public class PlayListChangedEvent {
}
