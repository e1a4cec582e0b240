/*
 * Creates an Android ID for a given user while the household is locked and reports the result over
 * IPC. The inherited execute() calls run(), which locks, syncs and then calls the household
 * controller, keeping its response; callback() or callbackException() then releases the locks
 * before sending that response or a failure to the caller.
 */
package com.amazon.alta.h2clientservice.apicall;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * AddAndroidAccount API Call
 */
public class AddAndroidAccountAPICall extends AbstractHouseholdAPICall {

    /**
     * AddAndroidAccount API Call Logging Tag
     */
    private static final String TAG = Utils.getTag(AddAndroidAccountAPICall.class);

    /**
     * Callback
     */
    private final IUserIPCCallback mCallback;

    /**
     * The user
     */
    private final AmazonUser mUser;

    /**
     * The response to provide
     */
    private UserResponse mResponse;

    /**
     * Constructor
     *
     * @param user     User to add
     * @param callback Callback
     */
    public AddAndroidAccountAPICall(final AmazonUser user,
                                    final IUserIPCCallback callback) {
        // True means a failed household sync throws in run(), so no ID is created on unsynced
        // data.
        super(true);
        mCallback = callback;
        mUser = user;
    }

    @Override
    protected final void run() {
        super.run();
        mResponse = mHouseholdController.createAndroidID(mUser);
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
        // Only the class name reaches the caller; the cause is logged above.
        mCallback.onResult(UserResponse.failure(getClass().getSimpleName() + " failed."));
    }
}
