package com.amazon.alta.h2clientservice.apicall;

import android.os.RemoteException;

import com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * GetUserByAndroidId API call.
 */
public class GetUserByAndroidIdAPICall extends AbstractHouseholdAPICall {
    /**
     * Logging tag.
     */
    private static final String TAG = Utils.getTag(GetUserByAndroidIdAPICall.class);

    /**
     * Callback. Used to provide a user back to the caller.
     */
    private final IUserIPCCallback mCallback;

    /**
     * The Android ID
     */
    private final int mAndroidId;

    /**
     * Response.
     */
    private UserResponse mResponse;

    /**
     * Constructor.
     *
     * @param androidId    Android Id
     * @param callback     Callback, used to provide the user back to calling process.
     */
    public GetUserByAndroidIdAPICall(final int androidId,
                                     final IUserIPCCallback callback) {
        // Does not require a clean household, so the lookup proceeds even when the cloud sync
        // fails.
        super(false);
        mCallback = callback;
        mAndroidId = androidId;
    }

    @Override
    protected final void run() {
        super.run();
        final AmazonUser user = mHouseholdController.getUser(mAndroidId);
        if (user != null) {
            mResponse = UserResponse.success(user);
        } else {
            // A missing user goes back through the normal callback as a failure response, naming
            // the Android ID.
            mResponse = UserResponse.failure(TAG,
                    "Failed to getUser (androidId=" + mAndroidId + ").");
        }
    }

    @Override
    protected final void callback() throws RemoteException {
        // Releases the locks before the caller is answered.
        super.callback();
        mCallback.onResult(mResponse);
    }

    @Override
    protected final void callbackException(final Exception exception) throws RemoteException {
        super.callbackException(exception);
        // The exception is not logged; the caller only gets the class name.
        mCallback.onResult(UserResponse.failure(getClass().getSimpleName() + " failed."));
    }
}
