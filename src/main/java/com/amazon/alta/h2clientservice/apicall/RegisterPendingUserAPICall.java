package com.amazon.alta.h2clientservice.apicall;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.alta.h2clientservice.workflow.commands.AbstractWorkflowCommand;
import com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * API calls belong to this class if they register a pending user.
 */
public class RegisterPendingUserAPICall extends AbstractHouseholdAPICall {
    /**
     * Log tag.
     */
    private static final String TAG = Utils.getTag(RegisterPendingUserAPICall.class);

    /**
     * {@link IUserIPCCallback} that should be used to notify the caller of results and
     * exceptions.
     */
    private final IUserIPCCallback mCallback;

    /**
     * The pending userId that should be registered.
     */
    private final String mPendingUserId;

    /**
     * Command passed on to the household controller when registering the pending user.
     */
    private final AbstractWorkflowCommand<AmazonUser> mCommand;

    /**
     * This holds the response received from executing this call, {@link #run()}, to be
     * used in {@link #callback()}.
     */
    private UserResponse mResponse;

    /**
     * Constructs the API call with the specified parameters.
     *
     * @param pendingUserId The user id of the pending user to register.
     *
     * @param callback The {@link IUserIPCCallback} to deliver results and exceptions.
     *
     * @param command The command passed on when registering the pending user.
     */
    public RegisterPendingUserAPICall(final String pendingUserId,
                                      final IUserIPCCallback callback,
                                      final AbstractWorkflowCommand<AmazonUser> command) {
        // The base class handles setup and teardown; each override calls its super method before
        // doing its own work.
        super(true);

        mCallback = callback;
        mPendingUserId = pendingUserId;
        mCommand = command;
    }

    @Override
    protected final void run() {
        super.run();
        final AmazonUser pendingUser;
        // Only a non-empty id is looked up. Otherwise null is handed to registerPendingUser, which
        // decides what a missing user means.
        if (Utils.isNotEmpty(mPendingUserId)) {
            // The lookup result is passed on unchecked, so an unknown id also reaches
            // registerPendingUser as whatever getUser returns.
            pendingUser = mHouseholdController.getUser(mPendingUserId);
        } else {
            pendingUser = null;
        }
        // mCommand is forwarded unchanged. The response waits in mResponse until callback() sends
        // it.
        mResponse = mHouseholdController.registerPendingUser(pendingUser, mCommand);
    }

    @Override
    protected final void callback() throws RemoteException {
        super.callback();
        mCallback.onResult(mResponse);
    }

    @Override
    protected final void callbackException(final Exception e) throws RemoteException {
        super.callbackException(e);
        Log.e(TAG, getClass().getSimpleName() + " failed.", e);
        // The caller sees only a generic failure with the class name; the exception itself stays
        // in the log.
        mCallback.onResult(UserResponse.failure(getClass().getSimpleName() + " failed."));
    }
}
