// Stand-in for the Fire OS platform's AmazonEnvironment: points the secured storage at a folder
// of the running app's own storage, for running under Robolectric.
package com.amazon.android.os;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

import java.io.File;

public final class AmazonEnvironment {

    /** Name of the folder; on the app's data directory it is "app_secured_storage". */
    private static final String SECURED_STORAGE = "secured_storage";

    private AmazonEnvironment() {
    }

    /**
     * @return the folder "app_secured_storage" in the running application's data directory
     * (under Robolectric a temporary folder of the test), created if missing; or, when no
     * application is running, "secured_storage" in java.io.tmpdir.
     */
    public static File getSecuredStorageDirectory() {
        final Application application = ActivityThread.currentApplication();
        if (application != null) {
            return application.getDir(SECURED_STORAGE, Context.MODE_PRIVATE);
        }
        final File dir = new File(System.getProperty("java.io.tmpdir"), SECURED_STORAGE);
        dir.mkdirs();
        return dir;
    }
}
