package com.amazon.alta.h2clientservice.apicall;

import android.os.RemoteException;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.controllers.HouseholdController;
import com.amazon.alta.h2clientservice.controllers.MAPController;

/**
 * Base for API calls working on the household. Locks the household, syncs from MAP and
 * fails if the household remains dirty while a clean household is required.
 */
public abstract class AbstractHouseholdAPICall extends AbstractAPICall {
    /**
     * Household Controller, where all operations for managing the logical household occur.
     */
    final HouseholdController mHouseholdController;

    /**
     * Map Controller, which is in charge all interactions with Map Service
     */
    final MAPController mMAPController;

    /**
     * Flag indicating if a fully synced household is required for the API call to complete
     * successfully. If no connection can be established to MAP when required, the calls will
     * fail, but if it is not required, best attempts will be made.
     */
    private final boolean mCleanHouseholdRequired;

    /**
     * Constructor.
     *
     * @param cleanHouseholdRequired - Indicating if a fully synced household is required for
     *                                 the API call to complete successfully.
     */
    public AbstractHouseholdAPICall(final boolean cleanHouseholdRequired) {
        // Both controllers are fetched once, when the call object is built, and reused for the
        // whole call.
        mHouseholdController = H2Application.getControllerFactory().getHouseholdController();
        mMAPController = H2Application.getControllerFactory().getMAPController();
        mCleanHouseholdRequired = cleanHouseholdRequired;
    }

    //------------------------------------------------------
    //  API Call
    //------------------------------------------------------

    @Override
    protected void run() {
        // Locks are taken before any sync and stay held after run() returns. They are released
        // only in callback() or callbackException(), so overrides of those must call super.
        acquireLocks();

        // The MAP sync runs on every call, whatever mCleanHouseholdRequired is.
        mMAPController.syncFromMAP();

        // When a clean household is not required, a failed cloud sync is ignored and the call
        // carries on with the household as it stands.
        if (!mHouseholdController.syncFromCloudIfDirty().succeeded() && mCleanHouseholdRequired) {
            // Failed, and a clean household is required in order to proceed.
            throw new IllegalStateException("Household is dirty and we were unable to clean it.");
        }
    }

    @Override
    protected void callback() throws RemoteException {
        releaseLocks();
    }

    @Override
    protected void callbackException(final Exception exception) throws RemoteException {
        releaseLocks();
    }

    //------------------------------------------------------
    //  Long running locks.
    //------------------------------------------------------

    protected final void acquireLocks() {
        // Lock the household.
        mHouseholdController.acquireLock();
        // Start long-running transaction.
        mHouseholdController.startTransaction();
    }

    /**
     * Undoes acquireLocks() in reverse order: the transaction ends before the household lock is
     * released.
     */
    protected final void releaseLocks() {
        // End the long-running transaction.
        mHouseholdController.endTransaction();
        // Unlock the household.
        mHouseholdController.releaseLock();
    }
}
