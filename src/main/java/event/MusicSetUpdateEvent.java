/*
 * Holds both versions of the changed set exactly as they were passed in; neither one is checked
 * for null.
 */
package event;

import com.prisario.music.entity.MusicSet;

/**
 * Posted when a set was changed (renamed): the set before and after the change.
 */
public class MusicSetUpdateEvent {

    private final MusicSet oldSet;
    private final MusicSet newSet;

    public MusicSetUpdateEvent(MusicSet oldSet, MusicSet newSet) {
        this.oldSet = oldSet;
        this.newSet = newSet;
    }

    public MusicSet getOldSet() {
        return oldSet;
    }

    public MusicSet getNewSet() {
        return newSet;
    }
}
