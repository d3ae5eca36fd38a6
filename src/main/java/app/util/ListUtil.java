/*
 * Static list helpers that treat a null list as empty, with small Predicate and Mapper interfaces
 * for callers. The readers (size, isEqual, map, findFirst) leave their inputs unchanged. removeIf
 * and moveMatching edit the source list in place through its iterator.
 */
package app.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Null-safe list helpers.
 */
public final class ListUtil {

    private ListUtil() {
    }

    /**
     * The size of the list, 0 for null.
     */
    public static int size(List<?> list) {
        return list == null ? 0 : list.size();
    }

    public static int sizeOf(List<?> list) {
        return size(list);
    }

    /**
     * True when both lists hold equal elements in the same order; two nulls are equal.
     */
    public static boolean isEqual(List<?> a, List<?> b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        // Delegates to List.equals, which compares sizes and then each pair of elements with
        // equals.
        return a.equals(b);
    }

    /**
     * A new list of the mapped elements, in order; an empty list for null.
     */
    public static <A, B> List<B> map(List<? extends A> list, Mapper<? super A, ? extends B> mapper) {
        // Presized to the input size. The returned list is always new and can be changed.
        List<B> result = new ArrayList<>(size(list));
        if (list != null) {
            for (A item : list) {
                result.add(mapper.map(item));
            }
        }
        return result;
    }

    /**
     * The first element that matches, or null.
     */
    public static <T> T findFirst(List<T> list, Predicate<? super T> predicate) {
        if (list != null) {
            for (T item : list) {
                if (predicate.test(item)) {
                    return item;
                }
            }
        }
        // Also the result when the matching element is itself null, so null does not always mean
        // no match.
        return null;
    }

    /**
     * Removes every element that matches; returns true when any was removed.
     */
    public static <T> boolean removeIf(List<T> list, Predicate<? super T> predicate) {
        boolean removed = false;
        if (list != null) {
            // Removing through the iterator avoids a ConcurrentModificationException. The list
            // must support removal.
            Iterator<T> iterator = list.iterator();
            while (iterator.hasNext()) {
                if (predicate.test(iterator.next())) {
                    iterator.remove();
                    removed = true;
                }
            }
        }
        return removed;
    }

    /**
     * Moves the elements of {@code source} that match to the end of {@code target}, keeping their
     * order.
     */
    public static <T> void moveMatching(List<T> source, List<? super T> target, Predicate<? super T> predicate) {
        if (source == null) {
            return;
        }
        Iterator<T> iterator = source.iterator();
        while (iterator.hasNext()) {
            T item = iterator.next();
            if (predicate.test(item)) {
                iterator.remove();
                // target is only touched when an element matches, so a null target fails at the
                // first match.
                target.add(item);
            }
        }
    }

    public interface Predicate<T> {
        boolean test(T item);
    }

    public interface Mapper<A, B> {
        B map(A item);
    }
}
