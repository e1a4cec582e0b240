/*
 * Asks the household service to remove shared benefits from a list of beneficiaries, acting for an
 * adult agent user. The constructor stores the agent and the list. validateInputs requires a
 * non-null operand and an agent whose role is ADULT. executeCommand builds a request from the
 * agent's directed id and the list, posts it with a blocking call, and maps the reply to an
 * H2Response. The operand is only checked for null and is not used in the request.
 */
package com.amazon.alta.h2clientservice.workflow.commands;

import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.hh2service.HH2Service;
import com.amazon.alta.h2clientservice.hh2service.api.RemoveSharedBenefitsHH2Request;
import com.amazon.alta.h2clientservice.hh2service.api.RemoveSharedBenefitsHH2Response;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.Beneficiary;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.List;

public class RemoveSharedBenefitsCommand extends AbstractWorkflowCommand<AmazonUser> {

    private static final String TAG = Utils.getTag(RemoveSharedBenefitsCommand.class);

    private final AmazonUser mAgentUser;

    /**
     * Passed into the request as given, with no null or empty check here, so an empty list goes to
     * the service unchanged.
     */
    private final List<Beneficiary> mBeneficiaries;

    private final HH2Service mHH2Service = H2Application.getManagerFactory().getHH2Service();

    public RemoveSharedBenefitsCommand(AmazonUser agentUser, List<Beneficiary> beneficiaries) {
        mAgentUser = agentUser;
        mBeneficiaries = beneficiaries;
    }

    /**
     * Gives the base class a starting retry count of 3 for this command.
     */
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

        if (mAgentUser == null) {
            Log.e(TAG, "mAgentUser is null.");
            return false;
        }

        // Runs after the null test, so getRole is never called on null. Any role other than ADULT
        // fails validation.
        if (mAgentUser.getRole() != HouseholdRole.ADULT) {
            Log.e(TAG, "mAgentUser is not an ADULT.");
            return false;
        }

        return true;
    }

    @Override
    public final H2Response executeCommand() {
        RemoveSharedBenefitsHH2Request removeSharedBenefitsRequest = new RemoveSharedBenefitsHH2Request(
                mAgentUser.getDirectedId(), mBeneficiaries);
        RemoveSharedBenefitsHH2Response removeSharedBenefitsResponse = new RemoveSharedBenefitsHH2Response();

        // Blocks until the service answers and fills the response object passed in, which is read
        // on the next line.
        mHH2Service.postBlockingRequest(removeSharedBenefitsRequest, removeSharedBenefitsResponse);

        if (!removeSharedBenefitsResponse.succeeded()) {
            // The base class's failure handling runs before the failure is built. The service's
            // error code is carried into the returned H2Response.
            handleServiceFailure(removeSharedBenefitsResponse);
            Log.e(TAG, "removeSharedBenefits call failed. RequestId: " + removeSharedBenefitsResponse.mRequestId);
            return H2Response.failure(TAG, "Failed to remove shared benefits.",
                    removeSharedBenefitsResponse.mResponseErrorCode);
        } else {
            return H2Response.success();
        }
    }
}
