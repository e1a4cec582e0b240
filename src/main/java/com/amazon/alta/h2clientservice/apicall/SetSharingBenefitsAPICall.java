package com.amazon.alta.h2clientservice.apicall;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.alta.h2shared.aidl.genericaidl.IStatusIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.models.Beneficiary;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.Collection;

/**
 * APICall belongs to this class if they share some/all contacts with beneficiaries.
 */
public class SetSharingBenefitsAPICall extends AbstractHouseholdAPICall {
    /**
     * Log tag.
     */
    private static final String TAG = Utils.getTag(SetSharingBenefitsAPICall.class);

    /**
     * {@link IStatusIPCCallback} that should be used to notify the caller of results and exceptions.
     */
    private final IStatusIPCCallback mCallback;

    /**
     * Collection of beneficiaries to add as shared benefits.
     */
    private final Collection<Beneficiary> mBeneficiaries;

    /**
     * This holds the response received from executing this call, {@link #run()}, to be
     * used in {@link #callback()}.
     */
    private H2Response mResponse;

    /**
     * Constructs the API call to add sharing beneficiaries.
     *
     * @param beneficiaries Collection of beneficiaries to share contacts with.
     * @param callback      The {@link IStatusIPCCallback} to deliver results and exceptions.
     */
    public SetSharingBenefitsAPICall(final Collection<Beneficiary> beneficiaries,
                                     final IStatusIPCCallback callback) {
        // The locks are handled here by hand: acquireLocks() in run() and releaseLocks() in both
        // callback paths.
        super(false);

        mCallback = callback;
        mBeneficiaries = beneficiaries;
    }

    @Override
    protected final void run() {
        acquireLocks();
        // This sync sits between acquiring the locks and setting benefits, so both steps run under
        // the same locks and the update sees synced state.
        mMAPController.syncFromMAP();
        mResponse = mHouseholdController.setSharingBenefits(mBeneficiaries);
    }

    @Override
    protected final void callback() throws RemoteException {
        // The locks are released before onResult, so a RemoteException or a slow caller cannot
        // keep them held.
        releaseLocks();
        mCallback.onResult(mResponse);
    }

    @Override
    protected final void callbackException(final Exception e) throws RemoteException {
        // This release is needed because run() leaves the locks held whether it succeeds or
        // throws.
        releaseLocks();
        Log.e(TAG, getClass().getSimpleName() + " failed.", e);
        mCallback.onResult(UserResponse.failure(getClass().getSimpleName() + " failed."));
    }
}
