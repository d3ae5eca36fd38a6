/*
 * Carries the group that became active, read from the host when the event was built.
 */
package equalizer.effect;

/**
 * Posted when the active sound-effect group changed.
 */
public class ThemeChangedEvent {

    private final BaseEffectGroup group;

    public ThemeChangedEvent(BaseEffectGroup group) {
        this.group = group;
    }

    public BaseEffectGroup getGroup() {
        return group;
    }
}
