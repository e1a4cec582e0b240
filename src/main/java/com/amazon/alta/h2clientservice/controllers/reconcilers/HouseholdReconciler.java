package com.amazon.alta.h2clientservice.controllers.reconcilers;

import android.util.Log;

import com.amazon.alta.h2clientservice.models.AbstractModel;
import com.amazon.alta.h2clientservice.models.HouseholdModel;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Diffs two household models into added, removed and modified users, keyed by
 * AmazonUser.getRelevantId.
 */
public class HouseholdReconciler implements IReconciler<AmazonUser> {
    private static final String TAG = Utils.getTag(HouseholdReconciler.class);
    private final Collection<AmazonUser> mAddedUsers = new HashSet<AmazonUser>();
    private final Collection<AmazonUser> mRemovedUsers = new HashSet<AmazonUser>();
    private final Collection<AmazonUser> mModifiedUsers = new HashSet<AmazonUser>();
    private boolean mHouseholdIdChanged;
    private boolean mHouseholdRemoved;

    @Override
    public final boolean reconcile(final AbstractModel<AmazonUser> oldModel, final AbstractModel<AmazonUser> newModel) {
        // All results are reset on each call. The getters return these same live sets, so callers
        // must copy them before the next reconcile.
        mAddedUsers.clear();
        mRemovedUsers.clear();
        mModifiedUsers.clear();
        mHouseholdIdChanged = false;
        mHouseholdRemoved = false;

        final Collection<AmazonUser> oldUsers = oldModel.getItems();
        final Collection<AmazonUser> newUsers = newModel.getItems();

        if (Utils.isNullOrEmpty(oldUsers) && Utils.isNullOrEmpty(newUsers)) {
            // Both models are empty, so there is nothing to reconcile
        } else if (Utils.isNullOrEmpty(newUsers)) {
            Log.i(TAG, "HouseholdReconciler detected an empty new HouseholdModel, " +
                    "this means the device should be wiped of everyone but user 0.");

            // An empty new model removes every old user, including the one with Android id 0.
            mRemovedUsers.addAll(oldUsers);
            mHouseholdRemoved = true;
        } else {
            final Set<String> matchedOldIds = new HashSet<String>();
            final Map<String, AmazonUser> oldUsersMap = new HashMap<String, AmazonUser>(oldUsers.size());
            for (final AmazonUser user : oldUsers) {
                // If two old users share a relevant id, the later one wins. The earlier one is
                // never reported as removed.
                oldUsersMap.put(AmazonUser.getRelevantId(user), user);
            }

            for (final AmazonUser newUser : newUsers) {
                AmazonUser oldUser = oldUsersMap.get(AmazonUser.getRelevantId(newUser));

                /*
                 * First, we attempt to match up new users that carry a "pendingId" with the
                 * existing user stored under that id.
                 */
                if (oldUser == null && Utils.isNotEmpty(newUser.getPendingId())) {
                    // The pendingId fallback lets a user whose relevant id changed match its old
                    // record. It is then reported as modified instead of as one add plus one
                    // remove.
                    oldUser = oldUsersMap.get(newUser.getPendingId());
                }

                /*
                 * Next, we'll add any newly-encountered users to our added list
                 */
                if (oldUser == null) {
                    mAddedUsers.add(newUser);
                } else {
                    /*
                     * Otherwise... if our new member differs from the existing user in some way,
                     * we'll add it to the modified list.
                     */
                    if (newUser.hashCode() != oldUser.hashCode()) {
                        mModifiedUsers.add(newUser);
                    }

                    // Mark this old user as matched
                    matchedOldIds.add(AmazonUser.getRelevantId(oldUser));
                }
            }

            /*
             * Last, any old user who wasn't matched by a new user is interpreted as a removal.
             */
            oldUsersMap.keySet().removeAll(matchedOldIds);
            // Example: old keys {a,b,c}, matched {a,c} gives removed {b}.
            if (!oldUsersMap.isEmpty()) {
                for (final AmazonUser user : oldUsersMap.values()) {
                    mRemovedUsers.add(user);

                    // Removing the user with Android ID 0 means the household was removed
                    if (user.getAndroidId() != null && user.getAndroidId().equals(0)) {
                        mHouseholdRemoved = true;
                    }
                }
            }

            /*
             * Finally, a bit of logging
             */
            if ((mAddedUsers.size() + mRemovedUsers.size() + mModifiedUsers.size()) > 0) {
                Log.i(TAG, "HouseholdReconciler detected a diff between old and new HouseholdModels " +
                        "(added=" + mAddedUsers.size() +
                        ", removed=" + mRemovedUsers.size() +
                        ", modified=" + mModifiedUsers.size() + ").");
            }
        }

        // Both models must be HouseholdModel, or this cast throws. An id going from empty to set
        // counts as changed, and so does one going from set to null.
        mHouseholdIdChanged = Utils.isNullOrEmpty(((HouseholdModel)oldModel).getHouseholdId())
                ? Utils.isNotEmpty(((HouseholdModel) newModel).getHouseholdId())
                : !((HouseholdModel) oldModel).getHouseholdId().equals(((HouseholdModel) newModel).getHouseholdId());

        // A household id change alone does not make this return true. Callers must check
        // householdIdChanged separately.
        return (mAddedUsers.size() + mRemovedUsers.size() + mModifiedUsers.size()) > 0;
    }

    @Override
    public final Collection<AmazonUser> getAddedItems() {
        return mAddedUsers;
    }

    @Override
    public final Collection<AmazonUser> getModifiedItems() {
        return mModifiedUsers;
    }

    @Override
    public final Collection<AmazonUser> getRemovedItems() {
        return mRemovedUsers;
    }

    public final boolean householdIdChanged() {
        return mHouseholdIdChanged;
    }
}
