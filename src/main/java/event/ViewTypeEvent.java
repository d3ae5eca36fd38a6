/*
 * Pairs the kind of set whose view changed with the view type chosen for it; both are plain int
 * codes passed through unchanged.
 */
package event;

/**
 * Posted when the user picks another view type (list or grid) for the sets of one kind.
 */
public class ViewTypeEvent {

    private final int setId;
    private final int viewType;

    public ViewTypeEvent(int setId, int viewType) {
        this.setId = setId;
        this.viewType = viewType;
    }

    public int getSetId() {
        return setId;
    }

    public int getViewType() {
        return viewType;
    }
}
