/*
 * Removes a user from the household in the cloud, then refreshes the local household from the
 * service's reply. validateInputs requires a non-null operand and a non-empty household id from
 * ConfigHelper. executeCommand builds a request from the MAP account of Android user 0, that
 * household id and the operand. It posts the request with a blocking call and, on success, passes
 * the reply to HouseholdController.setHouseholdFromCloud. On failure the base class's
 * handleServiceFailure runs and a failure naming the user's directed id is returned.
 */
package com.amazon.alta.h2clientservice.workflow.commands;

import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.controllers.HouseholdController;
import com.amazon.alta.h2clientservice.hh2service.HH2Service;
import com.amazon.alta.h2clientservice.hh2service.api.RemoveUserHH2Request;
import com.amazon.alta.h2clientservice.hh2service.api.RemoveUserHH2Response;
import com.amazon.alta.h2shared.helpers.ConfigHelper;
import com.amazon.alta.h2shared.helpers.UserHelper;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * Command that removes a user from the cloud
 */
public class RemoveUserFromCloudCommand extends AbstractWorkflowCommand<AmazonUser> {

    private static final String TAG = Utils.getTag(RemoveUserFromCloudCommand.class);

    private final HouseholdController mHouseholdController =
            H2Application.getControllerFactory().getHouseholdController();

    private final UserHelper mUserHelper =
            H2Application.getManagerFactory().getUserHelper();

    private final ConfigHelper mConfigHelper =
            H2Application.getManagerFactory().getConfigHelper();

    private final HH2Service mHH2Service = H2Application.getManagerFactory().getHH2Service();

    @Override
    protected final int getInitialRetryCount() {
        return 3;
    }

    @Override
    public final boolean validateInputs() {
        if (mOperand == null) {
            Log.e(TAG, "Invalid user in " + this.getClass().getSimpleName() + ".");
            return false;
        }

        // The household id is read again in executeCommand. This check covers only its value at
        // validation time.
        if (Utils.isNullOrEmpty(mConfigHelper.getHouseholdId())) {
            Log.e(TAG, "mHouseholdId is null or empty.");
            return false;
        }

        return true;
    }

    @Override
    public final H2Response executeCommand() {
        // The account of Android user 0 is sent whichever user is being removed.
        final RemoveUserHH2Request removeUserRequest = new RemoveUserHH2Request(
                mUserHelper.getMAPAccount(0),
                mConfigHelper.getHouseholdId(), // householdId
                mOperand);

        final RemoveUserHH2Response removeUserResponse = new RemoveUserHH2Response();

        // Blocks until the service replies and fills removeUserResponse.
        mHH2Service.postBlockingRequest(removeUserRequest, removeUserResponse);

        H2Response removeUserCommandResponse;

        if (!removeUserResponse.succeeded()) {
            // On this path the local household is not refreshed. Unlike the other service commands
            // here, the failure result carries no service error code.
            handleServiceFailure(removeUserResponse);
            Log.e(TAG, "removeUser call failed. RequestId: " + removeUserResponse.mRequestId);
            removeUserCommandResponse = H2Response.failure(TAG, "Failed to remove user " + mOperand.getDirectedId() + " from device.");
        } else {
            // Refresh the household from the cloud response
            mHouseholdController.setHouseholdFromCloud(removeUserResponse);
            // Success is reported only after the household has been set from the reply.
            removeUserCommandResponse = H2Response.success();
        }

        return removeUserCommandResponse;
    }
}
