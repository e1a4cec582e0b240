/*
 * Fetches the agent user's shared benefits from the household service and stores them through
 * HouseholdController. The constructor takes only the agent. validateInputs requires a non-null
 * operand and an ADULT agent. executeCommand sends the agent's directed id in a blocking request
 * and, on success, passes the reply to setBeneficiariesFromResponse. On failure the base class
 * handles the service failure, the service error code is returned, and this command does not
 * update the beneficiaries.
 */
package com.amazon.alta.h2clientservice.workflow.commands;

import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.controllers.HouseholdController;
import com.amazon.alta.h2clientservice.hh2service.HH2Service;
import com.amazon.alta.h2clientservice.hh2service.api.SyncSharedBenefitsHH2Request;
import com.amazon.alta.h2clientservice.hh2service.api.SyncSharedBenefitsHH2Response;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * Command used to sync user's shared benefits from the service
 */
public class SyncSharedBenefitsCommand extends AbstractWorkflowCommand<AmazonUser> {

    private static final String TAG = Utils.getTag(SyncSharedBenefitsCommand.class);

    /**
     * The only user sent to the service. The operand is checked for null but not used in the
     * request.
     */
    private final AmazonUser mAgentUser;

    private final HouseholdController mHouseholdController =
            H2Application.getControllerFactory().getHouseholdController();

    private final HH2Service mHH2Service = H2Application.getManagerFactory().getHH2Service();

    public SyncSharedBenefitsCommand(AmazonUser agentUser) {
        mAgentUser = agentUser;
    }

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

        if (mAgentUser == null) {
            Log.e(TAG, "mAgentUser is null.");
            return false;
        }

        // Any role other than ADULT fails, so a child agent never reaches the service call.
        if (mAgentUser.getRole() != HouseholdRole.ADULT) {
            Log.e(TAG, "mAgentUser is not an ADULT.");
            return false;
        }

        return true;
    }

    @Override
    public final H2Response executeCommand() {
        final SyncSharedBenefitsHH2Request syncSharedBenefitsRequest = new SyncSharedBenefitsHH2Request(
                mAgentUser.getDirectedId());
        final SyncSharedBenefitsHH2Response syncSharedBenefitsResponse = new SyncSharedBenefitsHH2Response();

        // Blocks until the service replies and fills syncSharedBenefitsResponse.
        mHH2Service.postBlockingRequest(syncSharedBenefitsRequest, syncSharedBenefitsResponse);

        if (!syncSharedBenefitsResponse.succeeded()) {
            handleServiceFailure(syncSharedBenefitsResponse);
            Log.e(TAG, "syncSharedBenefits call failed. RequestId: " + syncSharedBenefitsResponse.mRequestId);
            return H2Response.failure(TAG, "Failed to sync shared benefits.",
                    syncSharedBenefitsResponse.mResponseErrorCode);
        } else {
            // The reply is applied only on success, before success is returned.
            mHouseholdController.setBeneficiariesFromResponse(syncSharedBenefitsResponse);
            return H2Response.success();
        }
    }
}
