package com.amazon.alta.h2clientservice.apicall;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * API calls belong to this class if they register an existing adult user on the device.
 */
public class RegisterExistingAdultAPICall extends AbstractHouseholdAPICall {
    /**
     * Log tag.
     */
    private static final String TAG = Utils.getTag(RegisterExistingAdultAPICall.class);

    /**
     * {@link IUserIPCCallback} that should be used to notify the caller of results and
     * exceptions.
     */
    private final IUserIPCCallback mCallback;

    /**
     * User to register.
     */
    private final AmazonUser mUser;

    /**
     * User's password.
     */
    private final String mPassword;

    /**
     * This holds the response received from executing this call, {@link #run()}, to be
     * used in {@link #callback()}.
     */
    private UserResponse mResponse;

    /**
     * Constructs the API call with the specified parameters.
     *
     * @param user The {@link AmazonUser} to register.
     *
     * @param password A String object representing the user's password.
     *
     * @param callback The {@link IUserIPCCallback} to deliver results and exceptions.
     */
    public RegisterExistingAdultAPICall(final AmazonUser user,
                                        final String password,
                                        final IUserIPCCallback callback) {
        // Setup and teardown are left to the base run(), callback() and callbackException(), which
        // each override below calls first.
        super(true);

        mCallback = callback;
        mUser = user;
        mPassword = password;
    }

    @Override
    protected final void run() {
        super.run();
        // The outcome is held in mResponse and not sent here. callback() delivers it, so it means
        // something only after run() has returned.
        mResponse = mHouseholdController.registerExistingUserWithAndroidId(mUser, mPassword);
    }

    @Override
    protected final void callback() throws RemoteException {
        super.callback();
        mCallback.onResult(mResponse);
    }

    @Override
    protected final void callbackException(final Exception e) throws RemoteException {
        super.callbackException(e);
        // The exception is only logged here. The caller gets a generic failure naming this class,
        // so it still receives a result.
        Log.e(TAG, getClass().getSimpleName() + " failed.", e);
        mCallback.onResult(UserResponse.failure(getClass().getSimpleName() + " failed."));
    }
}
