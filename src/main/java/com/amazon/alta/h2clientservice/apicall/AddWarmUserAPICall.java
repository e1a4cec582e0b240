/*
 * Creates a warm user from a directed ID and token while the household is locked, and reports the
 * result over IPC. run() first takes the locks and syncs through the base class, then builds
 * default metadata and asks the household controller to create the user; the base execute() then
 * picks callback() or callbackException(), each of which releases the locks before answering the
 * caller.
 */
package com.amazon.alta.h2clientservice.apicall;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.UserExperience;
import com.amazon.alta.h2shared.models.UserMetadata;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * AddWarmUserAPICall
 */
public class AddWarmUserAPICall extends AbstractHouseholdAPICall {

    /**
     * AddWarmUserAPICall API Call Logging Tag
     */
    private static final String TAG = Utils.getTag(AddWarmUserAPICall.class);

    /**
     * Callback
     */
    private final IUserIPCCallback mCallback;

    /**
     * Amazon Directed ID
     */
    private final String mDirectedId;

    /**
     * DM Token
     */
    private final String mToken;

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
    public AddWarmUserAPICall(final String directedId,
                              final String token,
                              final IUserIPCCallback callback) {
        super(true);
        mCallback = callback;
        mDirectedId = directedId;
        mToken = token;
    }

    @Override
    protected final void run() {
        // Must come before the create call: it holds the lock and transaction and throws if the
        // household stays unsynced, skipping creation.
        super.run();
        // Create with a default role and experience.
        final UserMetadata data = new UserMetadata(HouseholdRole.ADULT, UserExperience.STANDARD,
                null, null, null, null, null, null);
        mResponse = mHouseholdController.createWarmUser(data, mDirectedId, mToken);
    }

    @Override
    protected final void callback() throws RemoteException {
        // Locks are released before onResult, so an IPC failure there, which execute() only logs,
        // leaves nothing held.
        super.callback();
        mCallback.onResult(mResponse);
    }

    @Override
    protected final void callbackException(final Exception exception) throws RemoteException {
        super.callbackException(exception);
        Log.e(TAG, getClass().getSimpleName() + " failed.", exception);
        mCallback.onResult(UserResponse.failure(getClass().getSimpleName() + " failed."));
    }

}
