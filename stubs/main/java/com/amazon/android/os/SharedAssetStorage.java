// Stand-in for the Fire OS platform's SharedAssetStorage: there are no other apps to share files
// with here, so sharing does nothing; for running under Robolectric.
package com.amazon.android.os;

public final class SharedAssetStorage {

    private SharedAssetStorage() {
    }

    /**
     * Would make the file or folder at path readable by other apps; does nothing here.
     */
    public static void shareFileOrDirectory(final String path, final boolean readable,
                                            final boolean executable, final boolean recursive) {
    }
}
