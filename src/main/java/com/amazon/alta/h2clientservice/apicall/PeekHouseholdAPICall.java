package com.amazon.alta.h2clientservice.apicall;

import android.os.RemoteException;

import com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.UserExperience;
import com.amazon.alta.h2shared.models.UserMetadata;

/**
 * PeekHousehold API Call
 */
public final class PeekHouseholdAPICall extends AbstractHouseholdAPICall {

    /**
     * Callback
     */
    private final IUserIPCCallback mCallback;

    /**
     * Token to peek the household with
     */
    private final String mToken;

    /**
     * Amazon Directed ID of the user peeking the household
     */
    private final String mDirectedId;

    /**
     * Response
     */
    private UserResponse mResponse;

    /**
     * Constructor
     *
     * @param directedId Amazon Directed ID
     * @param token DM Token
     * @param callback Callback
     */
    public PeekHouseholdAPICall(final String directedId,
                                final String token,
                                final IUserIPCCallback callback) {
        // Requires a clean household; if it cannot be synced, no peek is made and the caller gets
        // the failure response.
        super(true);
        mCallback = callback;
        mToken = token;
        mDirectedId = directedId;
    }

    @Override
    protected final void run() {
        // Locks and syncs before the peek.
        super.run();
        // Peek with a default role and experience.
        final UserMetadata data = new UserMetadata(HouseholdRole.ADULT, UserExperience.STANDARD,
                null, null, null, null, null, null);
        // Always peeks as ADULT with STANDARD experience, with the other metadata fields null.
        mResponse = mHouseholdController.peekHousehold(data, mDirectedId, mToken);
    }

    @Override
    protected final void callback() throws RemoteException {
        super.callback();
        // Releases the locks before the result goes out over IPC.
        mCallback.onResult(mResponse);
    }

    @Override
    protected final void callbackException(final Exception exception) throws RemoteException {
        super.callbackException(exception);
        // The exception is neither logged nor passed on; the caller sees only the class name.
        mCallback.onResult(UserResponse.failure(getClass().getSimpleName() + " failed."));
    }
}
