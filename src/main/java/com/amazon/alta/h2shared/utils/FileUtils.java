/*
 * Passes each call, arguments unchanged, to the FileUtilities method of the same name and returns
 * its result; it keeps no state, so path rules and sharing come wholly from FileUtilities.
 */
package com.amazon.alta.h2shared.utils;

/**
 * A collection of convenient utilities relating to filesystem management.
 */
@Deprecated
public final class FileUtils {

    /**
     * Resolves to default icon number 0, ending in "icon_default_0.png".
     */
    public static String getDefaultIconPath() {
        return FileUtilities.getDefaultIconPath();
    }

    public static String getIconPath(final String iconLocalFile) {
        return FileUtilities.getIconPath(iconLocalFile);
    }

    public static String getChildIconStorePath(final String uriIdentifier) {
        return FileUtilities.getChildIconStorePath(uriIdentifier);
    }

    public static String getAdultIconStorePath(final String uriIdentifier) {
        return FileUtilities.getAdultIconStorePath(uriIdentifier);
    }

    /**
     * Only slashes change, so "a/b" becomes "a%2Fb".
     */
    public static String escapeURL(final String currentURL) {
        return FileUtilities.escapeURL(currentURL);
    }

    public static void shareFileOrDirectory(final String path) {
        FileUtilities.shareFileOrDirectory(path);
    }
}
