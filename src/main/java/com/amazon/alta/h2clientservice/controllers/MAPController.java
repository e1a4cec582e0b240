package com.amazon.alta.h2clientservice.controllers;

import android.os.AsyncTask;
import android.util.Log;

import com.amazon.alta.h2clientservice.controllers.reconcilers.MAPReconciler;
import com.amazon.alta.h2clientservice.models.MAPModel;
import com.amazon.alta.h2shared.helpers.UserHelper;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.Collection;

/**
 * A controller which syncs the current local MAP info from MAP.  It will attempt to locally
 * reconcile our existing accounts with our registered MAP accounts, and will prune or add accounts accordingly.
 */
public class MAPController {
    final UserHelper mUserHelper;
    private static final String TAG = Utils.getTag(MAPController.class);
    private final HouseholdController mHouseholdController;
    private final MAPModel mBaseMAPModel;
    private final MAPModel mRemoteMAPModel;
    private final MAPReconciler mMAPReconciler;

    /**
     * @param householdController The {@link HouseholdController} used to apply account changes to the
     *                            device and to force a {@link HouseholdController#syncFromCloud} when
     *                            the COR or PFM changes.
     */
    public MAPController(final HouseholdController householdController, final PersistenceController persistenceController, final UserHelper userHelper,
                         final MAPModel baseMAPModel, final MAPModel remoteMAPModel, final MAPReconciler mapReconciler) {
        mHouseholdController = householdController;
        mUserHelper = userHelper;
        mBaseMAPModel = baseMAPModel;
        // The persistence controller is attached before loadBaseModel fills the base model, so it
        // is already observing when the base model first changes.
        mBaseMAPModel.addObserver(persistenceController);
        mRemoteMAPModel = remoteMAPModel;
        mMAPReconciler = mapReconciler;

        loadBaseModel();
    }

    private void loadBaseModel() {
        final Collection<AmazonUser> localUsers = mHouseholdController.getUsers(UserState.REGISTERED, null);
        // Clearing first makes every reload replace the account list instead of appending to it.
        // This matters because the base model is reloaded after each sync.
        mBaseMAPModel.clear();

        if (Utils.isNotEmpty(localUsers)) {
            for (final AmazonUser au : localUsers) {
                mBaseMAPModel.add(au.getDirectedId());
            }
        }

        // The base MAP model also tracks the current COR and PFM
        mBaseMAPModel.setCOR(mUserHelper.getMAPCountryOfResidence());
        // COR and PFM are only refreshed here. The base values therefore stay as captured at
        // construction or at the last sync that found an account diff.
        mBaseMAPModel.setPFM(mUserHelper.getMAPMarketplaceId());
    }

    /**
     * This method will perform a reconciliation against MAP to align our MAP accounts list.
     */
    public final void syncFromMAP() {
        // The remote model is rebuilt from scratch on each sync, so accounts no longer in MAP drop
        // out of it.
        mRemoteMAPModel.clear();

        for (final String directedId : mUserHelper.getMAPAccounts()) {
            mRemoteMAPModel.add(directedId);
        }

        mRemoteMAPModel.setCOR(mUserHelper.getMAPCountryOfResidence());
        mRemoteMAPModel.setPFM(mUserHelper.getMAPMarketplaceId());

        // Apply a reconciliation to the MAP models to determine any sorta diffs
        if (mMAPReconciler.reconcile(mBaseMAPModel, mRemoteMAPModel)) {
            // A diff was indeed discovered!
            // If user 0 was removed from MAP, the whole device is reset; otherwise the removed
            // users are taken off the device one by one.
            final AmazonUser user0 = mHouseholdController.getUser(0);
            // When there is no user 0, the removed accounts always take the per-user removal path
            // below.
            if (user0 != null && mMAPReconciler.getRemovedItems().contains(user0.getDirectedId())) {
                // The diff contains user 0, so we reset the device
                mHouseholdController.resetDevice();
                // After a reset the base is empty, so the added-account loop below can still
                // initialize the default user for MAP account 0.
                mBaseMAPModel.clear();
            } else {
                // Remove any existing users
                for (final String removedDirectedId : mMAPReconciler.getRemovedItems()) {
                    final AmazonUser user = mHouseholdController.getUser(removedDirectedId);
                    if (user != null) {
                        mHouseholdController.removeUserFromDevice(user, false);
                    } else {
                        Log.w(TAG, "Tried to remove a user that didn't exist in the model.");
                    }
                }
            }

            // Add any new users
            for (final String directedId : mMAPReconciler.getAddedItems()) {
                final AmazonUser user = mHouseholdController.getUser(directedId);
                if (user != null) {
                    // We have a local record of this user, so we'll just add it to the device
                    mHouseholdController.addExistingUserToDevice(user);
                } else if (mBaseMAPModel.isEmpty() && directedId.equals(mUserHelper.getMAPAccount(0))) {
                    // We don't have a local record of this user, but it represents user 0, so we'll
                    // initialize the default user.
                    mHouseholdController.initializeDefaultUser();
                }
                // Otherwise, we've encountered a directedId which we don't know about, so we should
                // assume that it's an unnecessary registration and unregister it from MAP, unless it's user 0.
                else if (directedId.equals(mUserHelper.getMAPAccount(0))) {
                    Log.e(TAG, "Found an unrecognized MAP user (directedId=" + directedId + "), but "
                            + "keeping hands off since it's user 0.");
                } else {
                    Log.e(TAG, "Deregistering unrecognized MAP user (directedId=" + directedId + ") "
                            + "in a background thread.");
                    // Deregistration is not awaited. The loadBaseModel call below and the next
                    // sync may still run before it completes.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(final Void... params) {
                            mUserHelper.deregisterMAPAccount(directedId);
                            return null;
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

            // The base is rebuilt from the device's REGISTERED users, not from the remote list.
            // Added accounts that were ignored or deregistered therefore stay out of the base.
            loadBaseModel();
        }

        // If the CORs differ or the PFMs differ, we'll want to resync our HouseholdModel.
        if (mMAPReconciler.corChanged() || mMAPReconciler.pfmChanged()) {
            Log.i(TAG, "Triggering a household sync due to a COR/PFM change.");
            mHouseholdController.syncFromCloud();
        }
    }
}
