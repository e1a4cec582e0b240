// Stand-in for the MAP sign-in library's RegistrationType: the kinds of registration the app
// asks the in-memory MAPAccountManager for, for running under Robolectric; no real sign-in.
package com.amazon.identity.auth.device.api;

public enum RegistrationType {
    /** A child account run by a registered adult; options name both accounts. */
    REGISTER_DELEGATED_ACCOUNT,
    /** Login and password. */
    WITH_LOGIN_CREDENTIALS,
    /** An ATMain token. */
    FROM_ATMAIN,
    /** An access token. */
    FROM_ACCESS_TOKEN
}
