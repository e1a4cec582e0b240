/*
 * Asks the HH2 service, in one blocking request keyed by an adult user's directed id, to sync
 * household agreements from the cloud, and maps the outcome to an H2Response. validateInputs must
 * pass before executeCommand runs, because executeCommand dereferences the agent user. On failure,
 * executeCommand passes the service response to handleServiceFailure and returns the service error
 * code in a failure response.
 */
package com.amazon.alta.h2clientservice.workflow.commands;

import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.hh2service.HH2Service;
import com.amazon.alta.h2clientservice.hh2service.api.SyncHouseholdAgreementsHH2Request;
import com.amazon.alta.h2clientservice.hh2service.api.SyncHouseholdAgreementsHH2Response;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * Workflow command that sends request to sync household agreements from cloud.
 */
public class SyncHouseholdAgreementsCommand extends AbstractWorkflowCommand<AmazonUser> {
    private static final String TAG = Utils.getTag(SyncHouseholdAgreementsCommand.class);
    private final HH2Service mHH2Service;
    private final AmazonUser mAgentUser;

    /**
     * Setup the command.
     *
     * @param user    {@link com.amazon.alta.h2shared.models.AmazonUser} The adult user on
     *                                                                   whose behalf the
     *                                                                   agreements are synced.
     */
    public SyncHouseholdAgreementsCommand(final AmazonUser user) {
        // Resolved once at construction and reused on every execution of this command.
        mHH2Service = H2Application.getManagerFactory().getHH2Service();
        mAgentUser = user;
    }

    @Override
    public final boolean validateInputs() {
        // Checked in this order so mAgentUser is non-null before getRole is called; any failed
        // check logs and returns false.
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
        // Only the directed id is sent; unlike the set-agreement request, no agreement map travels
        // with it.
        final SyncHouseholdAgreementsHH2Request request =
                new SyncHouseholdAgreementsHH2Request(mAgentUser.getDirectedId());

        final SyncHouseholdAgreementsHH2Response serviceResponse =
                new SyncHouseholdAgreementsHH2Response();
        // The call blocks until done, and its outcome is read from the same serviceResponse object
        // passed in.
        mHH2Service.postBlockingRequest(request, serviceResponse);

        if (serviceResponse.succeeded()) {
            h2Response = H2Response.success();
        }  else {
            handleServiceFailure(serviceResponse);
            Log.e(TAG, "syncHouseholdAgreements call failed. RequestId: " +
                    serviceResponse.mRequestId);
            h2Response = H2Response.failure(TAG,
                    "Failed to sync household agreements from cloud.",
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
