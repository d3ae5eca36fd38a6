/*
 * Carries the setting's new value; true means hidden folders are shown.
 */
package event;

/**
 * Posted when the "show hidden folders" setting changes.
 */
public class HiddenFoldersEvent {

    private final boolean showHidden;

    public HiddenFoldersEvent(boolean showHidden) {
        this.showHidden = showHidden;
    }

    public boolean isShowHidden() {
        return showHidden;
    }
}
