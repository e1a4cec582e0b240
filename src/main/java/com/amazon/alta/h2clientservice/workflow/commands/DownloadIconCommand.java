/*
 * Makes sure a user's remote icon is present locally and applied to the user's Android profile,
 * then broadcasts that the icon is ready. Validation requires a user, a relevant id and an icon
 * URL. If a stored copy of the URL is found, it is applied and broadcast at once. Otherwise a
 * local path is chosen and a download is started whose callback applies and broadcasts the icon.
 * The command reports success either way.
 */
package com.amazon.alta.h2clientservice.workflow.commands;

import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.utils.IconUtilities;
import com.amazon.alta.h2shared.helpers.ImageDownloader;
import com.amazon.alta.h2shared.helpers.UserHelper;
import com.amazon.alta.h2shared.images.ImageMetadata;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Intents;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.utils.AvatarSortOrderUtils;
import com.amazon.alta.h2shared.utils.FileUtils;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * DownloadIconCommand downloads and sets the android icon on the device
 */
public class DownloadIconCommand extends AbstractWorkflowCommand<AmazonUser> {

    private static final String TAG = Utils.getTag(DownloadIconCommand.class);
    private final IconUtilities mIconUtilities = new IconUtilities();
    private final UserHelper mUserHelper = H2Application.getManagerFactory().getUserHelper();

    @Override
    public final boolean validateInputs() {
        boolean valid = true;
        if (mOperand == null) {
            Log.e(TAG, "Invalid user in " + this.getClass().getSimpleName() + ".");
            valid = false;
        } else if (Utils.isNullOrEmpty(AmazonUser.getRelevantId(mOperand))) {
            Log.e(TAG, "User does not have a valid id.");
            valid = false;
        } else if (Utils.isNullOrEmpty(mOperand.getIconRemoteLocation())) {
            Log.e(TAG, "User does not have an icon url.");
            valid = false;
        }
        return valid;
    }

    @Override
    public final H2Response executeCommand() {
        // First, let's see if we already have the icon downloaded.
        String remoteIconLocation = mOperand.getIconRemoteLocation();
        if (remoteIconLocation != null) {
            // A non-null result means this URL is already stored on the device, so the download is
            // skipped entirely.
            String localIconPath = AvatarSortOrderUtils.findIconStorePath(remoteIconLocation);
            if (localIconPath != null) {
                // A user not yet linked to an Android profile has no android id; the icon path is
                // still recorded on the user and the broadcast still goes out.
                if (mOperand.getAndroidId() != null) {
                    mUserHelper.setAndroidUserIcon(mOperand.getAndroidId(), localIconPath);
                }
                mOperand.setIconPath(localIconPath);
                H2Intents.sendIconDownloadedBroadcast(H2Application.getAppContext(), AmazonUser.getRelevantId(mOperand));
                return H2Response.success();
            }
        }
        // If we didn't find an existing icon, we'll choose our preferred local path.
        String localIconPath = mOperand.getIconPath();
        // An icon path already set on the user is reused as the download target; only an empty one
        // is replaced.
        if (Utils.isNullOrEmpty(localIconPath)) {
            // The file name comes from the id's hash, so the same id always maps to the same file.
            // For example, an id "abc" hashes to 96354, giving getIconPath("96354").
            localIconPath = FileUtils.getIconPath(String.valueOf(AmazonUser.getRelevantId(mOperand).hashCode()));
            mOperand.setIconPath(localIconPath);
        }

        // Now that we have our source url and destination path, let's kick off the download.
        ImageMetadata targetImage = new ImageMetadata(mOperand.getIconRemoteLocation(), localIconPath);

        // The callback reads the user through getOperand() when it runs, rather than capturing it
        // now.
        mIconUtilities.downloadIcon(targetImage, new ImageDownloader.IImageDownloadCallback() {
            @Override
            public final void onSuccess(ImageMetadata imageMetadata) {
                if (getOperand().getAndroidId() != null) {
                  mUserHelper.setAndroidUserIcon(getOperand().getAndroidId(), imageMetadata.getLocalPath());
                }
                H2Intents.sendIconDownloadedBroadcast(H2Application.getAppContext(), AmazonUser.getRelevantId(getOperand()));
            }

            @Override
            public final void onFailure(ImageMetadata imageMetadata) {
                // A failed download only logs; the icon path set above stays on the user.
                Log.e(TAG, "Failed to download icon (user=" + getOperand() + ").");
            }
        });

        // Success is returned without waiting on the callback, so it says nothing about whether
        // the download worked.
        return H2Response.success();
    }
}
