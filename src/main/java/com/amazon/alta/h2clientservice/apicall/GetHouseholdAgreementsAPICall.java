/*
 * Serves a request for the household's agreements. run() fetches the response from the household
 * controller into mResponse, and callback() then hands it to the IPC callback, so run() must come
 * first. If the call fails, callbackException() sends a failed response carrying the exception
 * message instead, so the caller gets one result either way.
 */
package com.amazon.alta.h2clientservice.apicall;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.alta.h2shared.aidl.gethouseholdagreements.GetHouseholdAgreementsResponse;
import com.amazon.alta.h2shared.aidl.gethouseholdagreements.IGetHouseholdAgreementsIPCCallback;
import com.amazon.alta.h2shared.utils.Utils;

/*
 * APICall implementation for IHouseholdService.getHouseholdAgreements()
 */
public class GetHouseholdAgreementsAPICall extends AbstractHouseholdAPICall {

    private static final String TAG = Utils.getTag(GetHouseholdAgreementsAPICall.class);

    private final IGetHouseholdAgreementsIPCCallback mCallback;
    private GetHouseholdAgreementsResponse mResponse;

    public GetHouseholdAgreementsAPICall(IGetHouseholdAgreementsIPCCallback callback) {
        super(false);
        mCallback = callback;
    }

    @Override
    protected final void run() {
        super.run();

        mResponse = mHouseholdController.getHouseholdAgreements();
    }

    @Override
    protected final void callback() throws RemoteException {
        super.callback();

        // Any exception while delivering the result is logged here rather than thrown.
        try {
            mCallback.onResult(mResponse);
        } catch (Exception e) {
            Log.e(TAG, "getHouseholdAgreements callback failed", e);
        }
    }

    @Override
    protected final void callbackException(final Exception exception) throws RemoteException {
        super.callbackException(exception);

        Log.e(TAG, this.getClass().getSimpleName() + " failed.", exception);

        // A fresh response replaces whatever run() may have stored, so partial data is not sent
        // alongside the failure flag.
        mResponse = new GetHouseholdAgreementsResponse();
        mResponse.setFailed(exception.getMessage());
        mCallback.onResult(mResponse);
    }
}
