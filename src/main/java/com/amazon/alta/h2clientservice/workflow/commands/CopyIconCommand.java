/*
 * Makes sure a user's icon lives in the app's icon directory, so later steps point at a local
 * copy. validateInputs requires a file to exist at the operand's icon path. executeCommand either
 * accepts a file already under the icon directory, or copies a width-limited version named from
 * the user's id. It then stores the new path on the operand and, when the user has an Android
 * profile, sets that profile's icon as well.
 */
package com.amazon.alta.h2clientservice.workflow.commands;

import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.R;
import com.amazon.alta.h2shared.helpers.UserHelper;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.utils.FileUtilities;
import com.amazon.alta.h2shared.utils.Utils;

import java.io.File;

/**
 * Copy the indicated icon over to the local application storage directory.
 *
 * If the icon is already in the H2 app directory, this is a no op.
 */
public class CopyIconCommand extends AbstractWorkflowCommand<AmazonUser> {
    private static final String TAG = Utils.getTag(CopyIconCommand.class);
    private final UserHelper mUserHelper;
    private final FileUtilities mFileUtilities;

    public CopyIconCommand() {
        super();
        this.mUserHelper = H2Application.getManagerFactory().getUserHelper();
        this.mFileUtilities = new FileUtilities();
    }

    @Override
    public final boolean validateInputs() {
        if (mOperand == null) {
            Log.e(TAG, "Invalid user in " + this.getClass().getSimpleName() + ".");
        } else if (Utils.isNullOrEmpty(mOperand.getIconPath())) {
            Log.e(TAG, "User does not have an icon path.");
        } else if (!new File(mOperand.getIconPath()).exists()) {
            Log.e(TAG, "Image does not exist.");
        } else {
            return true;
        }

        return false;
    }

    @Override
    public final H2Response executeCommand() {
        File iconDirectory = FileUtilities.getAppDirectory("com.amazon.alta.h2clientservice",
                FileUtilities.AppDirectory.ICON);
        File iconFile = new File(mOperand.getIconPath());

        H2Response response;
        // If file is already in our app directory, then it came from a known source.
        if (mFileUtilities.isSubDirectory(iconDirectory, iconFile)) {
            response = H2Response.success();
        } else {
            // getDimension gives the resource in pixels as a float, and the cast truncates it to
            // the width limit used for the copy.
            int maxWidth = (int) H2Application.getAppContext().getResources().getDimension(
                    R.dimen.avatar_max_width);

            String iconFileName;
            // With no relevant id, a random name is used. Otherwise the name is the id's
            // String.hashCode, so the same id gives the same file name on every run.
            if (Utils.isNullOrEmpty(AmazonUser.getRelevantId(mOperand))) {
                iconFileName = Utils.getRandomString();
            } else {
                iconFileName = String.valueOf(AmazonUser.getRelevantId(mOperand).hashCode());
            }

            String newIconPath = mFileUtilities.copyNormalizedIcon(iconFileName, mOperand.getIconPath(), maxWidth);
            // A null or empty path from copyNormalizedIcon means the copy failed, and the operand
            // keeps its old icon path.
            if (Utils.isNullOrEmpty(newIconPath)) {
                response = H2Response.failure(TAG, "Could not copy external user icon.");
            } else {
                mOperand.setIconPath(newIconPath);
                // A user without an Android profile gets the new path only on the operand.
                if (mOperand.getAndroidId() != null) {
                    mUserHelper.setAndroidUserIcon(mOperand.getAndroidId(), mOperand.getIconPath());
                }
                response = H2Response.success();
            }
        }
        return response;
    }
}
