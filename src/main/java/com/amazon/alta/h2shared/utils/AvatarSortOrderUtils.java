package com.amazon.alta.h2shared.utils;

import java.io.File;
import java.util.Locale;

public final class AvatarSortOrderUtils {

    /**
     * Adds a sort order to a given avatar URI
     * @param avatarUri The avatar URI
     * @param sortOrder The sort order
     * @return The avatar URI with the sort order prepended to it
     */
    public static String addSortOrder(String avatarUri, int sortOrder) {
        // Zero-padded to five digits, e.g. 12 and "a.png" give "00012a.png". Locale.US keeps the
        // digits ASCII so parseInt can read them back. Only orders 0 to 99999 fit the
        // five-character prefix the readers expect.
        return String.format(Locale.US, "%05d", sortOrder) + avatarUri;
    }

    /**
     * Gets the sort order of a given avatar URI with a sort order
     * @param sortOrderAvatarUri The avatar URI with a sort order
     * @return The sort order
     */
    public static int getSortOrder(String sortOrderAvatarUri) {
        // Throws StringIndexOutOfBoundsException for strings under five characters, and
        // NumberFormatException when the prefix is not an int.
        return Integer.parseInt(
                sortOrderAvatarUri.substring(0, 5));
    }

    /**
     * Indicates if an avatar URI has a sort order
     * @param avatarUri The avatar URL to check
     * @return If it has a sort order or not
     */
    public static boolean hasSortOrder(String avatarUri) {
        // Requires at least one character after the prefix, so a bare five-digit string does not
        // count.
        if (avatarUri == null || avatarUri.length() <= 5) {
            return false;
        }
        try {
            getSortOrder(avatarUri);
            return true;
        } catch (NumberFormatException exception) {
            return false;
        }
    }

    /**
     * Finds the path of an icon given the icon identifier without the sort order, searching the
     * child icon store, then the adult icon store, then the general icon path.
     * @param iconRemoteLocation the icon identifier without the sort order
     * @return the path of the icon or null if it doesn't exist in any of the stores
     */
    public static String findIconStorePath(String iconRemoteLocation) {
        if (iconRemoteLocation == null) {
            return null;
        }
        String avatarURL = FileUtils.escapeURL(iconRemoteLocation);

        // Stores are searched child, adult, then general, and the first match wins. An icon cached
        // in several stores resolves to the child copy.
        String iconPath = getIconInStorePath(FileUtils.getChildIconStorePath(""), avatarURL);
        if (iconPath != null) {
            return iconPath;
        }

        iconPath = getIconInStorePath(FileUtils.getAdultIconStorePath(""), avatarURL);
        if (iconPath != null) {
            return iconPath;
        }

        iconPath = getIconInStorePath(FileUtils.getIconPath(""), avatarURL);
        if (iconPath != null) {
            return iconPath;
        }

        return null;
    }

    private static String getIconInStorePath(String storePath, String avatarName) {
        File allCachedIconsDirectory = new File(storePath);

        File[] iconsFound = allCachedIconsDirectory.listFiles();
        if (iconsFound != null) {
            for (final File cachedIcon : iconsFound) {
                // file names carry a 5-digit sort order prefix
                String cachedIconName = cachedIcon.getName().substring(5);
                if (cachedIconName.equals(avatarName)) {
                    // Built by plain concatenation, so the result is a valid path only if
                    // storePath ends with a separator.
                    return storePath + cachedIcon.getName();
                }
            }
        }
        return null;
    }
}
