/*
 * Registers a MAP account for the user from a token through the user helper. On success it marks
 * the user registered, stores the returned directed id on the user and adds that id to the base
 * MAP model. Validation needs a user, a non-empty token and a token type of ACCESS or AT_MAIN. A
 * timeout or an empty directed id becomes a failure response that names the token type.
 */
package com.amazon.alta.h2clientservice.workflow.commands;

import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.models.MAPModel;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.TokenType;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.concurrent.TimeoutException;

/**
 * RegisterAccountWithTokenCommand registers a single pending user to a MAPAccount,
 * given a token.
 */
public class RegisterAccountWithTokenCommand extends AbstractWorkflowCommand<AmazonUser> {

    private static final String TAG = Utils.getTag(RegisterAccountWithTokenCommand.class);
    private final MAPModel mBaseMAPModel = H2Application.getModelFactory().getBaseMAPModel();

    private final String mToken;
    private final TokenType mTokenType;

    public RegisterAccountWithTokenCommand(String token, TokenType tokenType) {
        mToken = token;
        mTokenType = tokenType;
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
        } else if (Utils.isNullOrEmpty(mToken)) {
            Log.e(TAG, "mToken is null or empty.");
            valid = false;
        } else if (mTokenType == null
                || !(mTokenType == TokenType.ACCESS || mTokenType == TokenType.AT_MAIN)) {
            Log.e(TAG, "mTokenType is null or not recognized.");
            valid = false;
        }
        return valid;
    }

    @Override
    public final H2Response executeCommand() {
        String directedId = null;

        try {
            // Exceptions other than TimeoutException are not caught and leave this method.
            directedId = H2Application.getManagerFactory().getUserHelper().registerMAPAccountWithToken(mOperand, mToken, mTokenType);
        } catch (TimeoutException e) {
            Log.e(TAG, "TimeoutException reached while in registerAccountWithToken");
            // Zeroes the inherited retry counter; directedId stays null, so the failure branch
            // below runs.
            mRetryCount = 0;
        }

        H2Response h2Response;
        if (Utils.isNullOrEmpty(directedId)) {
            h2Response = H2Response.failure(TAG, "Unable to register account with token (type=" + mTokenType + ").");
        } else {
            // User state, the directed id and the MAP model change only when the id is non-empty.
            mOperand.setState(UserState.REGISTERED);
            mOperand.setDirectedId(directedId);
            mBaseMAPModel.add(directedId);
            h2Response = H2Response.success();
        }
        return h2Response;
    }

}
