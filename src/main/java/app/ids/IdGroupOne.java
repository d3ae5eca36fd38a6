/*
 * Holds two int constants assigned once in a static initializer.
 */
package app.ids;

public final class IdGroupOne {
    public static final int primaryId;
    public static final int secondaryId;
    
    static {
        primaryId = 2131230868;
        secondaryId = 2131230874;
    }
}
