// Stand-in for the MAP sign-in library's MAPCallbackErrorException: thrown by the in-memory
// MAPFuture.get when a call failed, for running under Robolectric; no real sign-in.
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

/**
 * A failed MAP call. The error bundle holds the error code under
 * "com.amazon.dcp.sso.ErrorCode" (an int, see MAPAccountManager.RegistrationError) and, for
 * ACCOUNT_ALREADY_EXISTS, the account under "com.amazon.dcp.sso.property.account.acctId".
 */
public class MAPCallbackErrorException extends Exception {

    private final Bundle mErrorBundle;

    MAPCallbackErrorException(final Bundle errorBundle) {
        super("MAP call failed: " + errorBundle);
        mErrorBundle = errorBundle;
    }

    public Bundle getErrorBundle() {
        return mErrorBundle;
    }
}
