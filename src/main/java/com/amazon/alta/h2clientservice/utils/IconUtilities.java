package com.amazon.alta.h2clientservice.utils;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.R;
import com.amazon.alta.h2clientservice.models.HouseholdModel;
import com.amazon.alta.h2shared.helpers.ImageDownloader;
import com.amazon.alta.h2shared.images.ImageMetadata;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.utils.FileUtilities;
import com.amazon.alta.h2shared.utils.Utils;

import java.io.File;
import java.util.Collection;

/** Icon Utilities. */
public class IconUtilities {
    private static final String TAG = Utils.getTag(IconUtilities.class);

    /*
     * Default icons, assigned to adults in order.
     */
    public static final int[] DEFAULT_ICONS = {
            R.drawable.ic_lockscreen_profile_green,
            R.drawable.ic_lockscreen_profile_orange,
            R.drawable.ic_lockscreen_profile_red,
            R.drawable.ic_lockscreen_profile_blue,
            R.drawable.ic_lockscreen_profile_purple,
            R.drawable.ic_lockscreen_profile_pink
        };

    public static final int CHILD_PLACEHOLDER_RESOURCE = R.drawable.icon_placeholder;

    /**
     * Static and filled once for the whole process by the first IconUtilities constructed.
     * getIconFile indexes this array, so an instance must have been built before it is called.
     */
    private static File[] mDefaultIcons;

    private final FileUtilities mFileUtilities;
    private ImageDownloader mImageDownloader;


    public IconUtilities() {
        mImageDownloader = H2Application.getManagerFactory().getImageDownloader();
        mFileUtilities = new FileUtilities();
        initializeIconDirectory();
    }

    /**
     * Checks if the default icons exist, and if not:
     * <ul>
     * <li>Create the default icon files.
     * <li>Copy the default icon images to them.
     * </ul>
     */
    private synchronized void initializeIconDirectory() {
        // Once the array exists, later constructors skip all file checks and copies.
        if (mDefaultIcons == null) {
            mDefaultIcons = new File[DEFAULT_ICONS.length];
            for (int i = 0; i < DEFAULT_ICONS.length; ++i) {
                // Entry i matches both DEFAULT_ICONS[i] and getDefaultIconPath(i), so one index
                // from getDefaultIconIndex selects the same icon in both.
                mDefaultIcons[i] = createPlaceholderIcon(
                        mFileUtilities.getDefaultIconPath(i),
                        DEFAULT_ICONS[i]
                    );
            }
            // The child placeholder is created on disk but not stored in mDefaultIcons.
            createPlaceholderIcon(
                    mFileUtilities.getPlaceholderIconPath(),
                    CHILD_PLACEHOLDER_RESOURCE
                );
        }
    }

    /**
     * Get a local path to a default icon file. Default icons are assigned
     * in order; if there are more adults than icons, the last one is reused.
     * @param householdModel The household to gather icon data from.
     * @return A path to a default icon file, no matter what.
     */
    public final String getNextDefaultIconPath(final HouseholdModel householdModel) {
        // Adults that already have icons are counted, so the next adult gets the next colour in
        // DEFAULT_ICONS order.
        return mFileUtilities.getDefaultIconPath(getDefaultIconIndex(householdModel));
    }

    /**
     * Solely responsible for creating the default icons based on what this class is
     * meant to be using as a placeholder.
     * @param filePath Path to where we want to create it.
     * @param resourceId Resource ID for the file we want to use as a template.
     * @return {@code File} representing the default icon.
     */
    private File createPlaceholderIcon(final String filePath,
            final int resourceId) {
        File placeholder = new File(filePath);
        // A file already at the path is kept as is and not recopied from the resource.
        if (!placeholder.exists()) {
            if (mFileUtilities.copyResourceToFile(
                    H2Application.getAppContext(),
                    resourceId,
                    placeholder)) {
                // Only a freshly copied file is shared. If the copy fails, the returned File may
                // not exist on disk.
                mFileUtilities.shareFileOrDirectory(placeholder.getAbsolutePath());
            }
        }

        return placeholder;
    }

    /**
     * Gets a default icon by adult order.
     * @param householdModel Household to gather index from.
     * @return Index.
     */
    private static int getDefaultIconIndex(final HouseholdModel householdModel) {
        // The index is the number of adults with a non-empty icon path, capped at the last icon.
        // For example, 2 such adults give index 2 (red), and 8 give index 5. No adult list gives
        // 0.
        Collection<AmazonUser> adults = householdModel.getItems(HouseholdRole.ADULT);
        int numAdultsWithIcons = 0;
        if (adults != null) {
            for (AmazonUser adult : adults) {
                if (!Utils.isNullOrEmpty(adult.getIconPath())) {
                    numAdultsWithIcons++;
                }
            }
            if (numAdultsWithIcons >= DEFAULT_ICONS.length) {
                numAdultsWithIcons = DEFAULT_ICONS.length - 1;
            }
        }

        return numAdultsWithIcons;
    }

    /**
     * Get the icon file for a specific user, guaranteed to either return the icon file,
     * or the default icon, no need to check.
     * @param user User to get the icon for.
     * @param householdModel Household used to pick the default icon.
     * @return File representing an icon, default or otherwise.
     */
    public static File getIconFile(final AmazonUser user,
            final HouseholdModel householdModel) {
        File iconFile = null;
        // A null user, a null path, or a path with no file behind it all get the default icon
        // picked by adult count. That default file may itself be missing if its copy failed.
        if (user == null || user.getIconPath() == null) {
            // User or icon path is missing, use the default.
            iconFile = mDefaultIcons[getDefaultIconIndex(householdModel)];
        } else {
            iconFile = new File(user.getIconPath());
            if (!iconFile.exists()) {
                // Icon is specified yet does not exist, use the default.
                iconFile = mDefaultIcons[getDefaultIconIndex(householdModel)];
            }
        }

        return iconFile;
    }

    /**
     * A helper method to determine whether a user's icon is missing entirely.
     * @param user {@code AmazonUser} to check.
     * @return whether the icon is missing
     */
    public static boolean userIconMissing(final AmazonUser user) {
        // Unlike getIconFile, an empty path also counts as missing here.
        return user == null
                || Utils.isNullOrEmpty(user.getIconPath())
                || !new File(user.getIconPath()).exists();
    }

    /**
     * Downloads an icon given metadata and a callback.
     * @param iconMetadata {@link ImageMetadata} to download icon for.
     * @param callback {@link ImageDownloader.IImageDownloadCallback} to use.
     */
    public final void downloadIcon(final ImageMetadata iconMetadata,
            final ImageDownloader.IImageDownloadCallback callback) {
        mImageDownloader.downloadImage(iconMetadata, callback);
    }
}
