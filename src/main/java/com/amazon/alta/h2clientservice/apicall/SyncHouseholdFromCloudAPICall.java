package com.amazon.alta.h2clientservice.apicall;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.alta.h2shared.aidl.genericaidl.IStatusIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * APICall belongs to this class if they sync the household from the cloud.
 */
public class SyncHouseholdFromCloudAPICall extends AbstractHouseholdAPICall {
    /**
     * Log tag.
     */
    private static final String TAG = Utils.getTag(SyncHouseholdFromCloudAPICall.class);

    /**
     * {@link IStatusIPCCallback} that should be used to notify the caller of results and exceptions.
     */
    private final IStatusIPCCallback mCallback;

    /**
     * This holds the response received from executing this call, {@link #run()}, to be
     * used in {@link #callback()}.
     */
    private H2Response mResponse;

    /**
     * Constructs the API call to sync the household from the cloud.
     *
     * @param callback      The {@link IStatusIPCCallback} to deliver results and exceptions.
     */
    public SyncHouseholdFromCloudAPICall(final IStatusIPCCallback callback) {
        // This class takes the locks itself rather than relying on the base run() and callback().
        super(false);

        mCallback = callback;
    }

    @Override
    protected final void run() {
        acquireLocks();
        // The MAP sync comes first under the same locks as the cloud sync, so both see one
        // consistent state.
        mMAPController.syncFromMAP();
        mResponse = mHouseholdController.syncFromCloud();
    }

    @Override
    protected final void callback() throws RemoteException {
        // The locks are freed before the remote call, so a failing onResult cannot leave them
        // held.
        releaseLocks();
        mCallback.onResult(mResponse);
    }

    @Override
    protected final void callbackException(final Exception e) throws RemoteException {
        // The failure path releases the locks as well, since run() never does.
        releaseLocks();
        Log.e(TAG, getClass().getSimpleName() + " failed.", e);
        mCallback.onResult(UserResponse.failure(getClass().getSimpleName() + " failed."));
    }
}
