package event;

/**
 * Posted when a media scan has finished.
 */
public class ScanFinishedEvent {
}
