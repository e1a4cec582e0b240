/*
 * Adds the command's operand user to the base household model from the application's model
 * factory. Once validation passes, this step always reports success. Because setOperand stores a
 * deep clone, the model gets that copy and not the caller's object.
 */
package com.amazon.alta.h2clientservice.workflow.commands;

import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.models.HouseholdModel;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * Command for adding a user to the local household model.
 */
public class AddUserToHouseholdModelCommand extends AbstractWorkflowCommand<AmazonUser> {

    private static final String TAG = Utils.getTag(AddUserToHouseholdModelCommand.class);

    private final HouseholdModel mHouseholdModel;

    public AddUserToHouseholdModelCommand() {
        super();
        this.mHouseholdModel = H2Application.getModelFactory().getBaseHouseholdModel();
    }

    @Override
    public final boolean validateInputs() {
        if (this.mOperand == null) {
            Log.e(TAG, "Invalid user in " + this.getClass().getSimpleName() + ".");
        } else {
            return true;
        }

        return false;
    }

    @Override
    public final H2Response executeCommand() {
        // This assumes validateInputs has returned true, since a null operand is not checked here.
        // No outcome of add is examined.
        mHouseholdModel.add(mOperand);
        return H2Response.success();
    }
}
