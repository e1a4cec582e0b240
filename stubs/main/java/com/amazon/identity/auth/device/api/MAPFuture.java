// Stand-in for the MAP sign-in library's MAPFuture: the already finished result of an in-memory
// MAP call, for running under Robolectric; no real sign-in.
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The result of a MAP call. The in-memory calls finish before they return, so get never waits
 * and never times out.
 */
public final class MAPFuture<T> {

    private final T mResult;
    private final Bundle mErrorBundle;

    private MAPFuture(final T result, final Bundle errorBundle) {
        mResult = result;
        mErrorBundle = errorBundle;
    }

    static <T> MAPFuture<T> success(final T result) {
        return new MAPFuture<>(result, null);
    }

    static <T> MAPFuture<T> error(final Bundle errorBundle) {
        return new MAPFuture<>(null, errorBundle);
    }

    /**
     * @return the call's result.
     * @throws MAPCallbackErrorException if the call failed; its error bundle says why.
     */
    public T get(final long timeout, final TimeUnit unit)
            throws MAPCallbackErrorException, TimeoutException {
        if (mErrorBundle != null) {
            throw new MAPCallbackErrorException(new Bundle(mErrorBundle));
        }
        return mResult;
    }
}
