/*
 * Returns the device to a single-owner state. It switches to Android user 0 and removes every
 * Android user with an id of 10 or above. It then resets user 0's name, icon, role and stored
 * settings, clears the household id, and empties the child avatar, adult avatar and icon folders.
 * validateInputs always passes and the operand is never read. The steps run in order without
 * checking their results, and success is returned once they finish without throwing.
 */
package com.amazon.alta.h2clientservice.workflow.commands;

import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2shared.helpers.ConfigHelper;
import com.amazon.alta.h2shared.helpers.UserHelper;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.utils.FileUtilities;
import com.amazon.alta.h2shared.utils.FileUtils;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * Command to reset the device.
 */
public class ResetDeviceCommand extends AbstractWorkflowCommand<AmazonUser> {

    private static final String TAG = Utils.getTag(ResetDeviceCommand.class);

    private final UserHelper mUserHelper =
            H2Application.getManagerFactory().getUserHelper();

    private final ConfigHelper mConfigHelper =
            H2Application.getManagerFactory().getConfigHelper();

    private final FileUtilities mFileUtilities = new FileUtilities();

    @Override
    public final boolean validateInputs() {
        return true;
    }

    @Override
    public final H2Response executeCommand() {
        // Switch back to the primary Android User
        if (mUserHelper.getAndroidUser() != 0) {
            mUserHelper.switchUser(0);
        }

        // Delete all non-system Android users
        for (Integer userId : mUserHelper.getAndroidUsers()) {
            // Ids below 10 are kept, the same protected range RemoveAndroidUserCommand refuses.
            // For example, users [0, 10, 11] leave only 0.
            if (userId >= 10) {
                Log.i(TAG, "Removing android user (androidId=" + userId + ").");
                mUserHelper.removeAndroidUser(userId);
            }
        }

        // Reset the primary android account's name and icon
        mUserHelper.setAndroidUserName(0, "Owner");
        // The icon is reset to the path from FileUtils.getDefaultIconPath, alongside the fixed
        // name "Owner" above.
        mUserHelper.setAndroidUserIcon(0, FileUtils.getDefaultIconPath());

        // Restore the role to ADULT
        mConfigHelper.setHouseholdRole(0, HouseholdRole.ADULT);

        // Flush other fields
        mConfigHelper.setLastKnownUserId(0);
        // User 0's stored user state is cleared to null and its KFT flag is set to false.
        mConfigHelper.setUserState(0, null);
        mConfigHelper.setKFTStateForUser(0, false);

        // With no household id, RemoveUserFromCloudCommand's validation fails until a new id is
        // stored.
        mConfigHelper.setHouseholdId(null);

        // Clear the avatar and icon folders
        mFileUtilities.deleteFolderContents(mFileUtilities.getAppDirectory("com.amazon.alta.h2clientservice",
                FileUtilities.AppDirectory.AVATAR_CHILD).getAbsolutePath());

        // Each call deletes the contents of one app directory, resolved for the literal package
        // name. The three folders are handled one after another.
        mFileUtilities.deleteFolderContents(mFileUtilities.getAppDirectory("com.amazon.alta.h2clientservice",
                FileUtilities.AppDirectory.AVATAR_ADULT).getAbsolutePath());

        mFileUtilities.deleteFolderContents(mFileUtilities.getAppDirectory("com.amazon.alta.h2clientservice",
                FileUtilities.AppDirectory.ICON).getAbsolutePath());

        return H2Response.success();
    }
}
