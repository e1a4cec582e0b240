/*
 * Wraps three MAP services (an account manager, a multi-account mapping manager and a customer
 * attribute store) for reading account attributes and for registering or removing accounts.
 * Marketplace, country of residence and device type are all read from the account mapped to
 * Android user 0. The three public register methods each build an extras Bundle and pass it to the
 * private registerAccount. That method adds a domain for non-NA marketplaces, waits on MAP, and
 * then writes the ROLE attribute through setAttribute. Most failures are logged and returned as
 * null or false; only a registration TimeoutException reaches the caller.
 */
package com.amazon.alta.h2shared.helpers;

import android.os.Bundle;
import android.util.Log;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.ServiceEndpoint;
import com.amazon.alta.h2shared.models.ServiceMarketplace;
import com.amazon.alta.h2shared.models.ServiceStage;
import com.amazon.alta.h2shared.models.TokenType;
import com.amazon.alta.h2shared.utils.Utils;
import com.amazon.identity.auth.device.api.CustomerAttributeKeys;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.MultipleAccountManager;
import com.amazon.identity.auth.device.api.RegistrationType;

import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * MAPHelper centralizes access to all MAP APIs.
 */
public class MAPHelper {

    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = Utils.getTag(MAPHelper.class);

    /**
     * Unit for every MAP wait: registration and deregistration wait 100 of these, attribute writes
     * wait 5.
     */
    private static final TimeUnit MAP_TIMEOUT_UNIT = TimeUnit.SECONDS;

    private final MAPAccountManager mMAPAccountManager;
    private final MultipleAccountManager mMultipleAccountManager;
    private final CustomerAttributeStore mCustomerAttributeStore;

    /**
     * Stores the collaborators as given with no null checks, so a null one fails with a
     * NullPointerException only when a method first uses it.
     */
    public MAPHelper(final MAPAccountManager mapAccountManager,
                     final MultipleAccountManager multipleAccountManager,
                     final CustomerAttributeStore customerAttributeStore) {
        mMAPAccountManager = mapAccountManager;
        mMultipleAccountManager = multipleAccountManager;
        mCustomerAttributeStore = customerAttributeStore;
    }

    /**
     * Queries PFM attribute on the user 0's account to determine Marketplace.
     *
     * @return The current marketplace id if it could be determined, otherwise null.
     */
    public final String getMarketplaceId() {
        // This method assumes the marketplace is user 0's marketplace.
        final String user0directedId = getAndroidAccountMapping(0);
        // A null or empty mapping means user 0 has no account, so no attribute lookup is made and
        // the caller gets null.
        if (Utils.isNullOrEmpty(user0directedId)) {
            return null;
        }

        // The attribute is read synchronously from the returned Bundle, with no future to wait on,
        // unlike setAttribute.
        final Bundle pfmAttribute = mCustomerAttributeStore.peekAttribute(
                user0directedId, "PFM");
        // A null result here makes registerAccount stop before contacting MAP.
        return CustomerAttributeStore.getValueOrAttributeDefault(pfmAttribute);
    }

    /**
     * Queries COR attribute on the user 0's account to determine the country of residence.
     *
     * @return The current country of residence if it could be determined, otherwise null.
     */
    public final String getCountryOfResidence() {
        // This method assumes the country of residence is user 0's country of residence.
        final String user0directedId = getAndroidAccountMapping(0);
        if (Utils.isNullOrEmpty(user0directedId)) {
            return null;
        }

        final Bundle corAttribute = mCustomerAttributeStore.peekAttribute(
                user0directedId, "COR");
        return CustomerAttributeStore.getValueOrAttributeDefault(corAttribute);
    }

    /**
     * Reads the MAP error code from the error bundle of the given exception.
     *
     * @return Integer representation of a MAP error code, null if the error bundle holds none.
     */
    private static Integer getMAPErrorCode(MAPCallbackErrorException mcee) {
        // The error bundle is used as returned, with no null check.
        final Bundle errorBundle = mcee.getErrorBundle();
        // containsKey is needed because Bundle.getInt returns 0 for a missing key, which could not
        // be told apart from a real code 0.
        return errorBundle.containsKey(KEY_ERROR_CODE_INTEGER) ?
                errorBundle.getInt(KEY_ERROR_CODE_INTEGER) : null;
    }

    /**
     * Registers the user's existing account as delegated to the agent account; UserHelper passes
     * user 0's account as the agent.
     */
    public final String registerDelegatedAccount(final String agentDirectedId,
                                                 final AmazonUser user) throws TimeoutException {
        final Bundle extra = new Bundle();
        // All three registration paths set AddAsSecondary to true and put the user's Android id
        // under the profile mapping key.
        extra.putBoolean(KEY_ADD_AS_SECONDARY, true);
        extra.putString(KEY_DELEGATEE_ACCOUNT, agentDirectedId);
        extra.putString(KEY_ACCOUNT_ID, user.getDirectedId());
        extra.putInt(KEY_PROFILE_MAPPING, user.getAndroidId());

        return registerAccount(user, RegistrationType.REGISTER_DELEGATED_ACCOUNT, extra);
    }

    public final String registerAccountWithCredentials(final AmazonUser user, final String email,
                                                       final String password) throws TimeoutException {
        final Bundle extra = new Bundle();
        extra.putBoolean(KEY_ADD_AS_SECONDARY, true);
        extra.putString(KEY_LOGIN_ACCOUNT, email);
        extra.putString(KEY_LOGIN_PASSWORD, password);
        extra.putInt(KEY_PROFILE_MAPPING, user.getAndroidId());

        return registerAccount(user, RegistrationType.WITH_LOGIN_CREDENTIALS, extra);
    }

    /**
     * The token type picks both the extras key and the RegistrationType. Any other type, including
     * null, logs and returns null without contacting MAP.
     */
    public final String registerAccountWithToken(final AmazonUser user, final String token,
                                                 final TokenType tokenType) throws TimeoutException {
        final Bundle extra = new Bundle();
        extra.putBoolean(KEY_ADD_AS_SECONDARY, true);
        extra.putInt(KEY_PROFILE_MAPPING, user.getAndroidId());
        if (tokenType == TokenType.AT_MAIN) {
            extra.putString(KEY_AT_MAIN, token);
            return registerAccount(user, RegistrationType.FROM_ATMAIN, extra);
        } else if (tokenType == TokenType.ACCESS) {
            extra.putString(KEY_ACCESS_TOKEN, token);
            return registerAccount(user, RegistrationType.FROM_ACCESS_TOKEN, extra);
        } else {
            Log.e(TAG, "Unrecognized token type.");
            return null;
        }
    }

    /**
     * Blocks the calling thread on MAP and returns the registered directed id, or null on any
     * failure except a timeout, which is rethrown.
     */
    private String registerAccount(final AmazonUser user,
                                   final RegistrationType registrationType,
                                   final Bundle extraInfo) throws TimeoutException {
        final long startTime = System.currentTimeMillis();
        Log.i(TAG, String.format("%s - registerAccount (user=%s, regType=%s).",
                Thread.currentThread().getName(), user, registrationType));

        // Registration needs user 0's marketplace; without one it returns null before any MAP
        // call.
        final String marketplaceId = getMarketplaceId();
        if (marketplaceId == null) {
            return null;
        }

        final ServiceMarketplace marketplace = ServiceMarketplace.getMarketplace(marketplaceId);
        if (marketplace != ServiceMarketplace.NA) {
            final ServiceEndpoint endpoint = ServiceEndpoint.getEndpoint(ServiceStage.PROD, marketplace);
            final String domain = "www." + endpoint.getDomain();
            extraInfo.putString(KEY_ADD_ACCOUNT_AMAZON_DOMAIN, domain);

            Log.i(TAG, "Adding KEY_ADD_ACCOUNT_AMAZON_DOMAIN extra to registration request: " + domain);
        }

        String directedId;
        try {
            // The callback is null, so the result comes only from the future, which waits at most
            // 100 seconds and otherwise throws TimeoutException.
            final Bundle result = mMAPAccountManager.registerAccount(registrationType,
                    extraInfo, null).get(100, MAP_TIMEOUT_UNIT);
            final long executionTime = System.currentTimeMillis() - startTime;
            Log.i(TAG, String.format("%s - registerAccount finished in %sms.",
                    Thread.currentThread().getName(), executionTime));

            // MAP can report failure through an error code in a normal result bundle, not only
            // through an exception, so this is checked first.
            if (result.containsKey(KEY_ERROR_CODE_INTEGER)) {
                Log.e(TAG, "MAP returned an error code: " +
                        result.get(KEY_ERROR_CODE_INTEGER));
                return null;
            }

            // A usable result must carry a non-empty account id; a missing key and an empty value
            // are checked separately only to log different messages.
            if (!result.containsKey(KEY_ACCOUNT_ID)) {
                Log.e(TAG, "MAP returned without a directedId.");
                return null;
            }

            directedId = result.getString(KEY_ACCOUNT_ID);
            if (Utils.isNullOrEmpty(directedId)) {
                Log.e(TAG, "MAP returned with a null or empty directedId.");
                return null;
            }

            // Any role whose isAdult is false is stored as CHILD.
            final String role;
            if (user.getRole().isAdult()) {
                role = HouseholdRole.ADULT.toString();
            } else {
                role = HouseholdRole.CHILD.toString();
            }

            // If the ROLE write fails, null is returned even though MAP has already registered the
            // account; nothing here deregisters it.
            if (!setAttribute(directedId, MAPAttribute.ROLE, role)) {
                Log.e(TAG, "Failed to set MAP attribute.");
                return null;
            }

        } catch (MAPCallbackErrorException mcee) {
            // An ACCOUNT_ALREADY_EXISTS error whose bundle carries an account id is treated as
            // success: the role is written again and that id is returned. Every other error, or a
            // missing code, gives null.
            final Integer errorCode = getMAPErrorCode(mcee);
            if (errorCode != null) {
                final MAPAccountManager.RegistrationError registrationError =
                        MAPAccountManager.RegistrationError.fromValue(errorCode);
                // If the account we got was already registered with MAP, we need to
                // set the attribute.
                if (registrationError == MAPAccountManager.RegistrationError.ACCOUNT_ALREADY_EXISTS
                        && mcee.getErrorBundle().containsKey(KEY_ACCOUNT_ID)) {
                    final Bundle result = mcee.getErrorBundle();

                    directedId = result.getString(KEY_ACCOUNT_ID);
                    if (Utils.isNullOrEmpty(directedId)) {
                        Log.e(TAG, "MAP said account already registered but returned with a " +
                                "null or empty directedId.");
                        return null;
                    }

                    final String role;
                    if (user.getRole().isAdult()) {
                        role = HouseholdRole.ADULT.toString();
                    } else {
                        role = HouseholdRole.CHILD.toString();
                    }

                    if (!setAttribute(directedId, MAPAttribute.ROLE, role)) {
                        Log.e(TAG, "Failed to set MAP attribute.");
                        return null;
                    }

                    // Execution time is logged here too, because the success-path log inside the
                    // try is skipped when MAP throws.
                    final long executionTime = System.currentTimeMillis() - startTime;
                    Log.i(TAG, String.format("%s - registerAccount finished in %sms.",
                            Thread.currentThread().getName(), executionTime));

                } else {
                    Log.e(TAG, String.format("MAPCallbackErrorException occurred while calling " +
                            "registerAccount: RegistrationError=%s", registrationError.toString()), mcee);
                    return null;
                }
            } else {
                Log.e(TAG, "MAPCallbackErrorException occurred while calling " +
                        "registerAccount: errorCode=UNKNOWN", mcee);
                return null;
            }
        } catch (TimeoutException te) {
            // Timeouts are passed on to the caller.
            throw te;
        } catch (Exception e) {
            // Any other exception, such as an interruption or execution failure of the future, is
            // logged and turned into null.
            Log.e(TAG, "Exception occurred while calling registerAccount.", e);
            return null;
        }

        // Reached only through the normal result path or the already-exists path, both of which
        // set a non-empty directedId.
        return directedId;
    }

    /**
     * Returns true only if the MAP future completes without throwing within 100 seconds. Unlike
     * registration, a timeout here also becomes false.
     */
    public final boolean deregisterAccount(final String directedId) {
        final long startTime = System.currentTimeMillis();
        Log.i(TAG, Thread.currentThread().getName() + " - deregisterAccount (directedId=" +
                directedId + ")");

        try {
            // The result bundle is ignored; completing without an exception is what counts as
            // success.
            mMAPAccountManager.deregisterAccount(directedId, null).get(100, MAP_TIMEOUT_UNIT);
            final long executionTime = System.currentTimeMillis() - startTime;
            Log.i(TAG, Thread.currentThread().getName() + " - deregisterAccount finished in " +
                    executionTime + "ms.");
            return true;
        } catch (MAPCallbackErrorException mcee) {
            // The code may be null when the error bundle holds none; it is only logged.
            final Integer errorCode = getMAPErrorCode(mcee);
            Log.e(TAG, "MAPCallbackErrorException occurred while calling deregisterAccount: " +
                    "directedId=" + directedId + ", errorCode=" + errorCode, mcee);
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred while calling deregisterAccount: directedId=" +
                    directedId, e);
        }

        return false;
    }

    /**
     * Helper method to set customer attributes on a given account.
     *
     * @param directedId The directedId of the account to set the attribute on.
     * @param attribute The attribute to set. See {@link MAPAttribute} for info.
     * @param value A related value that is dependent on the attribute value.
     * @return Whether the call succeeded.
     */
    public final boolean setAttribute(final String directedId,
                                      final MAPAttribute attribute,
                                      final String value) {
        // Waits up to 5 seconds for the write. Every exception, including a timeout, gives false,
        // and registerAccount relies on that result.
        final long startTime = System.currentTimeMillis();
        Log.i(TAG, Thread.currentThread().getName() + " - setAttribute (directedId=" + directedId +
                ", attribute=" + attribute + ", value=" + value + ")");

        // The attribute key is customized for a fixed package, so ROLE is stored under that
        // package's key rather than the bare name.
        final String attributeKey = attribute.getPackageKey("com.amazon.alta.h2clientservice");
        try {
            mCustomerAttributeStore.setAttribute(directedId, attributeKey, value, null).get(
                    5, MAP_TIMEOUT_UNIT);

            final long executionTime = System.currentTimeMillis() - startTime;
            Log.i(TAG, Thread.currentThread().getName() + " - setAttribute finished in " +
                    executionTime + "ms.");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred while trying to set attribute for " +
                    directedId + ": key=" + attributeKey, e);
            return false;
        }
    }

    /**
     * Returns null for a null or empty id without querying MAP.
     */
    public final String getName(final String directedId) {
        if (Utils.isNullOrEmpty(directedId)) {
            return null;
        }

        final Bundle customerNameBundle = mCustomerAttributeStore.peekAttribute(directedId,
                "com.amazon.dcp.sso.property.username");
        // Reads the value_key entry of the returned bundle; this is null if the entry is absent.
        return customerNameBundle.getString(KEY_VAL);
    }

    /**
     * Like getMarketplaceId, this uses user 0's account, so it returns null when user 0 has no
     * mapping.
     */
    public final String getDeviceType() {
        final String user0directedId = getAndroidAccountMapping(0);
        if (Utils.isNullOrEmpty(user0directedId)) {
            return null;
        }

        final Bundle deviceTypeBundle = mCustomerAttributeStore.peekAttribute(user0directedId,
                "com.amazon.dcp.sso.token.devicedevicetype");
        // Reads the same value_key entry that getName uses.
        return deviceTypeBundle.getString(KEY_VAL);
    }

    /**
     * Gets the Amazon account mapping based on the key (e.g. Android user mapping). Mappings
     * usually allow developers to associate a given key with an Amazon account.
     *
     * @param androidId The Android user who's mapping you would like to fetch.
     * @return The user's mapping, or null if it does not exist.
     */
    public final String getAndroidAccountMapping(final Integer androidId) {
        // Builds a single primary mapping for the given Android profile id. The manager returns
        // the directed id mapped to it, or null.
        final MultipleAccountManager.PrimaryUserMappingType primaryMapping =
                MultipleAccountManager.PrimaryUserMappingType.createPrimaryMappingForProfile(androidId);
        return mMultipleAccountManager.getAccountForMapping(
                new MultipleAccountManager.AccountMappingType[]{primaryMapping});
    }

    /**
     * Gets the directedIds of accounts that are setup on this device.
     *
     * @return Directed IDs of accounts that are setup on this device (potentially zero).
     */
    public final Set<String> getAccounts() {
        // Returns the manager's set unchanged.
        return mMAPAccountManager.getAccounts();
    }

    public final boolean isAccountRegistered(final String directedId) {
        // The short-circuit keeps null or empty ids from reaching MAP and returns false for them.
        return !Utils.isNullOrEmpty(directedId)
                && mMAPAccountManager.isAccountRegistered(directedId);
    }

    /**
     * Enumerates supported MAP attributes.
     */
    public enum MAPAttribute {
        /**
         * ROLE is the only constant; registerAccount writes it with either the ADULT or the CHILD
         * role string.
         */
        ROLE("ROLE");

        private final String mAttributeKey;

        MAPAttribute(final String key) {
            mAttributeKey = key;
        }

        /**
         * Combines the package id with this attribute's key to form the key actually stored in the
         * attribute store.
         */
        public final String getPackageKey(final String packageId) {
            return CustomerAttributeKeys.getCustomizedKeyForPackage(packageId, mAttributeKey);
        }
    }

    /**
     * Bundle keys shared with MAP. The error code key is read from both normal result bundles and
     * exception error bundles.
     */
    private static final String KEY_ERROR_CODE_INTEGER = "com.amazon.dcp.sso.ErrorCode";
    private static final String KEY_ADD_AS_SECONDARY = "com.amazon.dcp.sso.AddAccount.options.AddAsSecondary";
    private static final String KEY_DELEGATEE_ACCOUNT = "com.amazon.dcp.sso.property.account.delegateeaccount";
    /**
     * Used both as an input (the user's directed id in delegated extras) and as the output key
     * holding the registered directed id.
     */
    private static final String KEY_ACCOUNT_ID = "com.amazon.dcp.sso.property.account.acctId";
    private static final String KEY_PROFILE_MAPPING = "profile_mapping";
    private static final String KEY_LOGIN_ACCOUNT = "authAccount";
    private static final String KEY_LOGIN_PASSWORD = "password";
    private static final String KEY_AT_MAIN = "com.amazon.dcp.sso.AddAccount.options.ATMain";
    private static final String KEY_ACCESS_TOKEN = "com.amazon.dcp.sso.AddAccount.options.AccessToken";
    private static final String KEY_ADD_ACCOUNT_AMAZON_DOMAIN = "com.amazon.identity.ap.domain";
    /**
     * The value entry read from peeked attribute bundles in getName and getDeviceType.
     */
    private static final String KEY_VAL = "value_key";

}
