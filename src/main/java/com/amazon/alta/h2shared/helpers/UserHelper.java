package com.amazon.alta.h2shared.helpers;

import android.content.Intent;
import android.os.UserHandle;
import android.util.Log;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.TokenType;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;

/**
 * UserHelper aggregates basic user functions to provide generic utilities.
 */
public class UserHelper {

    private static final String TAG = Utils.getTag(UserHelper.class);

    private final MAPHelper mMAPHelper;
    private final AndroidUserHelper mAndroidUserHelper;
    private final ConfigHelper mConfigHelper;

    public UserHelper(final MAPHelper mapHelper,
                      final AndroidUserHelper androidUserHelper,
                      final ConfigHelper configHelper) {
        mMAPHelper = mapHelper;
        mAndroidUserHelper = androidUserHelper;
        mConfigHelper = configHelper;
    }

    /**
     * Get the MAP marketplace ID.
     *
     * @return The device marketplace ID if it could be determined, otherwise null.
     */
    public final String getMAPMarketplaceId() {
        return mMAPHelper.getMarketplaceId();
    }

    /**
     * Get the MAP country of residence.
     *
     * @return Current country of residence.
     */
    public final String getMAPCountryOfResidence() {
        return mMAPHelper.getCountryOfResidence();
    }

    /**
     * Get the directed ID of a MAP account for the given Android user ID.
     *
     * @param androidUserId The user ID of interest.
     * @return The user's corresponding MAP account, null if one could not be found.
     */
    public final String getMAPAccount(final int androidUserId) {
        return mMAPHelper.getAndroidAccountMapping(androidUserId);
    }

    /**
     * Gets the MAP accounts that are setup on this device.
     *
     * @return MAP accounts that are setup on this device (potentially zero).
     */
    public final Set<String> getMAPAccounts() {
        return mMAPHelper.getAccounts();
    }

    public final String getMAPName(final String directedId) {
        return mMAPHelper.getName(directedId);
    }

    public final String getMAPDeviceType() {
        return mMAPHelper.getDeviceType();
    }

    public final boolean isMAPAccountRegistered(final String directedId) {
        // Empty ids short-circuit to false before reaching MAPHelper.
        return Utils.isNotEmpty(directedId) && mMAPHelper.isAccountRegistered(directedId);
    }

    /**
     * Method to register a secondary, delegated account with MAP, using user 0's account as the
     * delegatee account.
     *
     * @param user The user to be associated with the new MAP account.
     * @return Directed ID of created account.
     */
    public final String registerMAPDelegatedAccount(AmazonUser user) throws TimeoutException {
        // The delegated account uses user 0's MAP account as its delegatee. If user 0 has none,
        // nothing is registered and null is returned.
        final String agentDirectedId = getMAPAccount(0);
        if (Utils.isNullOrEmpty(agentDirectedId)) {
            Log.e(TAG, "Could not get user 0 directedId to register delegated account.");
            return null;
        }

        return mMAPHelper.registerDelegatedAccount(agentDirectedId, user);
    }

    /**
     * Method to register a secondary account with MAP from a token.
     *
     * @param user      The user to be associated with the new MAP account.
     * @param tokenType Whether the token sourced is an ATMain or a access token.
     * @return Directed ID of created account.
     */
    public final String registerMAPAccountWithToken(final AmazonUser user,
                                                    final String token,
                                                    final TokenType tokenType) throws TimeoutException {
        // User 0 must already have a MAP account. Its id is only checked here, not passed on.
        final String agentDirectedId = getMAPAccount(0);
        if (Utils.isNullOrEmpty(agentDirectedId)) {
            Log.e(TAG, "Could not get user 0 directedId to register account with token.");
            return null;
        }

        return mMAPHelper.registerAccountWithToken(user, token, tokenType);
    }

    /**
     * Method to register a secondary account with MAP from login credentials.
     *
     * @param user     The user to be associated with the new MAP account.
     * @param email    The user's email address.
     * @param password The user's password.
     * @return Directed ID of created account.
     */
    public final String registerMAPAccountWithCredentials(final AmazonUser user,
                                                          final String email,
                                                          final String password) throws TimeoutException {
        // Same precondition as the token path: user 0 must have a MAP account before credentials
        // are used.
        final String agentDirectedId = getMAPAccount(0);
        if (Utils.isNullOrEmpty(agentDirectedId)) {
            Log.e(TAG, "Could not get user 0 directedId to register account with credentials.");
            return null;
        }

        return mMAPHelper.registerAccountWithCredentials(user, email, password);
    }

    public final boolean deregisterMAPAccount(final String directedId) {
        // An empty id gives false without calling MAP. Otherwise the result is whether MAP
        // finished deregistering in time.
        return Utils.isNotEmpty(directedId) && mMAPHelper.deregisterAccount(directedId);

    }

    public final boolean setMAPAttribute(final String directedId,
                                         final MAPHelper.MAPAttribute attribute,
                                         final String value) {
        return mMAPHelper.setAttribute(directedId, attribute, value);
    }

    /**
     * Get the ID of the current active Android user.
     */
    public final Integer getAndroidUser() {
        return mAndroidUserHelper.getActiveUserId();
    }

    /**
     * Get the Android user ID of this process.
     */
    public final Integer getProcessUser() {
        return AndroidUserHelper.getProcessUserId();
    }

    /**
     * Get information about an Android user.
     *
     * @param androidId Android ID of the user in question.
     * @return AndroidUserInfo object that is relevant to the ID.
     */
    public final AndroidUserHelper.AndroidUserInfo getAndroidUserInfo(final Integer androidId) {
        return mAndroidUserHelper.getAndroidUser(androidId);
    }

    /**
     * Get Android IDs of all available Android users.
     */
    public final List<Integer> getAndroidUsers() {
        return mAndroidUserHelper.getAndroidIds();
    }

    /**
     * Creates a new Android user.
     *
     * @param user The {@link AmazonUser} to be associated with the new Android user.
     * @return The ID of the new Android user.
     */
    public final Integer createAndroidUser(final AmazonUser user) {
        // Only a null user throws. Any failure while adding the user is logged and turns into a
        // null id.
        if (user == null) {
            throw new IllegalArgumentException("Null user argument.");
        }

        Integer androidId = null;
        try {
            androidId = mAndroidUserHelper.addAndroidUser(user).mAndroidId;
        } catch (Exception e) {
            Log.e(TAG, "Exception while trying to createAndroidUser.", e);
        }

        return androidId;
    }

    public final void removeAndroidUser(final Integer androidId) {
        // A null or negative id is a caller error and throws. Failures while removing are only
        // logged.
        if (androidId == null || androidId < 0) {
            throw new IllegalArgumentException("Null or invalid androidId argument " +
                    "(androidId=" + androidId + ").");
        }

        // Skip protected Android users.
        if (androidId < 10) {
            Log.w(TAG, "Tried to remove a protected androidId, skipping (androidId=" +
                    androidId + ").");
            return;
        }

        try {
            mAndroidUserHelper.removeAndroidUser(androidId);
        } catch (Exception e) {
            Log.e(TAG, "Exception while trying to removeAndroidUser.", e);
        }
    }

    public final void setAndroidUserName(final Integer androidId, final String userName) {
        // Argument errors throw; errors while setting the name are logged and swallowed.
        if (androidId == null || androidId < 0) {
            throw new IllegalArgumentException("Null or invalid androidId argument " +
                    "(androidId=" + androidId + ").");
        }

        try {
            mAndroidUserHelper.setUserName(androidId, userName);
        } catch (Exception e) {
            Log.e(TAG, "Exception while trying to setAndroidUserName.", e);
        }
    }

    public final void setAndroidUserIcon(final Integer androidId, final String iconPath) {
        // Both the id and a non-empty icon path are checked before anything is applied. Failures
        // after that are only logged.
        if (androidId == null || androidId < 0) {
            throw new IllegalArgumentException("Null or invalid androidId argument " +
                    "(androidId=" + androidId + ").");
        } else if (Utils.isNullOrEmpty(iconPath)) {
            throw new IllegalArgumentException("Null or empty iconPath argument.");
        }

        try {
            mAndroidUserHelper.setUserIcon(androidId, iconPath);
        } catch (Exception e) {
            Log.e(TAG, "Exception while trying to setAndroidUserIcon.", e);
        }
    }

    /**
     * Returns false instead of throwing when the switch fails; only an invalid id throws.
     */
    public final boolean switchUser(final Integer androidId) {
        if (androidId == null || androidId < 0) {
            throw new IllegalArgumentException("Invalid androidId argument " +
                    "(androidId=" + androidId + ").");
        }

        // Read before the switch so a failed switch can restore it.
        final int originalUserId = mAndroidUserHelper.getActiveUserId();
        // The last known user is recorded before switching. If the switch throws, it is restored
        // to the user that was active, so the stored value matches the active user either way.
        mConfigHelper.setLastKnownUserId(androidId);

        boolean success;
        try {
            mAndroidUserHelper.switchUser(androidId);
            success = true;
        } catch (Exception e) {
            mConfigHelper.setLastKnownUserId(originalUserId);
            Log.e(TAG, "Exception occurred while trying to switch user " +
                    "(androidId=" + androidId + ").", e);
            success = false;
        }

        return success;
    }

    /**
     * Sends a broadcast Intent as the user of the created user handle.
     *
     * @param intent The Intent to broadcast.
     */
    public final void sendBroadcastAsUser(final Intent intent) {
        // The intent is sent to whichever handle createUserHandle returns.
        final UserHandle allUserHandle = mAndroidUserHelper.createUserHandle();
        mAndroidUserHelper.sendBroadcastAsUser(intent, allUserHandle);
    }
}
