/*
 * Removes a user's Android profile from the device and marks the user as cloud-only.
 * validateInputs rejects a null operand or an Android id below 10. executeCommand skips users with
 * no Android id, switches to user 0 if the operand is the current Android user, and removes the
 * profile. It then clears the operand's Android id and sets its state to CLOUD through the
 * operand's own setters.
 */
package com.amazon.alta.h2clientservice.workflow.commands;

import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2shared.helpers.UserHelper;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * Command used to remove an android user.
 */
public class RemoveAndroidUserCommand extends AbstractWorkflowCommand<AmazonUser> {

    private static final String TAG = Utils.getTag(RemoveAndroidUserCommand.class);

    private final UserHelper mUserHelper =
            H2Application.getManagerFactory().getUserHelper();

    @Override
    public final boolean validateInputs() {
        if (mOperand == null) {
            Log.e(TAG, "Invalid user in " + this.getClass().getSimpleName() + ".");
            return false;
        }

        // Android user ids below 10 are system users and must not be removed
        if (mOperand.getAndroidId() != null && mOperand.getAndroidId() < 10) {
            Log.e(TAG, "Cannot remove protected android user (androidId=" + mOperand.getAndroidId() + ").");
            return false;
        }

        return true;
    }

    @Override
    public final H2Response executeCommand() {
        // A null id is not rejected by validateInputs, because the below-10 check applies only to
        // a non-null id. It is treated as nothing to remove and returns success.
        if (mOperand.getAndroidId() == null) {
            Log.i(TAG, "Skipping command because user has no androidId (user=" + mOperand + ").");
            return H2Response.success();
        }

        // Switch back to the owner if we're removing the current user.
        if (mUserHelper.getAndroidUser().equals(mOperand.getAndroidId())) {
            Log.i(TAG, "Switching back to user 0 since user " + mOperand.getAndroidId() + " is being removed.");
            mUserHelper.switchUser(0);
        }

        mUserHelper.removeAndroidUser(mOperand.getAndroidId());

        // Once the id is cleared, running this command again on the same user takes the null-id
        // early return above.
        mOperand.setAndroidId(null);
        mOperand.setState(UserState.CLOUD);

        return H2Response.success();
    }
}
