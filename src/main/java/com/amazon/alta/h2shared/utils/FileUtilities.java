package com.amazon.alta.h2shared.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.amazon.android.os.AmazonEnvironment;
import com.amazon.android.os.SharedAssetStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Locale;

/**
 * A collection of convenient utilities relating to filesystem management.
 */
public class FileUtilities {
    /**
     * Tag used by every log call in this class.
     */
    private static final String TAG = Utils.getTag(FileUtilities.class);

    /* *******************************************
     * CONSTANTS
     ******************************************* */

    /**
     * Subdirectories of an app's location in the Amazon shared asset storage.
     */
    public enum AppDirectory {
        DATABASE("databases"),
        ICON("icons"),
        DEFAULT_ICONS("default_icons"),
        AVATAR_CHILD("icon_store_child"),
        AVATAR_ADULT("icon_store_adult");

        private final String mDirectoryName;
        AppDirectory(final String directoryName) {
            mDirectoryName = directoryName;
        }
        public final String getDirectoryName() {
            return mDirectoryName;
        }
    }

    /* *******************************************
     * METHODS
     ******************************************* */

    /**
     * Checks whether this App has a directory relating to its Amazon shared
     * asset storage location, or creates on if not present.
     *
     * @param packageName
     *         String The package name for which to get this app's directory
     *         object.
     * @param appDirectory
     *         AppDirectory The specific directory to get.
     */
    public static File getAppDirectory(final String packageName, final AppDirectory appDirectory) {
        final File sasDir = AmazonEnvironment.getSecuredStorageDirectory();

        final File retFile;
        // With no storage directory this returns new File(""). Its absolute path is the process
        // working directory, so callers build their paths under that directory instead.
        if (sasDir == null) {
            Log.e(TAG, "AmazonEnvironment.getSecuredStorageDirectory() returned a null File."
                + "this should only happen in unit tests.");
            retFile = new File("");
        }
        else {
            final File appSubDir = new File(sasDir.getAbsolutePath() + File.separator + packageName);

            if (!appSubDir.exists()) {
                appSubDir.mkdir();
                // Directories are shared with the last flag true. Files written below pass false.
                SharedAssetStorage.shareFileOrDirectory(appSubDir.getAbsolutePath(), true, true, true);
            }

            retFile = new File(appSubDir.getAbsolutePath() + File.separator + appDirectory.getDirectoryName());

            if (!retFile.exists()) {
                retFile.mkdir();
                SharedAssetStorage.shareFileOrDirectory(retFile.getAbsolutePath(), true, true, true);
            }
        }

        return retFile;
    }

    /**
     * Get the path of the default icons including a specified number.
     *
     * @param defaultIconNumber
     *         int Which of the default icons to use.
     *
     * @return String A path to the specified default icon.
     */
    public static String getDefaultIconPath(int defaultIconNumber) {
        String filePath = getAppDirectory("com.amazon.alta.h2clientservice", AppDirectory.DEFAULT_ICONS)
                .getAbsolutePath();

        filePath += File.separator + String.format(Locale.US, "icon_default_%d.png", defaultIconNumber);

        return filePath;
    }

    /**
     * Get the path of a default icon.
     *
     * @return The path.
     */
    public static String getDefaultIconPath() {
        // Icon number 0 is the default.
        return getDefaultIconPath(0);
    }

    /**
     * Get the URL of an image to display while an icon is being downloaded.
     *
     * @return The URL.
     */
    public static String getPlaceholderIconUrl() {
        return "http://images.example/avatars/placeholder.png";
    }

    /**
     * Get the path of a placeholder avatar icon to display while a real one is
     * being downloaded.
     *
     * @return The path.
     */
    public static String getPlaceholderIconPath() {
        // Placeholder and numbered default icons share the DEFAULT_ICONS folder.
        String filePath = getAppDirectory("com.amazon.alta.h2clientservice", AppDirectory.DEFAULT_ICONS)
                .getAbsolutePath();

        return filePath + File.separator + "icon_placeholder.png";
    }

    /**
     * Get the path of an user's icon.
     *
     * @param iconLocalFile
     *         String Identifier of the user's icon.
     *
     * @return The path, or null if no identifier was given.
     */
    public static String getIconPath(final String iconLocalFile) {
        String filePath = null;

        if (iconLocalFile != null) {
            // Determine file path
            filePath = getAppDirectory("com.amazon.alta.h2clientservice", AppDirectory.ICON).getAbsolutePath();
            filePath += File.separator + String.format(Locale.US, "user_%s_icon.png", iconLocalFile);
        }

        return filePath;
    }

    /**
     * Get the path of a child avatar icon.
     *
     * @param uriIdentifier
     *         String Ending URI section of the icon.
     *
     * @return The path.
     */
    public static String getChildIconStorePath(final String uriIdentifier) {
        String filePath = getAppDirectory("com.amazon.alta.h2clientservice", AppDirectory.AVATAR_CHILD)
                .getAbsolutePath();

        return filePath + File.separator + escapeURL(uriIdentifier);
    }

    /**
     * Get the path of an adult avatar icon.
     *
     * @param uriIdentifier
     *         String Ending URI section of the icon.
     *
     * @return The path.
     */
    public static String getAdultIconStorePath(final String uriIdentifier) {
        String filePath = getAppDirectory("com.amazon.alta.h2clientservice", AppDirectory.AVATAR_ADULT)
                .getAbsolutePath();

        return filePath + File.separator + escapeURL(uriIdentifier);
    }

    /**
     * Escape a URL.
     *
     * @param currentURL
     *         String The URL to escape.
     *
     * @return String The escaped URL.
     */
    public static String escapeURL(final String currentURL) {
        // Only slashes are replaced, e.g. "a/b/c.png" becomes "a%2Fb%2Fc.png". This keeps the
        // result a single path segment. A null argument throws.
        return currentURL.replaceAll("/", "%2F");
    }

    /**
     * Deletes all files from a folder.
     *
     * @param folderPath
     *         String The path to the folder to delete all of its files.
     */
    public static void deleteFolderContents(final String folderPath) {
        final File directory = new File(folderPath);

        if (directory.isDirectory()) {
            final File[] files = directory.listFiles();

            for (final File fileToDelete : files) {
                fileToDelete.delete();
            }
        }
    }

    /**
     * <p>Copies an icon Bitmap from one location to another, cropping it to a
     * square and re-sizing it to be no larger than (w x w).</p>
     *
     * @param fileIdentifier
     *         String the identifier (local file name) of the file to used to
     *         store the Bitmap data.
     * @param sourceFilePath
     *         String the absolute path of the Bitmap image to normalize.
     * @param maxPixels
     *         int the maximum number of pixels along an axis.  This must be
     *         greater than 0.
     *
     * @return String the absolute path to the newly created image, or null if
     * it was not possible to create.
     */
    public static String copyNormalizedIcon(final String fileIdentifier, final String sourceFilePath, final int maxPixels) {
        if (Utils.isNullOrEmpty(fileIdentifier)) {
            throw new IllegalArgumentException("Received a null or empty fileIdentifier in copyNormalizedIcon.");
        }
        else if (Utils.isNullOrEmpty(sourceFilePath)) {
            throw new IllegalArgumentException("Received a null or empty filePath in copyNormalizedIcon.");
        }
        else if (maxPixels <= 0) {
            throw new IllegalArgumentException("Received an invalid maxWidth in copyNormalizedIcon.");
        }

        String destinationFilePath = null;
        // A file that cannot be decoded returns null and creates no folders.
        Bitmap sourceBitmap = BitmapFactory.decodeFile(sourceFilePath);

        if (sourceBitmap == null) {
            Log.e(TAG, "Could not decode Bitmap (filePath=" + sourceFilePath + ").");
        }
        else {
            destinationFilePath = getIconPath(fileIdentifier);

            //If the photo is already square, just copy it and get out, unless it is too big.
            if ((sourceBitmap.getWidth() == sourceBitmap.getHeight()) && (sourceBitmap.getWidth() <= maxPixels)) {
                if (!copyFile(new File(sourceFilePath), new File(destinationFilePath))) {
                    destinationFilePath = null;
                }
            }
            else {
                //Otherwise crop image to be square
                if (sourceBitmap.getWidth() != sourceBitmap.getHeight()) {
                    final int cropWidth;
                    final int xOffset;
                    final int yOffset;

                    // The crop is centered on the longer axis, e.g. 400x300 gives xOffset
                    // 200-150=50 and a 300x300 crop. Integer division drops odd remainders, so
                    // 401x300 also starts at 50 and leaves 51 columns on the right.
                    if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                        xOffset = sourceBitmap.getWidth() / 2 - sourceBitmap.getHeight() / 2;
                        yOffset = 0;
                        cropWidth = sourceBitmap.getHeight();
                    } else if (sourceBitmap.getHeight() > sourceBitmap.getWidth()) {
                        xOffset = 0;
                        yOffset = sourceBitmap.getHeight() / 2 - sourceBitmap.getWidth() / 2;
                        cropWidth = sourceBitmap.getWidth();
                    } else {
                        xOffset = 0;
                        yOffset = 0;
                        cropWidth = sourceBitmap.getWidth();
                    }

                    sourceBitmap = Bitmap.createBitmap(sourceBitmap, xOffset, yOffset, cropWidth, cropWidth);
                }

                //Resize the image to be no bigger than the maximum possible avatar size
                sourceBitmap = scaleDownBitmap(sourceBitmap, maxPixels, maxPixels);

                if (!writeBitmap(sourceBitmap, destinationFilePath)) {
                    destinationFilePath = null;
                }
            }
        }

        return destinationFilePath;
    }

    /**
     * <p>Scales a Bitmap down, keeping its aspect ratio, so that it fits within
     * maxWidth x maxHeight. A Bitmap that already fits is returned unchanged.</p>
     *
     * @param bitmap
     *         Bitmap the bitmap to scale, may be null.
     * @param maxWidth
     *         int the maximum width. This must be greater than 0.
     * @param maxHeight
     *         int the maximum height. This must be greater than 0.
     *
     * @return Bitmap the scaled bitmap, or null if bitmap was null.
     */
    private static Bitmap scaleDownBitmap(final Bitmap bitmap, final int maxWidth, final int maxHeight) {
        if (bitmap == null) {
            return null;
        }

        if (maxWidth <= 0 || maxHeight <= 0) {
            throw new IllegalArgumentException("maxWidth and maxHeight must be greater than 0.");
        }

        // Returning the same instance, not a copy, lets callers skip work when nothing changes.
        if (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight) {
            return bitmap;
        }

        final float widthRatio = bitmap.getWidth() * 1.0F / maxWidth;
        final float heightRatio = bitmap.getHeight() * 1.0F / maxHeight;
        final int scaledWidth;
        final int scaledHeight;

        if (widthRatio >= heightRatio) {
            scaledWidth = maxWidth;
            scaledHeight = (int) (bitmap.getHeight() / widthRatio);
        } else {
            scaledWidth = (int) (bitmap.getWidth() / heightRatio);
            scaledHeight = maxHeight;
        }

        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    }

    /**
     * <p>Writes a Bitmap file to local amazon shared assets storage and makes sure it is
     * readable by other apps on the same device. Will return whether or not the Bitmap
     * was written successfully.</p>
     *
     * @param bitmap
     *         Bitmap the bitmap to write.
     * @param filePath
     *         String the absolute path to write to.
     *
     * @return boolean whether or not the Bitmap was written successfully.
     */
    private static boolean writeBitmap(final Bitmap bitmap, final String filePath) {
        FileOutputStream fileOutputStream = null;
        boolean success = false;

        try {
            final File imageFile = new File(filePath);

            if (!imageFile.exists()) {
               // FileOutputStream truncates an existing file, so no stale bytes remain after a
               // smaller image is written.
               imageFile.createNewFile();
            }

            fileOutputStream = new FileOutputStream(filePath);
            // For PNG the quality argument is ignored; the output is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

            SharedAssetStorage.shareFileOrDirectory(filePath, true, true, false);
            success = true;
        } catch (final Exception e) {
            Log.e(TAG, "Received an exception while trying to write bitmap.", e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (final IOException ioe) {
                    Log.e(TAG, "Could not close FileOutputStream due to IOException.", ioe);
                }
            }
        }

        return success;
    }

    /**
     * <p>Copies a file from one path to another.</p>
     *
     * @param sourceFile File to read from.
     * @param destinationFile File to write to.
     * @return True if successful, false if otherwise.
     */
    private static boolean copyFile(final File sourceFile, final File destinationFile) {
        FileChannel sourceFileChannel = null;
        FileChannel destinationFileChannel = null;
        boolean success = false;

        try {
            if (!sourceFile.exists()) {
                Log.e(TAG, "Source file passed to copyFile does not exist (source=" + sourceFile.toString() + ").");
                return false;
            }

            if (!destinationFile.exists()) {
                destinationFile.createNewFile();
            }

            sourceFileChannel = new FileInputStream(sourceFile).getChannel();
            destinationFileChannel = new FileOutputStream(destinationFile).getChannel();
            // Only one transferFrom call is made, covering the whole source size.
            destinationFileChannel.transferFrom(sourceFileChannel, 0, sourceFileChannel.size());

            // Only the destination is shared. The source's permissions are not changed.
            SharedAssetStorage.shareFileOrDirectory(destinationFile.getAbsolutePath(), true, true, false);
            success = true;
        } catch (final Exception e) {
            Log.e(TAG, "Received an exception while trying to copy file.", e);
        } finally {
            if (sourceFileChannel != null) {
                try {
                    sourceFileChannel.close();
                } catch (final IOException e) {
                    Log.e(TAG, "Could not close sourceChannel due to IOException.", e);
                }
            }
            if (destinationFileChannel != null) {
                try {
                    destinationFileChannel.close();
                } catch (final IOException e) {
                    Log.e(TAG, "Could not close destinationChannel due to IOException.", e);
                }
            }
        }
        return success;
    }

    /**
     * Make a file able to be read by other apps.
     *
     * @param path
     *         String The path of the file to be shared.
     */
    public static void shareFileOrDirectory(final String path) {
        SharedAssetStorage.shareFileOrDirectory(path, true, true, true);
    }

    /**
     * <p>Copies a resource from the apk resource into a physical file.</p>
     *
     * @param appContext
     *        Context The current application's context
     * @param resourceId
     *        int The resource id to copy
     * @param file
     *        File file to write the resource to
     *
     * @return boolean true if successful, false if otherwise
     */
    public static boolean copyResourceToFile(final Context appContext, final int resourceId, final File file) {
        if (file == null) {
            throw new IllegalArgumentException("Must provide a File resource to write to.");
        }

        final InputStream in = appContext.getResources().openRawResource(resourceId);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
        } catch (final FileNotFoundException fnfe) {
            Log.e(TAG, "Could not open FileOutputStream.", fnfe);
            try {
                in.close();
            } catch (final IOException e) {
                // The copy has failed already.
            }
            return false;
        }

        boolean retValue = false;
        final byte[] buff = new byte[1024];
        int read = 0;
        try {
            // read returns -1 at the end of the stream, which ends the loop.
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
            retValue = true;
        } catch (final IOException e) {
            retValue = false;
        } finally {
            try {
                in.close();
                out.close();
            } catch (final IOException e) {
                retValue = false;
            }
        }
        return retValue;
    }

    public static boolean isSubDirectory(final File baseFile, final File childFile) {
        boolean isSubDirectory = false;
        try {
            final File base = baseFile.getCanonicalFile();
            File child = childFile.getCanonicalFile();
            while (null != child) {
                if (base.equals(child)) {
                    isSubDirectory = true;
                    break;
                }
                // Walking up the parents ends at the root, whose parent is null.
                child = child.getParentFile();
            }

        } catch (final Exception e) {
            Log.e(TAG, "Caught exception while trying to determine isSubDirectory (baseFile=" + baseFile.toString() + ", childFile=" + childFile.toString() + ").");
        }

        return isSubDirectory;
    }

}
