/*
 * Sends an adult user's agreement acceptance map to the HH2 service as one blocking request and
 * turns the outcome into an H2Response. The workflow base class drives it: validateInputs guards
 * the inputs that executeCommand later dereferences. On failure, executeCommand passes the service
 * response to handleServiceFailure and returns a failure response carrying the service error code.
 */
package com.amazon.alta.h2clientservice.workflow.commands;

import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.hh2service.HH2Service;
import com.amazon.alta.h2clientservice.hh2service.api.SetAgreementStatusHH2Request;
import com.amazon.alta.h2clientservice.hh2service.api.SetAgreementStatusHH2Response;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.Map;

/**
 * Workflow command that sends request to set agreements information.
 */

public class SetAgreementStatusCommand extends AbstractWorkflowCommand<AmazonUser> {
    private static final String TAG = Utils.getTag(SetAgreementStatusCommand.class);
    private final HH2Service mHH2Service;
    private final AmazonUser mAgentUser;
    /**
     * Stored by reference as given, so changes the caller makes to the map before execution show
     * up in the request.
     */
    private final Map<String, Boolean> mHouseholdAgreements;

    /**
     * Setup the command.
     *
     * @param user    {@link com.amazon.alta.h2shared.models.AmazonUser} The adult user who is
     *                                                                   making the change.
     * @param agreementsMap The {@link java.util.Map} of Agreements and their acceptance status.
     */
    public SetAgreementStatusCommand(final AmazonUser user, final Map<String, Boolean> agreementsMap) {
        // Resolved once at construction and reused on every execution of this command.
        mHH2Service = H2Application.getManagerFactory().getHH2Service();

        mAgentUser = user;
        mHouseholdAgreements = agreementsMap;
    }

    @Override
    public final boolean validateInputs() {
        // The checks run in this order so mAgentUser is known to be non-null before getRole is
        // called on it; each failing check logs and returns false.
        if (mOperand == null) {
            Log.e(TAG, "Invalid user in " + getClass().getSimpleName() + ".");
            return false;
        } else if (mAgentUser == null) {
            Log.e(TAG, "mAgentUser is null.");
            return false;
        } else if (mAgentUser.getRole() != HouseholdRole.ADULT) {
            Log.e(TAG, "mAgentUser is not an ADULT.");
            return false;
        }
        return true;
    }

    @Override
    public final H2Response executeCommand() {
        H2Response h2Response;
        // Relies on validateInputs having passed first, since a null mAgentUser would throw here.
        final SetAgreementStatusHH2Request request =
                new SetAgreementStatusHH2Request(mAgentUser.getDirectedId(), mHouseholdAgreements);
        final SetAgreementStatusHH2Response serviceResponse = new SetAgreementStatusHH2Response();
        // serviceResponse is handed to the blocking call and read afterwards, so its success flag,
        // request id and error code all come from this same object.
        mHH2Service.postBlockingRequest(request, serviceResponse);

        if (serviceResponse.succeeded()) {
            h2Response = H2Response.success();
        }  else {
            handleServiceFailure(serviceResponse);
            Log.e(TAG, "setAgreementStatus call failed. RequestId: " +
                    serviceResponse.mRequestId);
            h2Response = H2Response.failure(TAG,
                    "Failed to set agreement status.",
                    serviceResponse.mResponseErrorCode);
        }
        return h2Response;
    }

    @Override
    protected final int getInitialRetryCount() {
        // A fixed count of 3 is supplied to the base workflow command through this override.
        return 3;
    }
}
