package com.amazon.alta.h2clientservice.apicall;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.alta.h2shared.aidl.genericaidl.IStatusIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * APICall belongs to this class if they sync shared contacts with beneficiaries from the cloud.
 */
public class SyncSharedBenefitsAPICall extends AbstractHouseholdAPICall {
    /**
     * Log tag.
     */
    private static final String TAG = Utils.getTag(SyncSharedBenefitsAPICall.class);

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
     * Constructs the API call to sync shared contacts with beneficiaries from the cloud.
     *
     * @param callback      The {@link IStatusIPCCallback} to deliver results and exceptions.
     */
    public SyncSharedBenefitsAPICall(final IStatusIPCCallback callback) {
        // The locks are taken here in run() and released in callback() or callbackException().
        super(false);

        mCallback = callback;
    }

    @Override
    protected final void run() {
        acquireLocks();
        // The MAP sync runs under the locks just taken, before syncSharedBenefits, so the benefit
        // sync starts from synced state.
        mMAPController.syncFromMAP();
        mResponse = mHouseholdController.syncSharedBenefits();
    }

    @Override
    protected final void callback() throws RemoteException {
        // The locks are released ahead of onResult so that a RemoteException from the caller
        // cannot strand them.
        releaseLocks();
        mCallback.onResult(mResponse);
    }

    @Override
    protected final void callbackException(final Exception e) throws RemoteException {
        // run() keeps the locks held, so this path must free them even when the sync threw.
        releaseLocks();
        Log.e(TAG, getClass().getSimpleName() + " failed.", e);
        mCallback.onResult(UserResponse.failure(getClass().getSimpleName() + " failed."));
    }
}
