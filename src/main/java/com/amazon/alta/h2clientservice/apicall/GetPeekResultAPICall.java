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
 * GetPeekResult API call.
 */
public final class GetPeekResultAPICall extends AbstractHouseholdAPICall {
    /**
     * Logging tag.
     */
    private static final String TAG = Utils.getTag(GetPeekResultAPICall.class);

    /**
     * Callback. Used to provide the peeks back to the caller.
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
     * @param state User State
     * @param role User Role
     * @param callback Callback, used to provide the peeks back to calling process.
     */
    public GetPeekResultAPICall(final UserState state,
                                final HouseholdRole role,
                                final IGetUsersIPCCallback callback) {
        // Does not require a clean household: if the cloud sync fails, peeks are read from the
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
        final Collection<AmazonUser> users = mHouseholdController.getPeekResult(mState, mRole);

        // A null collection is sent back as an empty list, so the caller cannot tell it apart from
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
        // Releases the locks before the result goes out over IPC.
        super.callback();
        mCallback.onResult(mResponse);
    }

    @Override
    protected final void callbackException(final Exception exception) throws RemoteException {
        super.callbackException(exception);
        Log.e(TAG, getClass().getSimpleName() + " failed.", exception);

        // Return a failed response
        mResponse = new GetUsersResponse();
        // The message can be null when the exception carries none.
        mResponse.setFailed(exception.getMessage());
        mCallback.onResult(mResponse);
    }
}
