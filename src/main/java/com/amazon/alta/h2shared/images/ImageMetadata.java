package com.amazon.alta.h2shared.images;

import com.amazon.alta.h2shared.utils.Utils;

import java.io.File;

/**
 * A class encapsulating metadata of images. The local and remote URIs specified are <b>NOT</b>
 * verified to be valid in any manner.
 */
public class ImageMetadata
{
    /**
     * Tag for this class, built by Utils.getTag.
     */
    private static final String TAG = Utils.getTag(ImageMetadata.class);

    private final String mRemoteUri;
    private final String mLocalUri;

    private File mFile;
    private boolean mLocalFileExists;

    /**
     * Constructor. Creates the local {@link File} object if a local path is given.
     *
     * @param remoteUri The URI of the remote image.
     * @param localUri The local path of the image.
     */
    public ImageMetadata(final String remoteUri, final String localUri)
    {
        mRemoteUri = remoteUri;
        mLocalUri = localUri;
        // loadFile runs here so the File and its existence flag are set before any getter is used.
        loadFile();
    }


    /**
     * Gets the local path of the image. If you want to gain access to the underlying {@link File}
     * object, see {@link #getLocalFile()}.
     *
     * @return The local path of the image file, or {@code null} if none was given.
     */
    public final String getLocalPath()
    {
        return mLocalUri;
    }

    /**
     * Gets the remote URI of the image associated with this object.
     *
     * @return The remote URI of the image file associated with this object, or {@code null}.
     */
    public final String getRemoteUri()
    {
        return mRemoteUri;
    }

    /**
     * Gets the local {@link File} object of the image. If you want only the path on disk, see
     * {@link #getLocalPath()}.
     *
     * @return The {@link File} object for the image, or {@code null} if no local path was given.
     */
    public final File getLocalFile()
    {
        // mLocalUri is final, so mFile stays null only when no local path was given. When a path
        // was given, the existence flag is not checked again here.
        if (mFile == null)
        {
            loadFile();
        }

        return mFile;
    }

    /**
     * Builds a File only for a non-null path. mLocalFileExists records the disk state at this
     * moment.
     */
    private void loadFile()
    {
        if (mLocalUri != null)
        {
            mFile = new File(mLocalUri);
            mLocalFileExists = mFile.exists();
        }
    }

    /**
     * localFileExists is the snapshot taken when the File was built, not a fresh disk check.
     */
    @Override
    public String toString()
    {
        return String.format(
                "[localUri=%s,remoteUri=%s,localFileExists=%s]",
                mLocalUri,
                mRemoteUri,
                mLocalFileExists
        );
    }
}
