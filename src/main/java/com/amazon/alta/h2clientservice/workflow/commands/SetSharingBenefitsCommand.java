/*
 * Asks the household service to set which beneficiaries receive shared benefits, acting for an
 * adult agent user. The constructor stores the agent and the beneficiaries. validateInputs
 * requires a non-null operand and an agent with the ADULT role. executeCommand sends the agent's
 * directed id and the beneficiaries in a blocking request and maps the reply to an H2Response. On
 * failure the base class's handleServiceFailure runs first and the service's error code is
 * returned. The operand is checked for null but not sent.
 */
package com.amazon.alta.h2clientservice.workflow.commands;

import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.hh2service.HH2Service;
import com.amazon.alta.h2clientservice.hh2service.api.SetSharingBenefitsHH2Request;
import com.amazon.alta.h2clientservice.hh2service.api.SetSharingBenefitsHH2Response;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.Beneficiary;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.Collection;

/**
 * Command used to set list of beneficiaries to benefit from a list of shared experiences
 */
public class SetSharingBenefitsCommand extends AbstractWorkflowCommand<AmazonUser> {

    private static final String TAG = Utils.getTag(SetSharingBenefitsCommand.class);

    private final AmazonUser mAgentUser;

    /**
     * Any Collection is accepted and the reference is kept. Changes the caller makes before
     * executeCommand runs are therefore part of the request, and a null or empty collection is
     * passed through unchecked.
     */
    private final Collection<Beneficiary> mBeneficiaries;

    private final HH2Service mHH2Service = H2Application.getManagerFactory().getHH2Service();

    public SetSharingBenefitsCommand(AmazonUser agentUser, Collection<Beneficiary> beneficiaries) {
        mAgentUser = agentUser;
        mBeneficiaries = beneficiaries;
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

        // The null check above guarantees getRole is called on a real user. A role other than
        // ADULT, including null, fails.
        if (mAgentUser.getRole() != HouseholdRole.ADULT) {
            Log.e(TAG, "mAgentUser is not an ADULT.");
            return false;
        }

        return true;
    }

    @Override
    public final H2Response executeCommand() {
        final SetSharingBenefitsHH2Request setSharingBenefitsRequest = new SetSharingBenefitsHH2Request(
                mAgentUser.getDirectedId(), mBeneficiaries);
        final SetSharingBenefitsHH2Response setSharingBenefitsResponse = new SetSharingBenefitsHH2Response();

        // Blocks until the service replies and fills setSharingBenefitsResponse, which decides the
        // branch below.
        mHH2Service.postBlockingRequest(setSharingBenefitsRequest, setSharingBenefitsResponse);

        if (!setSharingBenefitsResponse.succeeded()) {
            // Runs before the failure is logged and returned. The request id from the reply goes
            // into the log line.
            handleServiceFailure(setSharingBenefitsResponse);
            Log.e(TAG, "setSharedBenefit call failed. RequestId: " + setSharingBenefitsResponse.mRequestId);
            return H2Response.failure(TAG, "Failed to set shared benefits.",
                    setSharingBenefitsResponse.mResponseErrorCode);
        } else {
            return H2Response.success();
        }
    }
}
