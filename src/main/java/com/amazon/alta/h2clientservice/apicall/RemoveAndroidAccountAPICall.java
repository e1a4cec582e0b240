package com.amazon.alta.h2clientservice.apicall;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * API calls belong to this class if they remove an Android user account.
 */
public class RemoveAndroidAccountAPICall extends AbstractHouseholdAPICall {
    /**
     * Log tag.
     */
    private static final String TAG = Utils.getTag(RemoveAndroidAccountAPICall.class);

    /**
     * {@link IUserIPCCallback} that should be used to notify the caller of results and
     * exceptions.
     */
    private final IUserIPCCallback mCallback;

    /**
     * The android account user that should be removed.
     */
    private final AmazonUser mUser;

    /**
     * This holds the response received from executing this call, {@link #run()}, to be
     * used in {@link #callback()}.
     */
    private UserResponse mResponse;

    /**
     * Constructs the API call with the specified parameters.
     *
     * @param user The user to remove.
     *
     * @param callback The {@link IUserIPCCallback} to deliver results and exceptions.
     */
    public RemoveAndroidAccountAPICall(final AmazonUser user,
                                       final IUserIPCCallback callback) {
        // The base run(), callback() and callbackException() run first in each override, ahead of
        // this class's own steps.
        super(true);

        mCallback = callback;
        mUser = user;
    }

    @Override
    protected final void run() {
        super.run();
        // The controller's response is kept for callback(), which sends it to the caller after
        // run() completes.
        mResponse = mHouseholdController.removeAndroidID(mUser);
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
        // A failure still produces an onResult call, with the exception details kept in the log
        // only.
        mCallback.onResult(UserResponse.failure(getClass().getSimpleName() + " failed."));
    }
}
