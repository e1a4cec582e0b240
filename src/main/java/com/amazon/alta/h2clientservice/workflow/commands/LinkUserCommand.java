package com.amazon.alta.h2clientservice.workflow.commands;

import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2shared.helpers.MAPHelper;
import com.amazon.alta.h2shared.helpers.UserHelper;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * LinkUserCommand links users locally to the household by linking a MAPAccount (directedId) with
 * an Android account (androidId).
 */
public class LinkUserCommand extends AbstractWorkflowCommand<AmazonUser> {

    private static final String TAG = Utils.getTag(LinkUserCommand.class);
    private final UserHelper mUserHelper = H2Application.getManagerFactory().getUserHelper();

    @Override
    public final boolean validateInputs() {
        boolean valid = true;
        if (mOperand == null) {
            Log.e(TAG, "Invalid user in " + this.getClass().getSimpleName() + ".");
            valid = false;
        }
        return valid;
    }

    @Override
    public final H2Response executeCommand() {
        // Pending adults are never linked. They get a failure response, not a success.
        if (mOperand.getRole() != HouseholdRole.PENDING_ADULT) {
            String accountDirectedId = mOperand.getDirectedId();
            Integer androidId = null;
            // Attempt to populate missing account ids by searching current android accounts and
            // comparing the account DID to the one of this user.
            for (Integer currentAndroidUser : mUserHelper.getAndroidUsers()) {
                String userMapAccount = mUserHelper.getMAPAccount(currentAndroidUser);
                if (Utils.isNotEmpty(userMapAccount) && userMapAccount.equals(accountDirectedId)) {
                    androidId = currentAndroidUser;
                    break;
                }
            }
            if (androidId == null) {
                return H2Response.failure("Failed to get androidID MAP. User cannot be linked.");
            }
            Log.i(TAG, "Missing androidId for " + mOperand.getDirectedId() +
                    ". Setting to " + androidId + ".");
            // Now that we have the missing account information, we'll update the user
            // to reflect that it has an active android id.
            mOperand.setAndroidId(androidId);
            // State becomes REGISTERED only after a matching Android user is found. The MAP role
            // written next maps every adult role to ADULT and every other role to CHILD.
            mOperand.setState(UserState.REGISTERED);
            // Correct the role that we store on the map account
            mUserHelper.setMAPAttribute(mOperand.getDirectedId(), MAPHelper.MAPAttribute.ROLE, mOperand.getRole().isAdult() ? HouseholdRole.ADULT.toString(): HouseholdRole.CHILD.toString());
            // The Android user name is copied from this user's name.
            mUserHelper.setAndroidUserName(androidId, mOperand.getName());
        } else {
            return H2Response.failure("Skipping LinkUserCommand since user is a PENDING_ADULT (pendingId=" +
                mOperand.getPendingId() + ").");
        }
        return H2Response.success();
    }

}
