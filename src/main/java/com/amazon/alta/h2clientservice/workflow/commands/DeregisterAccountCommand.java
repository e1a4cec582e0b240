/*
 * Removes a user's MAP account registration and resets the user to need authentication, allowing
 * three attempts through getInitialRetryCount. executeCommand deregisters only when the directed
 * id is registered, so an unregistered user still succeeds. It then marks the operand NEEDS_AUTH
 * and removes its directed id from the base MAP model.
 */
package com.amazon.alta.h2clientservice.workflow.commands;

import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.models.MAPModel;
import com.amazon.alta.h2shared.helpers.UserHelper;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * Deregisters the account with MAP.
 */
public class DeregisterAccountCommand extends AbstractWorkflowCommand<AmazonUser> {

    private static final String TAG = Utils.getTag(DeregisterAccountCommand.class);

    private final UserHelper mUserHelper;
    private final MAPModel mBaseMAPModel;

    public DeregisterAccountCommand() {
        super();
        this.mUserHelper = H2Application.getManagerFactory().getUserHelper();
        this.mBaseMAPModel = H2Application.getModelFactory().getBaseMAPModel();
    }

    @Override
    protected final int getInitialRetryCount() {
        return 3;
    }

    @Override
    public final boolean validateInputs() {
        if (mOperand == null) {
            Log.e(TAG, "Invalid user in " + this.getClass().getSimpleName() + ".");
        } else if (Utils.isNullOrEmpty(mOperand.getDirectedId())
                && (mOperand.getRole() == HouseholdRole.ADULT
                || mOperand.getRole() == HouseholdRole.CHILD)) {
            Log.e(TAG, mOperand.getRole() + " user has a null or empty directedId.");
        } else {
            return true;
        }

        return false;
    }

    @Override
    public final H2Response executeCommand() {
        // When the account is not registered, deregistration is skipped but the state reset below
        // still runs.
        if (mUserHelper.isMAPAccountRegistered(mOperand.getDirectedId())) {
            if (!mUserHelper.deregisterMAPAccount(mOperand.getDirectedId())) {
                // On failure, the operand's state and the MAP model are left untouched.
                return H2Response.failure(
                        TAG,
                        "Failed to deregister user (directedId=" + mOperand.getDirectedId()
                                + ") in MAP."
                );
            }
        }

        mOperand.setState(UserState.NEEDS_AUTH);
        mBaseMAPModel.remove(mOperand.getDirectedId());
        return H2Response.success();
    }
}
