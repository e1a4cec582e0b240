package com.amazon.alta.h2clientservice.apicall;

import android.os.RemoteException;

import com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * GetUserByAmazonId API call.
 */
public class GetUserByAmazonIdAPICall extends AbstractHouseholdAPICall {
    /**
     * Logging tag.
     */
    private static final String TAG = Utils.getTag(GetUserByAmazonIdAPICall.class);

    /**
     * Callback. Used to provide a user back to the caller.
     */
    private final IUserIPCCallback mCallback;

    /**
     * The amazon user ID
     */
    private final String mUserId;

    /**
     * Response.
     */
    private UserResponse mResponse;

    /**
     * Constructor.
     *
     * @param userId User's Amazon Directed ID
     * @param callback Callback, used to provide the user back to calling process.
     */
    public GetUserByAmazonIdAPICall(final String userId,
                                    final IUserIPCCallback callback) {
        // Does not require a clean household, so the lookup proceeds even when the cloud sync
        // fails.
        super(false);
        mCallback = callback;
        mUserId = userId;
    }

    @Override
    protected final void run() {
        super.run();
        final AmazonUser user = mHouseholdController.getUser(mUserId);
        // A missing user is reported through the normal callback as a failure response, not
        // through callbackException.
        if (user != null) {
            mResponse = UserResponse.success(user);
        } else {
            mResponse = UserResponse.failure(TAG,
                    "Failed to getUser (amazonId=" + mUserId + ").");
        }
    }

    @Override
    protected final void callback() throws RemoteException {
        // Releases the locks before the user is sent back.
        super.callback();
        mCallback.onResult(mResponse);
    }

    @Override
    protected final void callbackException(final Exception exception) throws RemoteException {
        super.callbackException(exception);
        // Unlike most calls, the exception is not logged here; the caller only sees the class
        // name.
        mCallback.onResult(UserResponse.failure(getClass().getSimpleName() + " failed."));
    }
}
