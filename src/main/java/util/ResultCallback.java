/*
 * Callback for an asynchronous job's result; the return value tells the caller whether the result
 * was handled.
 */
package util;

/**
 * Receives the result of an asynchronous job; returns whether it was handled.
 */
public interface ResultCallback<T> {
    boolean onResult(T result);
}
