/*
 * Removes a user from the local base household model, with no service call. validateInputs rejects
 * only a null operand.
 */
package com.amazon.alta.h2clientservice.workflow.commands;

import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.models.HouseholdModel;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.utils.Utils;

public class RemoveUserFromHouseholdModelCommand extends AbstractWorkflowCommand<AmazonUser> {

    private static final String TAG = Utils.getTag(RemoveUserFromHouseholdModelCommand.class);

    private final HouseholdModel mHouseholdModel =
            H2Application.getModelFactory().getBaseHouseholdModel();

    @Override
    public final boolean validateInputs() {
        if (mOperand == null) {
            Log.e(TAG, "Invalid user in " + this.getClass().getSimpleName() + ".");
            return false;
        }

        return true;
    }

    @Override
    public final H2Response executeCommand() {
        // The result of remove is not checked, so the command reports success even if the user was
        // not in the model.
        mHouseholdModel.remove(mOperand);
        return H2Response.success();
    }
}
