package com.amazon.alta.h2clientservice.workflow.commands;

import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.models.HouseholdModel;
import com.amazon.alta.h2clientservice.utils.IconUtilities;
import com.amazon.alta.h2shared.helpers.AndroidUserHelper;
import com.amazon.alta.h2shared.helpers.UserHelper;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * Command for creating an Android profile for the indicated user.
 */
public class CreateAndroidUserCommand extends AbstractWorkflowCommand<AmazonUser> {

    private static final String TAG = Utils.getTag(CreateAndroidUserCommand.class);

    private final UserHelper mUserHelper;
    private final AndroidUserHelper mAndroidUserHelper;
    private final HouseholdModel mHouseholdModel;
    private final IconUtilities mIconUtilities;

    public CreateAndroidUserCommand() {
        super();
        this.mUserHelper = H2Application.getManagerFactory().getUserHelper();
        this.mAndroidUserHelper = H2Application.getManagerFactory().getAndroidUserHelper();
        this.mHouseholdModel = H2Application.getModelFactory().getBaseHouseholdModel();
        this.mIconUtilities = new IconUtilities();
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
        // The household model may already hold this user with a profile even when the operand has
        // none.
        AmazonUser actualUser = mHouseholdModel.getItem(mOperand.getDirectedId());
        // A nameless operand goes on as the model's user, which holds the cloud's profile.
        if (actualUser != null && mOperand.getName() == null) {
            setOperand(actualUser);
        }
        if (mOperand.getAndroidId() != null
                || (actualUser != null && actualUser.getAndroidId() != null)) {
            // An existing androidId on either object counts as success, so rerunning the command
            // never creates a second profile; the operand takes the model's profile for the steps after it.
            if (mOperand.getAndroidId() == null) {
                mOperand.setAndroidId(actualUser.getAndroidId());
            }
            return H2Response.success();
        }

        Integer newAndroidId;
        try {
            newAndroidId = mUserHelper.createAndroidUser(mOperand);
        } catch (Exception e) {
            return H2Response.failure(
                    TAG,
                    "Unknown exception occurred when trying to create Android user."
            );
        }

        // Both null and non-positive ids count as failure, e.g. 0 or -1.
        if (newAndroidId == null || newAndroidId <= 0) {
            return H2Response.failure(
                    TAG,
                    "Account creation didn't fail, but returned an invalid androidId (androidId="
                            + newAndroidId + ")"
            );
        }

        // Attach the new profile to this user.
        mOperand.setAndroidId(newAndroidId);
        // A newly created profile always starts in NEEDS_AUTH.
        mOperand.setState(UserState.NEEDS_AUTH);

        // Give the new profile the correct icon now that we have the id needed to look it up.
        mUserHelper.setAndroidUserIcon(
                mOperand.getAndroidId(),
                mIconUtilities.getIconFile(mOperand, mHouseholdModel).getAbsolutePath());
        return H2Response.success();
    }
}
