/*
 * Holds three public int constants, all assigned once in a static initializer.
 */
package app.ids;

public final class IdGroupTwo {
    public static final int firstId;
    public static final int secondId;
    public static final int thirdId;
    
    static {
        firstId = 2131492983;
        secondId = 2131492984;
        thirdId = 2131492985;
    }
}
