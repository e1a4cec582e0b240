package com.amazon.alta.h2clientservice.apicall;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.models.UserMetadata;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * AddUser API call.
 */
public class AddUserAPICall extends AbstractHouseholdAPICall {
    /**
     * Logging tag.
     */
    private static final String TAG = Utils.getTag(AddUserAPICall.class);

    /**
     * Callback. Used to provide a user back to the caller.
     */
    private final IUserIPCCallback mCallback;

    /**
     * Meta data to be applied to the newly created user.
     */
    private final UserMetadata mData;

    /**
     * Response.
     */
    private UserResponse mResponse;

    /**
     * Constructor.
     *
     * @param data - User metadata.
     * @param callback - Callback, used to provide the user back to calling process.
     */
    public AddUserAPICall(final UserMetadata data,
                          final IUserIPCCallback callback) {
        // Requires a clean household, so no user is created while the household is dirty and
        // cannot be synced.
        super(true);
        mCallback = callback;
        mData = data;
    }

    @Override
    protected final void run() {
        // Must run first so the household is locked and synced before createUser.
        super.run();
        mResponse = mHouseholdController.createUser(mData);
    }

    //------------------------------------------------------
    //  API Call
    //------------------------------------------------------

    @Override
    protected final void callback() throws RemoteException {
        // Releases the household locks before the new user is sent back.
        super.callback();
        mCallback.onResult(mResponse);
    }

    @Override
    protected final void callbackException(final Exception exception) throws RemoteException {
        super.callbackException(exception);
        Log.e(TAG, getClass().getSimpleName() + " failed.", exception);
        // The caller gets only the class name as the failure reason; the exception is logged just
        // above.
        mCallback.onResult(UserResponse.failure(getClass().getSimpleName() + " failed."));
    }
}
