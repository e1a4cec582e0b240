package com.amazon.alta.h2shared;

/**
 * Base class for a lazy object wrapper.
 *
 * @param <T> The type of object which will be wrapped.
 */
public abstract class LazyObject<T> {
    /**
     * Internal reference to the object. Volatile, so a thread that sees it set without the lock
     * also sees the object fully created.
     */
    private volatile T mObj;

    /**
     * Retrieves the object, creating it on first use.
     *
     * @return The object.
     */
    public final T get() {
        // This check runs without the lock, so calls after the first creation do not pay for
        // synchronization.
        if (mObj == null) {
            initialize();
        }
        return mObj;
    }

    /**
     * Creates the object if it has not been created yet.
     */
    private synchronized void initialize() {
        // Check again under the lock so that when several threads race past the first check, only
        // one create() result is stored. A null result is not kept, so the next get() calls
        // create() again.
        if (mObj == null) {
            mObj = create();
        }
    }

    /**
     * Method to create the wrapped instance.
     *
     * @return The wrapped instance.
     */
    protected abstract T create();
}
