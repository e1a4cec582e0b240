package com.amazon.alta.h2clientservice.apicall;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * AddCloudUserToDevice API Call
 */
public class AddCloudUserToDeviceAPICall extends AbstractHouseholdAPICall {

    /**
     * AddCloudUserToDeviceAPICall API Call Logging Tag
     */
    private static final String TAG = Utils.getTag(AddCloudUserToDeviceAPICall.class);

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
     * @param callback Callback
     */
    public AddCloudUserToDeviceAPICall(final String userId,
                                       final IUserIPCCallback callback) {
        // Requires a clean household, so a failed sync ends the call with the failure response.
        super(true);
        mCallback = callback;
        mUserId = userId;
    }

    @Override
    protected final void run() {
        // Locks and syncs first, so the lookup below reads the synced household.
        super.run();
        // An ID with no matching user is not rejected here; the lookup result is handed straight
        // on.
        mResponse = mHouseholdController.addExistingUserToDevice(
                mHouseholdController.getUser(mUserId));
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
        Log.e(TAG, getClass().getSimpleName() + " failed.", exception);
        // The caller sees only the class name; details are in the log.
        mCallback.onResult(UserResponse.failure(getClass().getSimpleName() + " failed."));
    }
}
