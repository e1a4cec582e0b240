package com.amazon.alta.h2clientservice.apicall;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.alta.h2shared.aidl.getsharedbenefits.GetSharedBenefitsResponse;
import com.amazon.alta.h2shared.aidl.getsharedbenefits.IGetSharedBenefitsIPCCallback;
import com.amazon.alta.h2shared.models.Beneficiary;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * GetSharedBenefits API call.
 */
public class GetSharedBenefitsAPICall extends AbstractHouseholdAPICall {
    /**
     * Logging tag.
     */
    private static final String TAG = Utils.getTag(GetSharedBenefitsAPICall.class);

    /**
     * Callback. Used to provide the shared benefits back to the caller.
     */
    private final IGetSharedBenefitsIPCCallback mCallback;

    /**
     * Response.
     */
    private GetSharedBenefitsResponse mResponse;

    /**
     * Constructor.
     *
     * @param callback Callback, used to provide the shared benefits back to calling process.
     */
    public GetSharedBenefitsAPICall(final IGetSharedBenefitsIPCCallback callback) {
        // Does not require a clean household; after a failed sync, benefits are read from the
        // household as it stands.
        super(false);
        mCallback = callback;
    }

    @Override
    protected final void run() {
        super.run();

        final Collection<Beneficiary> benefits = mHouseholdController.getSharedBenefits();

        // A null collection becomes an empty list, which the caller cannot tell apart from having
        // no benefits.
        if (benefits != null) {
            // Return the beneficiaries (can be empty)
            mResponse = new GetSharedBenefitsResponse(new ArrayList<>(benefits));
        } else {
            // Error condition
            mResponse = new GetSharedBenefitsResponse(new ArrayList<>(0));
        }
    }

    @Override
    protected final void callback() throws RemoteException {
        super.callback();
        // Any exception from the callback, IPC failures included, is only logged here, so
        // execute() still logs the call as finished.
        try {
            mCallback.onResult(mResponse);
        } catch (Exception e) {
            Log.e(TAG, "getSharedBenefits callback failed", e);
        }
    }

    @Override
    protected final void callbackException(final Exception exception) throws RemoteException {
        super.callbackException(exception);
        Log.e(TAG, getClass().getSimpleName() + " failed.", exception);

        // Return a failed response
        mResponse = new GetSharedBenefitsResponse();
        // The failure reason is the exception message, which can be null.
        mResponse.setFailed(exception.getMessage());
        mCallback.onResult(mResponse);
    }
}
