package com.amazon.alta.h2clientservice.apicall;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2shared.helpers.UserHelper;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * Abstract base class of all API calls.
 */
public abstract class AbstractAPICall {
    /**
     * Logging tag.
     */
    private static final String TAG = Utils.getTag(AbstractAPICall.class);

    /**
     * User helper, used to check which user the process runs as.
     */
    private final UserHelper mUserHelper = H2Application.getManagerFactory().getUserHelper();

    /**
     * Only a process running as user zero may build an API call; any other user makes construction
     * fail with IllegalStateException. mUserHelper is already set here because field initializers
     * run before the constructor body.
     */
    public AbstractAPICall() {
        if (!mUserHelper.getProcessUser().equals(0)) {
            throw new IllegalStateException("Must call from user zero.");
        }
    }

    //------------------------------------------------------
    //  Execution.
    //------------------------------------------------------

    /**
     * Execution method, uses the template pattern to handle parts of the execution itself,
     * but delegate other parts to subclasses implementations.
     */
    public final void execute() {
        // Timing starts before run(), so the logged duration covers both the API work and the
        // callback.
        final long startTime = System.currentTimeMillis();
        Log.i(TAG, "Starting " + this.getClass().getSimpleName() + ".");

        // Perform API call and capture thrown errors.
        Exception apiException = null;
        // Any Exception from run() is held rather than thrown, so the caller always receives
        // exactly one of the two callbacks.
        try {
            run();
        } catch (Exception e) {
            apiException = e;
        }

        // Create and execute the callback.
        try {
            // The success callback runs only when run() returned without throwing; otherwise the
            // failure callback gets the exception.
            if (apiException == null) {
                callback();
            } else {
                callbackException(apiException);
            }

            // Log out execution time.
            final long executionTime = System.currentTimeMillis() - startTime;
            Log.i(TAG, "Finished " + getClass().getSimpleName() + " in " + executionTime + "ms.");
        } catch (RemoteException e) {
            // Only IPC failures are caught here; in that case the finished line with the duration
            // is not logged.
            Log.e(TAG, "RemoteException while attempting callback in "
                    + getClass().getSimpleName() + ".", e);
        }
    }

    /**
     * Execute the API call itself.
     */
    protected abstract void run();

    /**
     * Create and execute the callback, which should be specific to the return type of the API
     * call's interface.
     *
     * @throws RemoteException - Thrown in the event of Android IPC failure.
     */
    protected abstract void callback() throws RemoteException;

    /**
     * Create and execute a "failed" callback, if any exception occurred in {@link #run()}
     * throw which caused the API call to fail. Response should explicitly indicate error status to
     * caller.
     *
     * @param exception - The exception that caused the API call to fail.
     * @throws RemoteException - Thrown in the event of Android IPC failure.
     */
    protected abstract void callbackException(Exception exception) throws RemoteException;
}
