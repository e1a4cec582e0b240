package com.amazon.alta.h2clientservice.apicall;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * Gets all avatars from the household controller and returns them to the caller.
 */
public final class DownloadAllAvatarsAPICall extends AbstractHouseholdAPICall{

    /**
     * Logging tag.
     */
    private static final String TAG = Utils.getTag(DownloadAllAvatarsAPICall.class);

    /**
     * Callback. Used to provide the result back to the caller.
     */
    private final IUserIPCCallback mCallback;

    /**
     * Response.
     */
    private UserResponse mResponse;

    /**
     * Constructor.
     *
     * @param callback - Callback, used to provide the result back to calling process.
     */
    public DownloadAllAvatarsAPICall(final IUserIPCCallback callback) {
        // Requires a clean household even though it only reads avatars, so a dirty household that
        // cannot be synced fails the call.
        super(true);
        mCallback = callback;
    }

    @Override
    protected final void run() {
        // Locks and syncs before the avatars are read.
        super.run();
        mResponse = mHouseholdController.getAvatars();
    }

    //------------------------------------------------------
    //  API Call
    //------------------------------------------------------

    @Override
    protected final void callback() throws RemoteException {
        // Releases the locks before the avatars are sent back.
        super.callback();
        mCallback.onResult(mResponse);
    }

    @Override
    protected final void callbackException(final Exception exception) throws RemoteException {
        super.callbackException(exception);
        Log.e(TAG, getClass().getSimpleName() + " failed.", exception);
        // The caller gets only the class name; the exception is logged above.
        mCallback.onResult(UserResponse.failure(getClass().getSimpleName() + " failed."));
    }
}
