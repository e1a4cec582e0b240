/*
 * Answers a blocking query for household users filtered by state and role. run() asks the
 * household controller for the matching users and stores them in mResponse, together with whether
 * the base household model is within a transaction. callback() then sends that response to the IPC
 * callback. On failure, callbackException() sends a failed response carrying the exception message
 * instead.
 */
package com.amazon.alta.h2clientservice.apicall;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.models.HouseholdModel;
import com.amazon.alta.h2shared.aidl.getusers.GetUsersBlockingResponse;
import com.amazon.alta.h2shared.aidl.getusers.IGetUsersBlockingIPCCallback;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * APICall implementation for IHouseholdService.getUsersBlocking()
 */
public final class GetUsersBlockingAPICall extends AbstractHouseholdAPICall {

    private static final String TAG = Utils.getTag(GetUsersBlockingAPICall.class);

    private final IGetUsersBlockingIPCCallback mCallback;
    private final UserState mState;
    private final HouseholdRole mRole;
    private GetUsersBlockingResponse mResponse;

    public GetUsersBlockingAPICall(final UserState state,
                                   final HouseholdRole role,
                                   final IGetUsersBlockingIPCCallback callback) {
        super(false);

        mCallback = callback;
        mState = state;
        mRole = role;
    }

    @Override
    protected final void run() {
        super.run();

        // State and role are passed through unchanged, and the household controller decides how
        // each one filters.
        final Collection<AmazonUser> users = mHouseholdController.getUsersBlocking(mState, mRole);

        final HouseholdModel baseHousehold = H2Application.getModelFactory().getBaseHouseholdModel();

        // A null collection from the controller yields an empty list, with the transaction flag
        // forced to false rather than read from the model. Otherwise the users are copied into a
        // new ArrayList.
        mResponse = (users != null)
                ? new GetUsersBlockingResponse(new ArrayList<>(users), baseHousehold.withinTransaction())
                : new GetUsersBlockingResponse(new ArrayList<>(0), false);
    }

    @Override
    protected final void callback() throws RemoteException {
        super.callback();

        mCallback.onResult(mResponse);
    }

    @Override
    protected final void callbackException(final Exception exception) throws RemoteException {
        super.callbackException(exception);

        Log.e(TAG, this.getClass().getSimpleName() + " failed.", exception);

        mResponse = new GetUsersBlockingResponse();
        mResponse.setFailed(exception.getMessage());
        mCallback.onResult(mResponse);
    }
}
