/*
 * Static helper that searches an int array linearly.
 */
package util;

/**
 * Array helpers.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * The index of the first element equal to {@code value}, or -1.
     */
    public static int indexOf(int[] array, int value) {
        // A null array gives -1, the same as a value that isn't found.
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == value) {
                    return i;
                }
            }
        }
        return -1;
    }
}
