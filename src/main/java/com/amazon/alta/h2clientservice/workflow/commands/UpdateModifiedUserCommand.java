/*
 * Applies the local effects of a user whose data has changed. It finds the user's previous copy in
 * the base household model and updates the Android profile name when needed. It re-downloads the
 * icon when the remote location has changed or the local file is missing. The download runs as a
 * nested UserWorkflowChain holding one DownloadIconCommand, and that chain's result becomes this
 * command's result. If no previous copy is found by directed id or pending id, the command fails
 * and changes nothing.
 */
package com.amazon.alta.h2clientservice.workflow.commands;

import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.models.HouseholdModel;
import com.amazon.alta.h2clientservice.utils.IconUtilities;
import com.amazon.alta.h2clientservice.workflow.UserWorkflowChain;
import com.amazon.alta.h2shared.helpers.UserHelper;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.alta.h2shared.utils.Utils;

public final class UpdateModifiedUserCommand extends AbstractWorkflowCommand<AmazonUser>  {

    private static final String TAG = Utils.getTag(UpdateModifiedUserCommand.class);

    /**
     * The three collaborators are set once in the constructor rather than at field declaration.
     */
    private final IconUtilities mIconUtilities;
    private final HouseholdModel mBaseHouseholdModel;
    private final UserHelper mUserHelper;

    public UpdateModifiedUserCommand() {
        mIconUtilities = new IconUtilities();
        mBaseHouseholdModel = H2Application.getModelFactory().getBaseHouseholdModel();
        mUserHelper = H2Application.getManagerFactory().getUserHelper();
    }

    @Override
    public final boolean validateInputs() {
        boolean inputsValid = true;

        if (mOperand == null) {
            inputsValid = false;
            Log.e(TAG, "Invalid user in " + this.getClass().getSimpleName() + ".");
        }

        return inputsValid;
    }

    @Override
    public final H2Response executeCommand() {
        H2Response commandResponse;

        final AmazonUser existingUser = getExistingUser();

        // This failure carries no error code, only the message.
        if (existingUser == null) {
            commandResponse = H2Response.failure(TAG, "Could not find the existing user to update in the model.");
        } else {

            // Did the android user name change?
            // If this is already the primary android user, verify it's the correct name
            if (mOperand.getState() != UserState.CLOUD &&
                    mOperand.getAndroidId() != null &&
                    !Utils.stringsEqual(existingUser.getName(), mOperand.getName()) ||
                    (mOperand.getAndroidId() != null && mOperand.getAndroidId() == 0)) {
                // Because && binds tighter than ||, the name is set when the user is not CLOUD,
                // has an id and has a changed name, or whenever the id is 0. So a CLOUD user with
                // id 0 and the same name is still renamed, while a non-CLOUD user with id 12 and
                // the same name is skipped.
                mUserHelper.setAndroidUserName(mOperand.getAndroidId(), mOperand.getName());
            }

            // A null or empty remote location skips the download entirely and leads to success.
            if (!Utils.isNullOrEmpty(mOperand.getIconRemoteLocation())) {
                // If the existing user icon doesn't match, or is missing, re-download it.
                if (!Utils.stringsEqual(existingUser.getIconRemoteLocation(), mOperand.getIconRemoteLocation()) ||
                        mIconUtilities.userIconMissing(mOperand)) {
                    // Create the workflow to download the icon off the cloud.
                    final UserWorkflowChain downloadWorkflow = new UserWorkflowChain(mOperand);
                    downloadWorkflow.addCommand(new DownloadIconCommand());

                    // The nested chain is run on the current operand, and its response is read
                    // right away.
                    final H2Response response = downloadWorkflow.executeWorkflow();

                    // A failed download keeps the chain's error code but replaces the message.
                    commandResponse = response.succeeded() ? H2Response.success() : H2Response.failure("Failed to updateModifiedUser", response.getErrorCode());
                    // Returning here skips the success assignment below.
                    return commandResponse;
                }
            }

            commandResponse = H2Response.success();
        }

        return commandResponse;
    }

    /**
     * Looks up by directed id first, then by pending id, and returns null if neither matches.
     */
    private AmazonUser getExistingUser() {

        // Search the model for the given user, first based on the directed id, then the pending id.
        AmazonUser existingUser = mBaseHouseholdModel.getItem(mOperand.getDirectedId());
        if (existingUser == null) {
            existingUser = mBaseHouseholdModel.getItem(mOperand.getPendingId());
        }

        return existingUser;
    }
}
