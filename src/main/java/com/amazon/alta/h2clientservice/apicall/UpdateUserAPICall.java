package com.amazon.alta.h2clientservice.apicall;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * API calls belong to this class if they update a user in the cloud.
 */
public class UpdateUserAPICall extends AbstractHouseholdAPICall {
    /**
     * Log tag.
     */
    private static final String TAG = Utils.getTag(UpdateUserAPICall.class);

    /**
     * {@link IUserIPCCallback} that should be used to notify the caller of results and
     * exceptions.
     */
    private final IUserIPCCallback mCallback;

    /**
     * The user to update.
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
     * @param user The user to update.
     *
     * @param callback The {@link IUserIPCCallback} to deliver results and exceptions.
     */
    public UpdateUserAPICall(final AmazonUser user,
                             final IUserIPCCallback callback) {
        // Setup and teardown are left to the base class; each override below calls its super
        // method first.
        super(true);

        mCallback = callback;
        mUser = user;
    }

    @Override
    protected final void run() {
        super.run();
        // The response is stored rather than sent, and callback() delivers it once run() has
        // finished.
        mResponse = mHouseholdController.updateUserInCloud(mUser);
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
        // The caller gets a generic failure naming this class; the exception detail stays in the
        // log.
        mCallback.onResult(UserResponse.failure(getClass().getSimpleName() + " failed."));
    }
}
