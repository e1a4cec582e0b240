// Stand-in for the MAP sign-in library's AuthenticationMethodFactory: makes AuthenticationMethods
// for one account, for running under Robolectric; no real sign-in or request signing.
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class AuthenticationMethodFactory {

    private final String mDirectedId;

    /**
     * @param directedId the account requests are made for.
     */
    public AuthenticationMethodFactory(final Context context, final String directedId) {
        mDirectedId = directedId;
    }

    public AuthenticationMethod newAuthenticationMethod(final AuthenticationType type) {
        return new AuthenticationMethod(mDirectedId);
    }
}
