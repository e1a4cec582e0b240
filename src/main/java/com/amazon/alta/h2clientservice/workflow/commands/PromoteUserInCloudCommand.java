/*
 * Asks the household service, in one blocking request, to promote a pending user in the cloud,
 * then hands a successful reply to the household controller. Validation requires a user that has
 * both a directed id and a pending id. A failed reply goes to the inherited failure handler and
 * becomes a failure response carrying the service's error code. Only a successful reply touches
 * local household state.
 */
package com.amazon.alta.h2clientservice.workflow.commands;

import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.controllers.HouseholdController;
import com.amazon.alta.h2clientservice.hh2service.HH2Service;
import com.amazon.alta.h2clientservice.hh2service.api.PromotePendingUserHH2Request;
import com.amazon.alta.h2clientservice.hh2service.api.PromotePendingUserHH2Response;
import com.amazon.alta.h2shared.helpers.ConfigHelper;
import com.amazon.alta.h2shared.helpers.UserHelper;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * PromoteUserInCloudCommand promotes a pending user in the cloud.
 */
public final class PromoteUserInCloudCommand extends AbstractWorkflowCommand<AmazonUser> {

    private static final String TAG = Utils.getTag(PromoteUserInCloudCommand.class);
    private final HouseholdController mHouseholdController = H2Application.getControllerFactory().getHouseholdController();
    private final UserHelper mUserHelper = H2Application.getManagerFactory().getUserHelper();
    private final ConfigHelper mConfigHelper = H2Application.getManagerFactory().getConfigHelper();
    private final HH2Service mHH2Service = H2Application.getManagerFactory().getHH2Service();

    /**
     * Supplies 3 as this command's starting retry count to the base command.
     */
    @Override
    protected final int getInitialRetryCount() {
        return 3;
    }

    @Override
    public final boolean validateInputs() {
        boolean valid = true;
        if (mOperand == null) {
            Log.e(TAG, "Invalid user in " + this.getClass().getSimpleName() + ".");
            valid = false;
        } else if (Utils.isNullOrEmpty(mOperand.getDirectedId())) {
            Log.e(TAG, "User has a null or empty directedId.");
            valid = false;
        } else if (Utils.isNullOrEmpty(mOperand.getPendingId())) {
            Log.e(TAG, "User has a null or empty pendingId.");
            valid = false;
        }
        return valid;
    }

    @Override
    public final H2Response executeCommand() {
        H2Response h2Response;

        // The acting account is always the MAP account of Android user 0, whichever user is
        // promoted. The household id comes from config and is not checked here.
        PromotePendingUserHH2Request promotePendingUserHH2Request = new PromotePendingUserHH2Request(
                mUserHelper.getMAPAccount(0), mConfigHelper.getHouseholdId(), mOperand, mUserHelper.getMAPDeviceType());

        PromotePendingUserHH2Response promotePendingUserHH2Response = new PromotePendingUserHH2Response();

        // The call blocks until the response object is filled in, so succeeded() can be read right
        // after.
        mHH2Service.postBlockingRequest(promotePendingUserHH2Request, promotePendingUserHH2Response);

        if (!promotePendingUserHH2Response.succeeded()) {
            handleServiceFailure(promotePendingUserHH2Response);
            Log.e(TAG, "promotePendingUser call failed. RequestId: " + promotePendingUserHH2Response.mRequestId);
            h2Response = H2Response.failure(TAG, "Failed to promote cloud user.", promotePendingUserHH2Response.mResponseErrorCode);
        } else {
            // The whole reply is passed on, so the controller updates household data from what the
            // cloud sent back.
            mHouseholdController.setHouseholdFromCloud(promotePendingUserHH2Response);
            h2Response = H2Response.success();
        }

        return h2Response;
    }

}
