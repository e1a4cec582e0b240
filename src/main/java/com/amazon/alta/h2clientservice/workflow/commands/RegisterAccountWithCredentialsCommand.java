/*
 * Registers a MAP account for the user from an email and password through the user helper. On
 * success it marks the user registered, stores the returned directed id on the user and adds that
 * id to the base MAP model. A null user, an empty email or an empty password fails validation. A
 * timeout or an empty directed id yields a failure response.
 */
package com.amazon.alta.h2clientservice.workflow.commands;

import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.models.MAPModel;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.concurrent.TimeoutException;

/**
 * RegisterAccountWithCredentialsCommand registers a single pending user to a MAPAccount,
 * given email and password credentials.
 */
public class RegisterAccountWithCredentialsCommand extends AbstractWorkflowCommand<AmazonUser> {

    private static final String TAG = Utils.getTag(RegisterAccountWithCredentialsCommand.class);
    private final MAPModel mBaseMAPModel = H2Application.getModelFactory().getBaseMAPModel();

    private final String mEmail;
    private final String mPassword;

    public RegisterAccountWithCredentialsCommand(String email, String password) {
        mEmail = email;
        mPassword = password;
    }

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
        } else if (Utils.isNullOrEmpty(mEmail)) {
            Log.e(TAG, "mEmail is null or empty.");
            valid = false;
        } else if (Utils.isNullOrEmpty(mPassword)) {
            Log.e(TAG, "mPassword is null or empty.");
            valid = false;
        }
        return valid;
    }

    @Override
    public final H2Response executeCommand() {
        String directedId = null;

        try {
            // A null or empty return counts as failure below; exceptions other than
            // TimeoutException are not caught here.
            directedId = H2Application.getManagerFactory().getUserHelper().registerMAPAccountWithCredentials(mOperand, mEmail, mPassword);
        } catch (TimeoutException e) {
            Log.e(TAG, "TimeoutException reached while in registerAccountWithCredentials");
            // Sets the inherited retry counter to zero. directedId stays null, so the failure
            // return below is taken.
            mRetryCount = 0;
        }

        if (Utils.isNullOrEmpty(directedId)) {
            return H2Response.failure(TAG, "Unable to register account with credentials.");
        }
        // This command changes the user and the MAP model only after a non-empty id comes back.
        mOperand.setState(UserState.REGISTERED);
        mOperand.setDirectedId(directedId);
        mBaseMAPModel.add(directedId);

        return H2Response.success();
    }

}
