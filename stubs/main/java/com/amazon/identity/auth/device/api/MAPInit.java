// Stand-in for the MAP sign-in library's MAPInit: the in-memory MAP stand-in needs no set-up, so
// initialize does nothing; for running under Robolectric; no real sign-in.
package com.amazon.identity.auth.device.api;

import android.content.Context;

public final class MAPInit {

    private static final MAPInit INSTANCE = new MAPInit();

    private MAPInit() {
    }

    public static MAPInit getInstance(final Context context) {
        return INSTANCE;
    }

    public void initialize() {
    }
}
