// Stand-in for the MAP sign-in library's Callback: a type for the callback parameters of the
// in-memory MAP calls, for running under Robolectric; no real sign-in.
package com.amazon.identity.auth.device.api;

/**
 * The app always passes null for a callback and reads results from the returned MAPFuture, so
 * this stand-in has no callback methods and never calls one.
 */
public interface Callback {
}
