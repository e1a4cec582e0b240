package com.amazon.alta.h2clientservice.workflow.commands;

import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.controllers.HouseholdController;
import com.amazon.alta.h2clientservice.hh2service.HH2Service;
import com.amazon.alta.h2clientservice.hh2service.api.AddUserHH2Request;
import com.amazon.alta.h2clientservice.hh2service.api.AddUserHH2Response;
import com.amazon.alta.h2shared.helpers.ConfigHelper;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Command for adding a user to a cloud household.
 */
public class AddUserToCloudCommand extends AbstractWorkflowCommand<AmazonUser> {

    private static final String TAG = Utils.getTag(AddUserToCloudCommand.class);

    private final HouseholdController mHouseholdController;
    private final ConfigHelper mConfigHelper;
    private final HH2Service mHH2Service;

    private final String mToken;
    private final AmazonUser mAgentUser;

    public AddUserToCloudCommand(final AmazonUser agentUser, final String token) {
        super();
        this.mHouseholdController = H2Application.getControllerFactory().getHouseholdController();
        this.mConfigHelper = H2Application.getManagerFactory().getConfigHelper();
        this.mHH2Service = H2Application.getManagerFactory().getHH2Service();

        this.mAgentUser = agentUser;
        this.mToken = token;
    }

    @Override
    protected final int getInitialRetryCount() {
        // Three attempts, though handleServiceFailure drops the count to 0 on any non-5xx
        // response.
        return 3;
    }

    @Override
    public final boolean validateInputs() {
        if (mOperand == null) {
            Log.e(TAG, "Invalid user in " + this.getClass().getSimpleName() + ".");
        } else if (mAgentUser == null) {
            Log.e(TAG, "mAgentUser is null.");
        } else if (mAgentUser.getRole() != HouseholdRole.ADULT) {
            Log.e(TAG, "mAgentUser is not an ADULT.");
        } else {
            return true;
        }

        return false;
    }

    @Override
    public final H2Response executeCommand() {
        List<AmazonUser> usersToAdd = new ArrayList<>();

        // If the owner is not already in a cloud household, add them to the call.
        if (Utils.isNullOrEmpty(mConfigHelper.getHouseholdId())) {
            // The agent goes first in the list, and the same request then carries the null or
            // empty household id.
            usersToAdd.add(mAgentUser);
        }

        // Add the user passed into the command.
        usersToAdd.add(mOperand);

        // Make the HTTP request to add the user(s) to a cloud household.
        AddUserHH2Request addUserHH2Request = new AddUserHH2Request(
                mAgentUser.getDirectedId(),
                mConfigHelper.getHouseholdId(),
                usersToAdd,
                mToken);
        AddUserHH2Response addUserHH2Response = new AddUserHH2Response();
        mHH2Service.postBlockingRequest(addUserHH2Request, addUserHH2Response);

        if (!addUserHH2Response.succeeded()) {
            handleServiceFailure(addUserHH2Response);
            Log.e(TAG, "addUser call failed. RequestId: " + addUserHH2Response.mRequestId);
            // Returns the service error code. mOperand and the local household are left unchanged.
            return H2Response.failure(TAG, "Failed to add user to cloud.", addUserHH2Response.mResponseErrorCode);
        }

        // If successful, replace the local household with the server's known household.
        mHouseholdController.setHouseholdFromCloud(addUserHH2Response);

        // If the user being added to Alta is NOT an adult, add their child directed id to the box.
        if (mOperand.getRole() != HouseholdRole.ADULT) {
            // Set the child directed id on the user for later storage / lookup.
            List<String> directedIdList = addUserHH2Response.getDirectedIdList();

            // The current user is an adult, so exclude them from the list.
            directedIdList.remove(mAgentUser.getDirectedId());
            // List.remove drops only the first entry equal to the agent's id. The local household
            // has already been replaced by this point, so the failures below leave it updated even
            // though the command fails.
            if (Utils.isNullOrEmpty(directedIdList)) {
                return H2Response.failure(
                        TAG,
                        "Failed to add user to cloud. Could not retrieve child directedId.",
                        addUserHH2Response.mResponseErrorCode
                );
            }

            // There should only be one user being added.
            if (directedIdList.size() > 1) {
                // Unlike the failure above, this one carries no service error code.
                return H2Response.failure(
                        TAG,
                        "Server returned too many directedIds (size=" + directedIdList.size()
                                + "), failing because we don't know which one to use."
                );
            }

            // PENDING_ADULT ids go to pendingId and other non-adult roles get directedId. ADULT
            // operands skip this block and receive neither.
            if (mOperand.getRole() == HouseholdRole.PENDING_ADULT) {
                mOperand.setPendingId(directedIdList.get(0));
            } else {
                mOperand.setDirectedId(directedIdList.get(0));
            }
        }

        return H2Response.success();
    }
}
