package com.amazon.alta.h2clientservice.models;

import android.util.SparseArray;

import com.amazon.alta.h2clientservice.controllers.reconcilers.HouseholdReconciler;
import com.amazon.alta.h2clientservice.controllers.reconcilers.IReconciler;
import com.amazon.alta.h2clientservice.utils.IconUtilities;
import com.amazon.alta.h2shared.helpers.UserHelper;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.alta.h2shared.utils.AvatarSortOrderUtils;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This class represents the user models within a household.
 */
public final class HouseholdModel extends AbstractModel<AmazonUser> {

    /**
     * The id of the household this model represents.
     */
    private String mHouseholdId;

    /**
     * A map of all items in the model mapped by directedId.
     */
    private final Map<String, AmazonUser> mDirectedIdToUserMap;

    /**
     * A map of all items in the model mapped by pendingId.
     */
    private final Map<String, AmazonUser> mPendingIdToUserMap;

    /**
     * A map of all items in the model mapped by android ID.
     */
    private final SparseArray<AmazonUser> mAndroidIdToUserArray;

    /**
     * This maps the AmazonUser items by role into a Collection.
     */
    private final Map<HouseholdRole, Collection<AmazonUser>> mRoleToUsersMap;

    /**
     * This maps the AmazonUser items by state into a Collection.
     */
    private final Map<UserState, Collection<AmazonUser>> mStateToUsersMap;

    /**
     * Updating any fields of any users in the household must be done with this
     * synchronization mechanism held.
     */
    private final ReentrantReadWriteLock mLock;

    /**
     * A helper used to get iconPath for users which do not have a custom one set.
     */
    private final IconUtilities mIconUtilities;

    /**
     * A helper used to set the icons of Android users.
     */
    private UserHelper mUserHelper;

    /**
     * Reconciler of HouseholdModel
     */
    private HouseholdReconciler mHouseholdReconciler;

    /**
     * Constructor.
     *
     * @param householdReconciler
     *         IReconciler<ITEM_TYPE>
     */
    public HouseholdModel(HouseholdReconciler householdReconciler, final UserHelper helper,
                          final IconUtilities iconUtilities) {
        super();
        // Fair lock: waiting threads acquire it roughly in arrival order.
        mLock = new ReentrantReadWriteLock(true);
        mHouseholdReconciler = householdReconciler;
        mUserHelper = helper;
        mIconUtilities = iconUtilities;
        mHouseholdId = null;
        mDirectedIdToUserMap = new HashMap<>();
        mPendingIdToUserMap = new HashMap<>();
        mAndroidIdToUserArray = new SparseArray<>();
        mRoleToUsersMap = new EnumMap<>(HouseholdRole.class);
        mStateToUsersMap = new EnumMap<>(UserState.class);
    }

    @Override
    protected final AbstractModel<AmazonUser> createSnapshot() {
        // The snapshot shares the reconciler and helpers but not the household id. Each user is
        // re-added through add, so it is re-cloned, re-indexed and has its Android icon set again.
        HouseholdModel snapshot = new HouseholdModel(mHouseholdReconciler, mUserHelper, mIconUtilities);

        for (AmazonUser user : mItems) {
            snapshot.add(user);
        }

        return snapshot;
    }

    @Override
    protected final IReconciler<AmazonUser> getReconciler() {
        return mHouseholdReconciler;
    }

    /**
     * Determine if this household already has the maximum number of adult users, pending adults included.
     *
     * @return boolean True if the household cannot have another adult user, false if it can.
     */
    public final boolean isAtAdultCapacity() {
        boolean atAdultCapacity = false;

        Collection<AmazonUser> adultUsers = getItems(HouseholdRole.ADULT);
        int adultCount = adultUsers != null ? adultUsers.size() : 0;

        Collection<AmazonUser> pendingUsers = getItems(HouseholdRole.PENDING_ADULT);
        int pendingCount = pendingUsers != null ? pendingUsers.size() : 0;

        int adultAndPendingCount = adultCount + pendingCount;

        // Adults and pending adults share one limit of 2. For example, 1 adult and 1 pending adult
        // is already at capacity.
        if (adultAndPendingCount >= 2) {
            atAdultCapacity = true;
        }

        return atAdultCapacity;
    }

    /**
     * Determine if this household already has the maximum number of child users.
     *
     * @return boolean True if the household cannot have another child user, false if it can.
     */
    public final boolean isAtChildCapacity() {
        boolean atChildCapacity = false;

        Collection<AmazonUser> childUsers = getItems(HouseholdRole.CHILD);
        int numChildUsers = childUsers != null ? childUsers.size() : 0;

        // At most 4 child users; a fifth is refused once 4 exist.
        if (numChildUsers >= 4) {
            atChildCapacity = true;
        }

        return atChildCapacity;
    }

    /**
     * @return The id of the household this model represents.
     */
    public final String getHouseholdId() {
        return mHouseholdId;
    }

    /**
     * Set the id of the household this model represents.
     *
     * @param householdId
     *         The new id for the household.
     */
    public final void setHouseholdId(final String householdId) {
        mHouseholdId = householdId;
    }

    /**
     * Add a new item to the model.
     * This method will update the indexes on directedId, pendingId, androidId, role and state as well.
     *
     * @param user
     *         AmazonUser
     */
    @Override
    public final void add(final AmazonUser user) {
        if (user != null) {
            if (Utils.isNullOrEmpty(user.getIconPath())) {
                // The default icon path is written to the caller's object before cloning, so the
                // caller also sees it.
                user.setIconPath(mIconUtilities.getNextDefaultIconPath(this));
            }

            // The model stores and indexes the object returned by deepClone, not the caller's
            // instance.
            final AmazonUser userClone = user.deepClone();
            super.add(userClone);

            // Empty ids are not indexed, so such a user can only be found through the other
            // indexes.
            if (Utils.isNotEmpty(userClone.getDirectedId())) {
                mDirectedIdToUserMap.put(userClone.getDirectedId(), userClone);
            }
            if (Utils.isNotEmpty(userClone.getPendingId())) {
                mPendingIdToUserMap.put(userClone.getPendingId(), userClone);
            }
            if (userClone.getAndroidId() != null) {
                mAndroidIdToUserArray.put(userClone.getAndroidId(), userClone);
                // Only users with an Android id get their Android user icon updated.
                mUserHelper.setAndroidUserIcon(userClone.getAndroidId(), userClone.getIconPath());
            }

            // Role and state sets are created on first use and are left in place when they become
            // empty.
            Collection<AmazonUser> roleUsers = mRoleToUsersMap.get(userClone.getRole());
            if (roleUsers == null) {
                roleUsers = new HashSet<>();
                mRoleToUsersMap.put(userClone.getRole(), roleUsers);
            }
            roleUsers.add(userClone);

            Collection<AmazonUser> stateUsers = mStateToUsersMap.get(userClone.getState());
            if (stateUsers == null) {
                stateUsers = new HashSet<>();
                mStateToUsersMap.put(userClone.getState(), stateUsers);
            }
            stateUsers.add(userClone);
        }
    }

    /**
     * Modify a user currently in the model.
     * The use case for this method is if a user's friendlyName, icon, state, or role is updated. It cannot be
     * used to change a user's directedId or pendingId, doing so will throw an IllegalArgumentException.
     * This method will update the indexes on role and state as well.
     *
     * @param user
     *         AmazonUser
     */
    public final void modify(final AmazonUser user) {
        if (user != null) {
            // Lookup is by directedId first, then by pendingId, the same order remove uses.
            AmazonUser modifyingUser = mDirectedIdToUserMap.get(user.getDirectedId());
            if (modifyingUser == null) {
                modifyingUser = mPendingIdToUserMap.get(user.getPendingId());
            }

            if (modifyingUser == null) {
                throw new IllegalArgumentException("Argument user does not exist in model.");
            }

            // The stored and given users must be equal. The message treats inequality as a change
            // of directedId or pendingId.
            if (!modifyingUser.equals(user)) {
                throw new IllegalArgumentException("Can not use modify to update directedId or pendingId, "
                        + "only valid use case is promotion but that is done through an explicit call to promote.");
            }

            // A local icon path is only taken when the remote location changed and a stored file
            // is found. Otherwise the given icon path is kept, and add assigns a default if it is
            // empty.
            if (!Utils.stringsEqual(modifyingUser.getIconRemoteLocation(), user.getIconRemoteLocation())) {
                final String iconLocalPath = AvatarSortOrderUtils.findIconStorePath(user.getIconRemoteLocation());
                if (null != iconLocalPath) {
                    // Allow for using the local icon store
                    user.setIconPath(iconLocalPath);
                }
            }

            // This will remove modifyingUser from indexes and add user back in, re-indexing.
            remove(modifyingUser);
            // Removing before adding lets the role and state indexes pick up the new values.
            add(user);
        }
    }

    /**
     * Promote a user currently in the model, from having just a pendingId to a directedId.
     * The use case for this method is if a pending user receives a directedId and should now be treated
     * accordingly. The given user must have both a pendingId and a directedId, and the existing user must not have
     * a directedId yet, otherwise an IllegalArgumentException is thrown.
     * This method will update the indexes on directedId, role, and android id.
     *
     * @param user
     *         AmazonUser
     */
    public final void promote(final AmazonUser user) {
        if (user != null) {
            if (Utils.isNullOrEmpty(user.getPendingId()) || Utils.isNullOrEmpty(user.getDirectedId())) {
                throw new IllegalArgumentException("Invalid user argument, must have both pendingId and directedId.");
            }

            // Get the existing user, and make sure the promotion is valid
            final AmazonUser modifyingUser = mPendingIdToUserMap.get(user.getPendingId());
            if (modifyingUser == null) {
                throw new IllegalArgumentException("Argument user does not exist in model.");
            }

            // Only a user that has no directedId yet can be promoted.
            if (Utils.isNotEmpty(modifyingUser.getDirectedId())) {
                throw new IllegalArgumentException("Invalid promotion, existing user already has directedId.");
            }

            // This will remove modifyingUser from indexes and add user back in, re-indexing.
            remove(modifyingUser);
            // After this, the user is indexed under both its pendingId and its new directedId.
            add(user);
        }
    }

    /**
     * Remove a user from the model.
     * This method will clear the indexes on directedId, pendingId, androidId, role and state as well.
     *
     * @param user
     *         AmazonUser
     */
    @Override
    public final void remove(final AmazonUser user) {
        if (user != null) {
            // Throws IllegalArgumentException when neither id matches, unlike the base class,
            // which ignores unknown items.
            AmazonUser removingUser = mDirectedIdToUserMap.get(user.getDirectedId());
            if (removingUser == null) {
                removingUser = mPendingIdToUserMap.get(user.getPendingId());
            }

            if (removingUser == null) {
                throw new IllegalArgumentException("Argument user does not exist in model.");
            }

            // The instance found in the indexes is removed, so the caller may pass any user
            // carrying the same id.
            super.remove(removingUser);

            if (removingUser.getDirectedId() != null) {
                mDirectedIdToUserMap.remove(removingUser.getDirectedId());
            }
            if (removingUser.getPendingId() != null) {
                mPendingIdToUserMap.remove(removingUser.getPendingId());
            }
            if (removingUser.getAndroidId() != null) {
                mAndroidIdToUserArray.remove(removingUser.getAndroidId());
            }

            Collection<AmazonUser> roleUsers = mRoleToUsersMap.get(removingUser.getRole());
            if (Utils.isNotEmpty(roleUsers)) {
                roleUsers.remove(removingUser);
            }
            Collection<AmazonUser> stateUsers = mStateToUsersMap.get(removingUser.getState());
            if (Utils.isNotEmpty(stateUsers)) {
                stateUsers.remove(removingUser);
            }
        }
    }

    /**
     * Clears all items.
     * This method will clear all indexes as well.
     */
    @Override
    public final void clear() {
        super.clear();

        // Unlike the base class, this also resets the household id.
        mHouseholdId = null;
        mDirectedIdToUserMap.clear();
        mPendingIdToUserMap.clear();
        mAndroidIdToUserArray.clear();
        mRoleToUsersMap.clear();
        mStateToUsersMap.clear();
    }

    /**
     * Get a copy the user in the model with this directed id or pending id.
     *
     * @param directedId
     *         The directedId or pendingId of the user to find.
     * @return A copy of the user with this id, as returned by Utils.deepClone.
     */
    public final AmazonUser getItem(final String directedId) {
        // The one string argument is tried as a directedId first and then as a pendingId.
        AmazonUser user = mDirectedIdToUserMap.get(directedId);
        if (user == null) {
            user = mPendingIdToUserMap.get(directedId);
        }

        return Utils.deepClone(user);
    }

    /**
     * Get a copy the user in the model with this android id.
     *
     * @param androidId
     *         The android id of the user to find.
     * @return A copy of the user with this android id, as returned by Utils.deepClone.
     */
    public final AmazonUser getItem(final Integer androidId) {
        // androidId must not be null, because it is unboxed here.
        return Utils.deepClone(mAndroidIdToUserArray.get(androidId.intValue()));
    }

    /**
     * Get all items in the model with the given role.
     *
     * @return An unmodifiable collection of AmazonUser with the given role.
     */
    public final Collection<AmazonUser> getItems(final HouseholdRole role) {
        Collection<AmazonUser> roleUsers = mRoleToUsersMap.get(role);

        if (roleUsers == null) {
            roleUsers = Collections.emptySet();
        }

        // Only clones on object creation, not withdrawal, so cloning here is not required
        return Collections.unmodifiableCollection(roleUsers);
    }

    /**
     * Get all items in the model with the given state and role; either may be null to not filter on it.
     *
     * @return A collection of AmazonUser with the given state and role, if provided.
     */
    public final Collection<AmazonUser> getItems(final UserState state, final HouseholdRole role) {
        final Collection<AmazonUser> result;
        if ((state == null) && (role == null)) {
            // With no filter, the model's backing collection is returned directly.
            result = mItems;
        } else if (state == null) {
            return getItems(role);
        } else if (role == null) {
            Collection<AmazonUser> stateUsers = mStateToUsersMap.get(state);
            if (stateUsers == null) {
                stateUsers = Collections.emptySet();
            }

            // Only clones on object creation, not withdrawal, so cloning here is not required
            result = Collections.unmodifiableCollection(stateUsers);
        } else {
            Collection<AmazonUser> stateUsers = mStateToUsersMap.get(state);
            Collection<AmazonUser> roleUsers = mRoleToUsersMap.get(role);

            if ((stateUsers == null) || (roleUsers == null)) {
                result = Collections.unmodifiableCollection(Collections.<AmazonUser>emptySet());
            } else {
                // When both filters are given, the result is a new set built at call time, not a
                // live view.
                final Collection<AmazonUser> intersectionUsers = new HashSet<>(stateUsers);
                intersectionUsers.retainAll(roleUsers);
                result = Collections.unmodifiableCollection(intersectionUsers);
            }

        }

        return result;
    }

    /**
     * Acquire the lock to mutate the model.
     */
    public final void acquireLock() {
        // Reentrant: the same thread may acquire the lock again, but it must then release it the
        // same number of times.
        mLock.writeLock().lock();
    }

    /**
     * Release the lock on the model.
     */
    public final void releaseLock() {
        // The calling thread must hold the lock; ReentrantReadWriteLock throws
        // IllegalMonitorStateException otherwise.
        mLock.writeLock().unlock();
    }

}
