/*
 * Static test that all bits of a mask are set in a flag word.
 */
package app.util;

/**
 * Bit flag tests.
 */
public final class FlagUtil {

    private FlagUtil() {
    }

    /**
     * True when every bit of {@code flag} is set in {@code flags}.
     */
    public static boolean isSet(int flags, int flag) {
        // With flags 0b101, flag 0b100 passes and 0b110 fails. A flag of 0 always passes.
        return (flags & flag) == flag;
    }
}
