package com.amazon.alta.h2clientservice.apicall;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * API calls belong to this class if they remove users from the household.
 */
public class RemoveUserFromHouseholdAPICall extends AbstractHouseholdAPICall {
    /**
     * Log tag.
     */
    private static final String TAG = Utils.getTag(RemoveUserFromHouseholdAPICall.class);

    /**
     * {@link IUserIPCCallback} that should be used to notify the caller of results and
     * exceptions.
     */
    private final IUserIPCCallback mCallback;

    /**
     * The user Id of the user to be removed from the household.
     */
    private final String mUserId;

    /**
     * This holds the response received from executing this call, {@link #run()}, to be
     * used in {@link #callback()}.
     */
    private UserResponse mResponse;

    /**
     * Constructs the API call with the specified parameters.
     *
     * @param userId The user Id of the user to be removed from the household.
     *
     * @param callback The {@link IUserIPCCallback} to deliver results and exceptions.
     */
    public RemoveUserFromHouseholdAPICall(final String userId,
                                          final IUserIPCCallback callback) {
        // The base run(), callback() and callbackException() are invoked first in each override.
        super(true);

        mCallback = callback;
        mUserId = userId;
    }

    @Override
    protected final void run() {
        super.run();
        // The looked-up user is not checked before use, so an unknown id reaches
        // removeUserFromCloud as whatever getUser returns.
        final AmazonUser thisUser = mHouseholdController.getUser(mUserId);
        // The response is held until callback() sends it to the caller.
        mResponse = mHouseholdController.removeUserFromCloud(thisUser);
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
        // A failure still gives the caller one generic result, and the stack trace goes to the log
        // only.
        mCallback.onResult(UserResponse.failure(getClass().getSimpleName() + " failed."));
    }
}
