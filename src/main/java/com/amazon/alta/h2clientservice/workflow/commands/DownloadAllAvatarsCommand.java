package com.amazon.alta.h2clientservice.workflow.commands;

import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.hh2service.HH2Service;
import com.amazon.alta.h2clientservice.hh2service.api.GetAvatarsRequest;
import com.amazon.alta.h2clientservice.hh2service.api.GetAvatarsResponse;
import com.amazon.alta.h2clientservice.utils.IconUtilities;
import com.amazon.alta.h2shared.helpers.ImageDownloader;
import com.amazon.alta.h2shared.helpers.UserHelper;
import com.amazon.alta.h2shared.images.ImageMetadata;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.utils.AvatarSortOrderUtils;
import com.amazon.alta.h2shared.utils.FileUtils;
import com.amazon.alta.h2shared.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Command for downloading all avatars.
 */
public class DownloadAllAvatarsCommand extends AbstractWorkflowCommand<AmazonUser> {

    private static final String TAG = Utils.getTag(DownloadAllAvatarsCommand.class);

    private final HH2Service mHH2Service;
    private final IconUtilities mIconUtilities;
    private final UserHelper mUserHelper;

    public DownloadAllAvatarsCommand() {
        super();
        mIconUtilities = new IconUtilities();
        mHH2Service = H2Application.getManagerFactory().getHH2Service();
        mUserHelper = H2Application.getManagerFactory().getUserHelper();
    }

    @Override
    public final boolean validateInputs() {
        if (mOperand == null) {
            Log.e(TAG, "Invalid user in " + this.getClass().getSimpleName() + ".");
        } else {
            return true;
        }

        return false;
    }

    @Override
    public final H2Response executeCommand() {
        // Get the avatar URIs that H2 needs to download.
        GetAvatarsRequest getAvatarsRequest = new GetAvatarsRequest(mUserHelper.getMAPAccount(0));
        // The request uses the MAP account at index 0; mOperand is validated but never read here.
        GetAvatarsResponse getAvatarsResponse = new GetAvatarsResponse();
                mHH2Service.postBlockingRequest(
                        getAvatarsRequest,
                        getAvatarsResponse
                );

        if (!getAvatarsResponse.succeeded()) {
            handleServiceFailure(getAvatarsResponse);
            Log.e(TAG, "getAvatarsURIs call failed. RequestId: "
                    + getAvatarsResponse.mRequestId);
            return H2Response.failure(
                    TAG, "Call to getAvatarURIs failed.", getAvatarsResponse.mResponseErrorCode);
        }

        // Child avatars, then adult avatars, are processed in turn. Each waits up to 10 seconds,
        // so the command can block for about 20 seconds. The command returns success even when
        // individual downloads fail.
        processRequest(
                getAvatarsResponse.mChildAvatars,
                new IGetIconStorePath() {
                    @Override
                    public String getIconStorePath(String iconName) {
                        return FileUtils.getChildIconStorePath(iconName);
                    }
                }
        );

        processRequest(
                getAvatarsResponse.mAdultAvatars,
                new IGetIconStorePath() {
                    @Override
                    public String getIconStorePath(String iconName) {
                        return FileUtils.getAdultIconStorePath(iconName);
                    }
                }
        );

        return H2Response.success();
    }

    /**
     * Download given avatars' uris to the corresponding path with sort order appended.
     * @param newAvatars      list of avatar uris from GetAvatars call.
     * @param storePath       getter for the icon store paths.
     */
    private void processRequest(final List<GetAvatarsResponse.AvatarData> newAvatars,
                                final IGetIconStorePath storePath) {
        // An empty icon name yields the store directory itself.
        File avatarStoreDirectory = new File(storePath.getIconStorePath(""));

        // listFiles returns null when the path is not a readable directory. That case is treated
        // like an empty store, so nothing is renamed or deleted and every avatar is downloaded.
        File[] listOfExistingFiles = avatarStoreDirectory.listFiles();

        if (listOfExistingFiles != null && listOfExistingFiles.length != 0) {
            // Keys are file names minus their first five characters, and every file in the
            // directory is cut this way.
            Map<String, File> urisWithoutSortOrderToExistingAvatarFiles = new HashMap<>();
            for (File file : listOfExistingFiles) {
                //Get uri by cutting off sort order score added to the name.
                 urisWithoutSortOrderToExistingAvatarFiles.put(file.getName().substring(5), file);
            }
            List<GetAvatarsResponse.AvatarData> avatarsAlreadyPresentOnStore = new ArrayList<>();
            for (GetAvatarsResponse.AvatarData avatar : newAvatars) {
                //Check whether svg from the "new avatarList" (without sort order encoded into file name) exists.
                String newAvatarEscaped = FileUtils.escapeURL(avatar.mUri);
                // Keys are compared against the escaped URI, so stored file names must hold the
                // escaped form.
                if (urisWithoutSortOrderToExistingAvatarFiles.containsKey(newAvatarEscaped)) {
                    Log.v(TAG, "File already exists,  removing from download queue: "
                            + storePath.getIconStorePath(newAvatarEscaped));
                    avatarsAlreadyPresentOnStore.add(avatar);
                    //Rename the existing file if its sort order changed.
                    File existingFile = urisWithoutSortOrderToExistingAvatarFiles.get(newAvatarEscaped);
                    // Only a changed sort order triggers a rename; matching files are otherwise
                    // left as they are.
                    if (AvatarSortOrderUtils.getSortOrder(existingFile.getName()) != avatar.mSortOrder) {
                        String newFileName = AvatarSortOrderUtils.addSortOrder(newAvatarEscaped, avatar.mSortOrder);
                        File newFile = new File(storePath.getIconStorePath(newFileName));
                        existingFile.renameTo(newFile);
                        Log.v(TAG, "Sort order changed. Renaming: " + existingFile.getName()
                                + " to " + newFile.getName());
                    }
                    // Removing matched entries leaves only files the cloud no longer lists, and
                    // the loop below deletes those.
                    urisWithoutSortOrderToExistingAvatarFiles.remove(newAvatarEscaped);
                }
            }
            //Remove any avatars that already exist from queue of new avatars to be downloaded.
            newAvatars.removeAll(avatarsAlreadyPresentOnStore);

            //Delete any avatars from file store that are no longer being used in cloud.
            for (String fileNameWithoutSortOrder : urisWithoutSortOrderToExistingAvatarFiles.keySet()) {
                File fileToDelete = urisWithoutSortOrderToExistingAvatarFiles.get(fileNameWithoutSortOrder);
                Log.v(TAG, "Deleting unused avatar: " + fileToDelete.getName());
                fileToDelete.delete();
            }

        } else {
            Log.v(TAG, "No existing avatars exist for: " + storePath.getIconStorePath(""));
        }

        // newAvatars now holds only avatars with no matching file. It is the response's own list,
        // edited in place by removeAll.
        List<ImageMetadata> imagesToDownload = getImagesToDownload(newAvatars, storePath);
        //perform download
        downloadAvatars(imagesToDownload);
    }

    /**
     * Generate list of ImageMetadata from new avatars (without pre-existing avatars)
     * to be queued for download to pre-defined file path.
     * Directory path and sort order are added to icon names by this method.
     * @param newAvatars    list of avatar uris from GetAvatars call.
     * @param storePath     getter for the icon store path.
     * @return              List of images to download.
     */
    private static List<ImageMetadata> getImagesToDownload(final List<GetAvatarsResponse.AvatarData> newAvatars,
                                                           final IGetIconStorePath storePath) {
        List<ImageMetadata> imagesToDownload = new ArrayList<>();

        for (GetAvatarsResponse.AvatarData newAvatar : newAvatars) {
            String uri = newAvatar.mUri;
            // Destination names are built from the raw URI plus its sort order.
            String newAvatarNameWithSortOrder = AvatarSortOrderUtils.addSortOrder(uri, newAvatar.mSortOrder);
            imagesToDownload.add(new ImageMetadata(uri, storePath.getIconStorePath(newAvatarNameWithSortOrder)));
            Log.v(TAG, "Queued to download: " + storePath.getIconStorePath(newAvatarNameWithSortOrder));
        }
        return imagesToDownload;
    }

    /**
     * Using the iconUtilities use the image downloader to download avatars.
     * @param imageMetadataList     List of avatars to download.
     */
    private void downloadAvatars(final List<ImageMetadata> imageMetadataList) {
        // One count per image. An empty list gives a zero count, and await returns at once.
        final CountDownLatch countDownLatch = new CountDownLatch(imageMetadataList.size());

        for (final ImageMetadata imageData : imageMetadataList) {
            mIconUtilities.downloadIcon(imageData, new ImageDownloader.IImageDownloadCallback() {
                @Override
                public void onSuccess(final ImageMetadata imageMetadata) {
                    // Both callbacks count down, so a failed download still releases the wait.
                    countDownLatch.countDown();
                    Log.i(TAG, "Image " + imageMetadata.getRemoteUri() + " successfully downloaded.");
                }

                @Override
                public void onFailure(final ImageMetadata imageMetadata) {
                    countDownLatch.countDown();
                    Log.e(TAG, "Failed to download icon (" + imageMetadata.getRemoteUri() + ")");
                }
            });
        }

        try {

            Log.d(TAG, "Queued avatar downloads for " + imageMetadataList.size() + " images.");
            // Waits at most 10000 ms. The boolean result is ignored, so a timeout is not reported
            // as a failure.
            countDownLatch.await(10000L, TimeUnit.MILLISECONDS);

            Log.v(TAG, "Done with all avatar downloads.");
        } catch (InterruptedException e) {
            // On interrupt the method returns without waiting for the remaining downloads.
            Log.w(TAG, "Interrupted while waiting for images to download."
                            + "  Returning without waiting.",
                    e
            );
        }
    }

    /**
     * Interface to get icon file path.
     */
    private interface IGetIconStorePath {
        String getIconStorePath(String iconName);
    }
}
