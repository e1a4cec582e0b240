package com.amazon.alta.h2clientservice.apicall;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.alta.h2shared.aidl.getusers.GetUsersResponse;
import com.amazon.alta.h2shared.aidl.getusers.IGetUsersIPCCallback;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * GetUsers API call.
 */
public class GetUsersAPICall extends AbstractHouseholdAPICall {
    /**
     * Logging tag.
     */
    private static final String TAG = Utils.getTag(GetUsersAPICall.class);

    /**
     * Callback. Used to provide the users back to the caller.
     */
    private final IGetUsersIPCCallback mCallback;

    /**
     * State of the user to get.
     */
    private final UserState mState;

    /**
     * Role of the user to get.
     */
    private final HouseholdRole mRole;

    /**
     * Response.
     */
    private GetUsersResponse mResponse;

    /**
     * Constructor.
     *
     * @param state Filter for State
     * @param role  Filter for HouseholdRole
     * @param callback Callback, used to provide the users back to calling process.
     */
    public GetUsersAPICall(final UserState state,
                           final HouseholdRole role,
                           final  IGetUsersIPCCallback callback) {
        // Does not require a clean household: a failed cloud sync still returns users from the
        // household as it stands.
        super(false);
        mCallback = callback;
        mState = state;
        mRole = role;
    }

    @Override
    protected final void run() {
        super.run();

        // Filters by the given state and role.
        final Collection<AmazonUser> users = mHouseholdController.getUsers(mState, mRole);

        // A null collection is returned as an empty list, which looks the same to the caller as
        // having no matching users.
        if (users != null) {
            // Return the users (can be empty)
            mResponse = new GetUsersResponse(new ArrayList<>(users));
        } else {
            // Error condition
            mResponse = new GetUsersResponse(new ArrayList<>(0));
        }
    }

    @Override
    protected final void callback() throws RemoteException {
        super.callback();
        // Releases the household locks before the users are sent back.
        mCallback.onResult(mResponse);
    }

    @Override
    protected final void callbackException(final Exception exception) throws RemoteException {
        super.callbackException(exception);
        Log.e(TAG, getClass().getSimpleName() + " failed.", exception);

        // Return a failed response
        mResponse = new GetUsersResponse();
        // The failure reason is the exception message, which can be null.
        mResponse.setFailed(exception.getMessage());
        mCallback.onResult(mResponse);
    }
}
