package event;

/**
 * Posted when the music library changed (songs or folders hidden, deleted or restored).
 */
public class LibraryChangedEvent {
}
