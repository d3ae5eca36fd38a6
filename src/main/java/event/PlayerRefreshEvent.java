/*
 * Holds five change flags, each set once in the constructor; several can be true together when
 * more than one setting changed at the same time.
 */
package event;

/**
 * Posted when lyric display settings change. Each flag says which setting changed; receivers
 * re-read only those from the preferences.
 */
public class PlayerRefreshEvent {

    private final boolean textSizeChanged;
    private final boolean colorChanged;
    private final boolean autoScrollChanged;
    private final boolean alignChanged;
    private final boolean styleChanged;

    /**
     * The argument order matches the getters (text size, color, auto scroll, align, style); the
     * compiler cannot catch two booleans passed in swapped places.
     */
    public PlayerRefreshEvent(boolean textSizeChanged, boolean colorChanged, boolean autoScrollChanged,
            boolean alignChanged, boolean styleChanged) {
        this.textSizeChanged = textSizeChanged;
        this.colorChanged = colorChanged;
        this.autoScrollChanged = autoScrollChanged;
        this.alignChanged = alignChanged;
        this.styleChanged = styleChanged;
    }

    public boolean isTextSizeChanged() {
        return textSizeChanged;
    }

    public boolean isColorChanged() {
        return colorChanged;
    }

    public boolean isAutoScrollChanged() {
        return autoScrollChanged;
    }

    public boolean isAlignChanged() {
        return alignChanged;
    }

    public boolean isStyleChanged() {
        return styleChanged;
    }
}
