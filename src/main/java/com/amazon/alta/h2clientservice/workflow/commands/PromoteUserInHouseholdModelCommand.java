/*
 * Applies the promotion of the given user to the base household model once the user is known to be
 * non-null. No service call is made, and success is reported whatever promote does.
 */
package com.amazon.alta.h2clientservice.workflow.commands;

import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.models.HouseholdModel;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.utils.Utils;

public class PromoteUserInHouseholdModelCommand extends AbstractWorkflowCommand<AmazonUser> {

    private static final String TAG = Utils.getTag(PromoteUserInHouseholdModelCommand.class);
    /**
     * Fetched from the model factory when the command is constructed, like the other household
     * model commands.
     */
    private final HouseholdModel mHouseholdModel = H2Application.getModelFactory().getBaseHouseholdModel();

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
        mHouseholdModel.promote(mOperand);
        return H2Response.success();
    }

}
