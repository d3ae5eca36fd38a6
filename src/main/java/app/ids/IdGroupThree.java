/*
 * Holds four public int constants, assigned once in a static initializer and never changed
 * afterwards.
 */
package app.ids;

public final class IdGroupThree {
    public static final int firstId;
    public static final int secondId;
    public static final int thirdId;
    public static final int fourthId;
    
    static {
        firstId = 2131755254;
        secondId = 2131755259;
        thirdId = 2131755263;
        fourthId = 2131755305;
    }
}
