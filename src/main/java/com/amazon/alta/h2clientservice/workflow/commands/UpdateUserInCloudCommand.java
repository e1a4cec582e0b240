/*
 * Sends a user's updated details to the household service and refreshes the local household from
 * the reply. validateInputs requires a non-null operand whose id from AmazonUser.getRelevantId is
 * non-empty. executeCommand builds a request from the MAP account of Android user 0, the stored
 * household id and the operand. It posts the request with a blocking call and, on success, passes
 * the reply to HouseholdController.setHouseholdFromCloud. On failure handleServiceFailure runs and
 * the service error code is returned.
 */
package com.amazon.alta.h2clientservice.workflow.commands;

import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.controllers.HouseholdController;
import com.amazon.alta.h2clientservice.hh2service.HH2Service;
import com.amazon.alta.h2clientservice.hh2service.api.UpdateUserHH2Request;
import com.amazon.alta.h2clientservice.hh2service.api.UpdateUserHH2Response;
import com.amazon.alta.h2shared.helpers.ConfigHelper;
import com.amazon.alta.h2shared.helpers.UserHelper;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * Command that updates a user in the cloud
 */
public class UpdateUserInCloudCommand extends AbstractWorkflowCommand<AmazonUser> {

    private static final String TAG = Utils.getTag(UpdateUserInCloudCommand.class);

    private final HouseholdController mHouseholdController =
            H2Application.getControllerFactory().getHouseholdController();

    private final UserHelper mUserHelper =
            H2Application.getManagerFactory().getUserHelper();

    private final ConfigHelper mConfigHelper =
            H2Application.getManagerFactory().getConfigHelper();

    private final HH2Service mHH2Service = H2Application.getManagerFactory().getHH2Service();

    @Override
    protected final int getInitialRetryCount() {
        // Gives the base class a starting retry count of 3.
        return 3;
    }

    @Override
    public final boolean validateInputs() {
        if (mOperand == null) {
            Log.e(TAG, "Invalid user in " + this.getClass().getSimpleName() + ".");
            return false;
        }

        // Only the user's id is checked here. Unlike RemoveUserFromCloudCommand, the household id
        // is not validated.
        if (Utils.isNullOrEmpty(AmazonUser.getRelevantId(mOperand))) {
            Log.e(TAG, "User has a null or empty id.");
            return false;
        }

        return true;
    }

    @Override
    public final H2Response executeCommand() {
        // The household id is read straight from ConfigHelper and sent as is, since validation
        // does not check it.
        final UpdateUserHH2Request updateUserRequest = new UpdateUserHH2Request(
                mUserHelper.getMAPAccount(0),
                mConfigHelper.getHouseholdId(), // householdId
                mOperand
        );

        final UpdateUserHH2Response updateUserResponse = new UpdateUserHH2Response();

        // Blocks until the service replies and fills updateUserResponse.
        mHH2Service.postBlockingRequest(updateUserRequest, updateUserResponse);

        H2Response updateUserCommandResponse;

        if (!updateUserResponse.succeeded()) {
            // The local household is left as it was on this path, and the request id is logged for
            // tracing.
            handleServiceFailure(updateUserResponse);
            Log.e(TAG, "updateUser call failed. RequestId: " + updateUserResponse.mRequestId);
            updateUserCommandResponse = H2Response.failure(TAG, "Failed to update cloud user.",
                    updateUserResponse.mResponseErrorCode);
        } else {
            // Refresh the household from the cloud response
            mHouseholdController.setHouseholdFromCloud(updateUserResponse);
            // Success is reported only after the household has been set from the reply.
            updateUserCommandResponse = H2Response.success();
        }

        return updateUserCommandResponse;
    }
}
