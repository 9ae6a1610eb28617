/*
 * A one-way flag: cancel sets it and nothing clears it. Volatile makes a cancel on one thread
 * visible to a check on another.
 */
package com.jalrenor.utils;

/**
 * Marks a request whose answer is no longer wanted; the answer's handler checks it.
 */
public class CancelToken {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
