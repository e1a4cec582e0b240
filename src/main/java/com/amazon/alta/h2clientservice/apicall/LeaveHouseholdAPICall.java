/*
 * Runs the household controller's leaveHousehold() under the household lock and reports its
 * response over IPC. The base run() locks and syncs first, requiring a clean household, and
 * callback() or callbackException() release the locks before the caller is answered.
 */
package com.amazon.alta.h2clientservice.apicall;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * LeaveHousehold API Call
 */
public class LeaveHouseholdAPICall extends AbstractHouseholdAPICall {

    /**
     * LeaveHousehold API Call Logging Tag
     */
    private static final String TAG = Utils.getTag(LeaveHouseholdAPICall.class);

    /**
     * Callback
     */
    private final IUserIPCCallback mCallback;

    /**
     * Response to provide
     */
    private UserResponse mResponse;

    /**
     * Constructor
     *
     * @param callback Callback
     */
    public LeaveHouseholdAPICall(final IUserIPCCallback callback) {
        super(true);
        mCallback = callback;
    }

    @Override
    protected final void run() {
        super.run();
        // Reached only if the sync succeeded; any exception from here on is routed by execute() to
        // callbackException().
        mResponse = mHouseholdController.leaveHousehold();
    }

    @Override
    protected final void callback() throws RemoteException {
        super.callback();
        mCallback.onResult(mResponse);
    }

    @Override
    protected final void callbackException(final Exception exception) throws RemoteException {
        super.callbackException(exception);
        Log.e(TAG, getClass().getSimpleName() + " failed.", exception);
        // The failure text is just the class name, "LeaveHouseholdAPICall failed."; details stay
        // in the log.
        mCallback.onResult(UserResponse.failure(getClass().getSimpleName() + " failed."));
    }
}
