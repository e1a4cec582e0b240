/*
 * Applies a map of agreement names to accepted flags for the household and reports the outcome
 * over IPC. run() takes the locks, refreshes local data from MAP, then hands the map to the
 * household controller. callback() or callbackException() releases the locks and sends the result.
 */
package com.amazon.alta.h2clientservice.apicall;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.alta.h2shared.aidl.genericaidl.IStatusIPCCallback;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.Map;

/*
 * APICall implementation for setting the household agreement status.
 */
public class SetAgreementStatusAPICall extends AbstractHouseholdAPICall {

    private final IStatusIPCCallback mCallback;
    private H2Response mResponse;
    private static final String TAG = Utils.getTag(SetAgreementStatusAPICall.class);
    final private Map<String, Boolean> mHouseholdAgreements;

    public SetAgreementStatusAPICall(final Map<String, Boolean> householdAgreements,
                                     IStatusIPCCallback callback) {
        super(false);

        mCallback = callback;
        mHouseholdAgreements = householdAgreements;
    }

    @Override
    protected final void run() {
        // Locks are held from here until callback() or callbackException(), so one of them must
        // follow run() to release them.
        acquireLocks();

        // Sync from MAP to make sure data is updated before we set state
        mMAPController.syncFromMAP();

        mResponse = mHouseholdController.setAgreementStatus(mHouseholdAgreements);
    }

    @Override
    protected final void callback() throws RemoteException {
        releaseLocks();

        mCallback.onResult(mResponse);
    }

    @Override
    protected final void callbackException(final Exception exception) throws RemoteException {
        releaseLocks();

        Log.e(TAG, this.getClass().getSimpleName() + " failed.", exception);

        final String message = this.getClass().getSimpleName() + " failed.";
        // The reply carries a fixed class-name message, and the exception itself goes only to the
        // log.
        mCallback.onResult(H2Response.failure(message));
    }
}
