package com.amazon.alta.h2clientservice.apicall;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * API calls belong to this class if they remove a user from the device.
 */
public class RemoveUserFromDeviceAPICall extends AbstractHouseholdAPICall {
    /**
     * Log tag.
     */
    private static final String TAG = Utils.getTag(RemoveUserFromDeviceAPICall.class);

    /**
     * {@link IUserIPCCallback} that should be used to notify the caller of results and
     * exceptions.
     */
    private final IUserIPCCallback mCallback;

    /**
     * The user id of the user to be removed.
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
     * @param userId The user id of the user to be removed from the device.
     *
     * @param callback The {@link IUserIPCCallback} to deliver results and exceptions.
     */
    public RemoveUserFromDeviceAPICall(final String userId,
                                       final IUserIPCCallback callback) {
        // Setup and teardown are left to the base class; each override calls its super method
        // first.
        super(true);

        mCallback = callback;
        mUserId = userId;
    }

    @Override
    protected final void run() {
        super.run();
        // getUser's result goes straight to removeUserFromDevice unchecked. How an unknown id is
        // handled is left to that call.
        final AmazonUser thisUser = mHouseholdController.getUser(mUserId);
        // The second argument is always false here. The response is kept for callback().
        mResponse = mHouseholdController.removeUserFromDevice(thisUser, false);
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
        // The remote caller gets a generic failure naming this class; the exception is only
        // logged.
        mCallback.onResult(UserResponse.failure(getClass().getSimpleName() + " failed."));
    }
}
