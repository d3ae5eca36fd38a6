package event;

/**
 * Posted when the user playlists changed (created, renamed, deleted or their songs changed).
 */
public class PlaylistChangedEvent {
}
