// Stand-in for the MAP sign-in library's AuthenticationType: the kind of request signing the app
// asks for, for running under Robolectric; no real sign-in.
package com.amazon.identity.auth.device.api;

public enum AuthenticationType {
    ADPAuthenticator
}
