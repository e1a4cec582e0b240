/*
 * Registers a non-adult user whose directed id is already known as a delegated MAP account. If the
 * account is already registered on the device, only its role attribute is written. Otherwise the
 * user helper registers it. Both paths end by marking the user registered and adding the directed
 * id to the base MAP model, and any failure returns early without those updates.
 */
package com.amazon.alta.h2clientservice.workflow.commands;

import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.models.MAPModel;
import com.amazon.alta.h2shared.helpers.MAPHelper;
import com.amazon.alta.h2shared.helpers.UserHelper;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.concurrent.TimeoutException;

/**
 * RegisterDelegatedAccountCommand registers a single pending user to a delegated MAPAccount.
 * This should only be used for pending users that are CHILD roles.
 */
public class RegisterDelegatedAccountCommand extends AbstractWorkflowCommand<AmazonUser> {

    private static final String TAG = Utils.getTag(RegisterDelegatedAccountCommand.class);
    private final UserHelper mUserHelper = H2Application.getManagerFactory().getUserHelper();
    private final MAPModel mBaseMAPModel = H2Application.getModelFactory().getBaseMAPModel();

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
        } else if (mOperand.getRole().isAdult()) {
            Log.e(TAG, "Can only register CHILD roles.");
            valid = false;
        } else if (Utils.isNullOrEmpty(mOperand.getDirectedId())) {
            Log.e(TAG, "User has a null or empty directedId.");
            valid = false;
        }
        return valid;
    }

    @Override
    public final H2Response executeCommand() {
        // Checking for an existing registration first stops the same account from being registered
        // twice.
        if (mUserHelper.isMAPAccountRegistered(mOperand.getDirectedId())) {
            // The account is already on the device; only its role attribute needs to be set.
            Log.w(TAG, "Adding an already registered account to the device.");
            // Validation has already rejected adults, so this always yields the CHILD string for a
            // user that reaches here.
            String role = mOperand.getRole().isAdult() ? HouseholdRole.ADULT.toString(): HouseholdRole.CHILD.toString();
            // A false return from setMAPAttribute is treated as failure, and the user's state is
            // left unchanged.
            if (!mUserHelper.setMAPAttribute(mOperand.getDirectedId(), MAPHelper.MAPAttribute.ROLE, role)) {
                return H2Response.failure(TAG, "Failed to set MAP attribute for an already registered account.");
            }
        } else {
            try {
                // Only the emptiness of the returned id is checked; the id recorded later is the
                // directed id the user already had.
                if (Utils.isNullOrEmpty(mUserHelper.registerMAPDelegatedAccount(mOperand))) {
                    return H2Response.failure(TAG, "Failed to register user (directedId=" + mOperand.getDirectedId() + ") in MAP.");
                }
            } catch (TimeoutException e) {
                Log.e(TAG, "TimeoutException reached while in registerDelegatedAccount");
                // Zeroes the inherited retry counter and returns failure at once.
                mRetryCount = 0;
                return H2Response.failure(TAG, "Timed out registering user (directedId=" + mOperand.getDirectedId() + ") in MAP.");
            } catch (Exception e) {
                // Any other exception becomes a failure response without touching the retry
                // counter.
                return H2Response.failure(TAG, "Exception trying to register user (directedId=" + mOperand.getDirectedId() + ") in MAP.");
            }
        }
        // Both the already-registered path and the new-registration path reach these updates.
        mOperand.setState(UserState.REGISTERED);
        mBaseMAPModel.add(mOperand.getDirectedId());
        return H2Response.success();
    }

}
