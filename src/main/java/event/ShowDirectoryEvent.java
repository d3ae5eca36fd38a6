/*
 * Carries the setting's new value; true means the music directory is shown.
 */
package event;

/**
 * Posted when the "show music directory" setting changes.
 */
public class ShowDirectoryEvent {

    private final boolean showDirectory;

    public ShowDirectoryEvent(boolean showDirectory) {
        this.showDirectory = showDirectory;
    }

    public boolean isShowDirectory() {
        return showDirectory;
    }
}
