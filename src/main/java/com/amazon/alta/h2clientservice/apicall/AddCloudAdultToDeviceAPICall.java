package com.amazon.alta.h2clientservice.apicall;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * AddCloudAdultToDevice API Call
 */
public final class AddCloudAdultToDeviceAPICall extends AbstractHouseholdAPICall {

    /**
     * AddCloudAdultToDeviceAPICall API Call Logging Tag
     */
    private static final String TAG = Utils.getTag(AddCloudAdultToDeviceAPICall.class);

    /**
     * Token we need to use in addExistingAdultToDevice().
     */
    private final String mToken;

    /**
     * Callback
     */
    private final IUserIPCCallback mCallback;

    /**
     * The amazon user ID
     */
    private final String mUserId;

    /**
     * The response to provide
     */
    private UserResponse mResponse;

    /**
     * Constructor
     *
     * @param userId   Amazon user ID who is the subject of this operation
     * @param token    Dm Token
     * @param callback Callback
     */
    public AddCloudAdultToDeviceAPICall(final String userId,
                                        final String token,
                                        final IUserIPCCallback callback) {
        // Requires a clean household, so a household that cannot be synced fails the call before
        // any user is added.
        super(true);
        mCallback = callback;
        mUserId = userId;
        mToken = token;
    }

    @Override
    protected final void run() {
        // Locks and syncs first, so the user lookup below reads the synced household.
        super.run();
        // The lookup result is passed on as is; an ID with no matching user is not rejected here.
        mResponse = mHouseholdController.addExistingAdultToDevice(
                mHouseholdController.getUser(mUserId),
                mToken);
    }

    @Override
    protected final void callback() throws RemoteException {
        // Releases the household locks before the result goes out over IPC.
        super.callback();
        mCallback.onResult(mResponse);
    }

    @Override
    protected final void callbackException(final Exception exception) throws RemoteException {
        super.callbackException(exception);
        Log.e(TAG, getClass().getSimpleName() + " failed.", exception);
        // Only the class name reaches the caller; the exception detail is logged above.
        mCallback.onResult(UserResponse.failure(getClass().getSimpleName() + " failed."));
    }
}
