package com.amazon.alta.h2clientservice.workflow.commands;

import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.controllers.HouseholdController;
import com.amazon.alta.h2clientservice.hh2service.HH2Service;
import com.amazon.alta.h2clientservice.hh2service.api.PeekHouseholdHH2Request;
import com.amazon.alta.h2clientservice.hh2service.api.PeekHouseholdHH2Response;
import com.amazon.alta.h2shared.helpers.ConfigHelper;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * PeekHouseholdCommand executes the peekHousehold command on the mAgentUser for a single pending user
 */
public class PeekHouseholdCommand extends AbstractWorkflowCommand<AmazonUser> {

    private static final String TAG = Utils.getTag(PeekHouseholdCommand.class);
    private final HouseholdController mHouseholdController = H2Application.getControllerFactory().getHouseholdController();
    private final ConfigHelper mConfigHelper = H2Application.getManagerFactory().getConfigHelper();
    private final HH2Service mHH2Service = H2Application.getManagerFactory().getHH2Service();

    private final AmazonUser mAgentUser;
    private final String mToken;

    /**
     * Constructs a PeekHouseholdCommand that targets a single pending user.
     * If there is no household yet, mAgentUser is sent along with the mOperand pending user.
     *
     * @param agentUser User that will take action on the backend.
     * @param token A peek token for the pending user.
     */
    public PeekHouseholdCommand(AmazonUser agentUser, String token) {
        mAgentUser = agentUser;
        mToken = token;
    }

    @Override
    protected final int getInitialRetryCount() {
        // This backend call starts with a retry count of 3.
        return 3;
    }

    @Override
    public final boolean validateInputs() {
        boolean valid = true;
        if (mOperand == null) {
            Log.e(TAG, "Invalid user in " + this.getClass().getSimpleName() + ".");
            valid = false;
        } else if (mAgentUser == null) {
            Log.e(TAG, "mAgentUser is null.");
            valid = false;
        } else if (mAgentUser.getRole() != HouseholdRole.ADULT) {
            Log.e(TAG, "mAgentUser is not an ADULT.");
            valid = false;
        }
        return valid;
    }

    @Override
    public final H2Response executeCommand() {
        H2Response h2Response;

        List<AmazonUser> usersToPeek = new ArrayList<>();
        // A null or empty household id means there is no household yet. The request then carries
        // two users, the agent first and then the pending user. Otherwise it carries only the
        // pending user. The household id passed below may itself be null or empty.
        if (Utils.isNullOrEmpty(mConfigHelper.getHouseholdId())) {
            // Add the agent adult if there is no household yet.
            usersToPeek.add(mAgentUser);
        }
        // Add the pending user we want to peek.
        usersToPeek.add(mOperand);

        PeekHouseholdHH2Request peekHouseholdHH2Request = new PeekHouseholdHH2Request(mAgentUser.getDirectedId(),
                mConfigHelper.getHouseholdId(), usersToPeek, mToken);

        PeekHouseholdHH2Response peekHouseholdHH2Response = new PeekHouseholdHH2Response();

        // The blocking call fills peekHouseholdHH2Response in place, so its fields are only read
        // after this returns.
        mHH2Service.postBlockingRequest(peekHouseholdHH2Request, peekHouseholdHH2Response);

        // On failure the service error code is passed into the H2Response and the peek result
        // model is left as it was. The model is set only on success.
        if (!peekHouseholdHH2Response.succeeded()) {
            handleServiceFailure(peekHouseholdHH2Response);
            Log.e(TAG, "peekHousehold call failed. RequestId: " + peekHouseholdHH2Response.mRequestId);
            h2Response = H2Response.failure(TAG, "Failed to peek household.", peekHouseholdHH2Response.mResponseErrorCode);
        } else {
            mHouseholdController.setPeekHouseholdResultModelFromPeekResponse(peekHouseholdHH2Response);
            h2Response = H2Response.success();
        }

        return h2Response;
    }
}
