package com.amazon.alta.h2clientservice.apicall;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.alta.h2shared.aidl.genericaidl.IStatusIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.models.Beneficiary;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.List;

/**
 * APICall belongs to this class if they remove beneficiaries from currently shared contacts.
 */
public class RemoveSharedBenefitsAPICall extends AbstractHouseholdAPICall {
    /**
     * Log tag.
     */
    private static final String TAG = Utils.getTag(RemoveSharedBenefitsAPICall.class);

    /**
     * {@link IStatusIPCCallback} that should be used to notify the caller of results and exceptions.
     */
    private final IStatusIPCCallback mCallback;

    /**
     * List of beneficiaries to remove from currently shared contacts.
     */
    private final List<Beneficiary> mBeneficiaries;

    /**
     * This holds the response received from executing this call, {@link #run()}, to be
     * used in {@link #callback()}.
     */
    private H2Response mResponse;

    /**
     * Constructs the API call to remove selected beneficiaries from currently shared contacts.
     *
     * @param beneficiaries List of beneficiaries to remove
     * @param callback      The {@link IStatusIPCCallback} to deliver results and exceptions.
     */
    public RemoveSharedBenefitsAPICall(final List<Beneficiary> beneficiaries,
                                       final IStatusIPCCallback callback) {
        // This class takes and releases the locks itself, instead of calling the base run() and
        // callback().
        super(false);

        mCallback = callback;
        mBeneficiaries = beneficiaries;
    }

    @Override
    protected final void run() {
        acquireLocks();
        // Called after acquireLocks(), so the MAP sync and the removal happen under the same
        // locks, and the removal works on the synced state.
        mMAPController.syncFromMAP();
        mResponse = mHouseholdController.removeSharedBenefits(mBeneficiaries);
    }

    @Override
    protected final void callback() throws RemoteException {
        // The locks are freed before calling out to the remote caller, so a slow callback or a
        // RemoteException from onResult cannot leave them held.
        releaseLocks();
        mCallback.onResult(mResponse);
    }

    @Override
    protected final void callbackException(final Exception e) throws RemoteException {
        // They are released on the failure path too, since run() never releases them itself.
        releaseLocks();
        Log.e(TAG, getClass().getSimpleName() + " failed.", e);
        mCallback.onResult(UserResponse.failure(getClass().getSimpleName() + " failed."));
    }
}
