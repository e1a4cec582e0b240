// Stand-in for the MAP sign-in library's AuthenticationMethod: names the account a request is
// made for, for running under Robolectric; no real sign-in or request signing.
package com.amazon.identity.auth.device.api;

public final class AuthenticationMethod {

    private final String mDirectedId;

    AuthenticationMethod(final String directedId) {
        mDirectedId = directedId;
    }

    String getDirectedId() {
        return mDirectedId;
    }
}
