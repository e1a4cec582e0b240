// Stand-in for the MAP sign-in library's MAPAccountManager: registers and deregisters accounts
// in a process-wide in-memory store, for running under Robolectric; no real sign-in.
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Set;

/**
 * Accounts on the device. Registration options and results use these Bundle keys:
 * <ul>
 * <li>"authAccount" and "password": login and password (WITH_LOGIN_CREDENTIALS);</li>
 * <li>"com.amazon.dcp.sso.AddAccount.options.AccessToken" (FROM_ACCESS_TOKEN) and
 * "com.amazon.dcp.sso.AddAccount.options.ATMain" (FROM_ATMAIN): the token;</li>
 * <li>"com.amazon.dcp.sso.property.account.acctId": the delegated account
 * (REGISTER_DELEGATED_ACCOUNT) and, in results, the registered account;</li>
 * <li>"com.amazon.dcp.sso.property.account.delegateeaccount": the registered account that runs
 * a delegated account;</li>
 * <li>"profile_mapping" (int, optional): the Android user the account becomes the account of;</li>
 * <li>"com.amazon.dcp.sso.ErrorCode" (int): in error bundles, a RegistrationError value.</li>
 * </ul>
 * A login signs in the account "amzn1.account." + the first 28 upper-case hex characters of
 * SHA-256(login trimmed and lower-cased); a token signs in the same way from the token as given.
 * Any non-empty password is accepted. Other option keys are ignored.
 */
public class MAPAccountManager {

    /**
     * Error codes of failed registrations.
     */
    public enum RegistrationError {
        /** The account is already on the device; the error bundle names it. */
        ACCOUNT_ALREADY_EXISTS(1),
        /** An option the registration type needs is missing, or the delegatee is not registered. */
        BAD_REQUEST(2);

        private final int mValue;

        RegistrationError(final int value) {
            mValue = value;
        }

        int value() {
            return mValue;
        }

        /** @return the error with this code, or null if there is none. */
        public static RegistrationError fromValue(final Integer value) {
            if (value != null) {
                for (final RegistrationError error : values()) {
                    if (error.mValue == value) {
                        return error;
                    }
                }
            }
            return null;
        }
    }

    public MAPAccountManager(final Context context) {
    }

    /**
     * Registers an account and, if the options name a profile, maps it to that Android user.
     * The future's get returns a Bundle holding the account's directed id, or throws
     * MAPCallbackErrorException (ACCOUNT_ALREADY_EXISTS with the directed id, or BAD_REQUEST).
     */
    public MAPFuture<Bundle> registerAccount(final RegistrationType registrationType,
                                             final Bundle options,
                                             final Callback callback) {
        final Bundle opts = options == null ? new Bundle() : options;
        final String directedId;
        switch (registrationType) {
            case WITH_LOGIN_CREDENTIALS:
                final String login = opts.getString(AccountStore.KEY_LOGIN_ACCOUNT);
                if (TextUtils.isEmpty(login) || TextUtils.isEmpty(login.trim())
                        || TextUtils.isEmpty(opts.getString(AccountStore.KEY_LOGIN_PASSWORD))) {
                    return badRequest();
                }
                directedId = AccountStore.directedIdFor(login.trim().toLowerCase(Locale.ROOT));
                break;
            case FROM_ACCESS_TOKEN:
            case FROM_ATMAIN:
                final String token = opts.getString(
                        registrationType == RegistrationType.FROM_ATMAIN
                                ? AccountStore.KEY_AT_MAIN : AccountStore.KEY_ACCESS_TOKEN);
                if (TextUtils.isEmpty(token)) {
                    return badRequest();
                }
                directedId = AccountStore.directedIdFor(token);
                break;
            case REGISTER_DELEGATED_ACCOUNT:
                directedId = opts.getString(AccountStore.KEY_ACCOUNT_ID);
                final String delegatee = opts.getString(AccountStore.KEY_DELEGATEE_ACCOUNT);
                if (TextUtils.isEmpty(directedId) || TextUtils.isEmpty(delegatee)
                        || !AccountStore.isAccountRegistered(delegatee)) {
                    return badRequest();
                }
                break;
            default:
                return badRequest();
        }

        final Integer profileId = opts.containsKey(AccountStore.KEY_PROFILE_MAPPING)
                ? opts.getInt(AccountStore.KEY_PROFILE_MAPPING) : null;
        if (!AccountStore.addAccount(directedId, profileId)) {
            final Bundle error = AccountStore.errorBundle(RegistrationError.ACCOUNT_ALREADY_EXISTS);
            error.putString(AccountStore.KEY_ACCOUNT_ID, directedId);
            return MAPFuture.error(error);
        }

        final Bundle result = new Bundle();
        result.putString(AccountStore.KEY_ACCOUNT_ID, directedId);
        return MAPFuture.success(result);
    }

    /**
     * Removes the account, its Android user mapping and its attributes. Removing an account that
     * is not on the device succeeds and changes nothing.
     */
    public MAPFuture<Bundle> deregisterAccount(final String directedId, final Callback callback) {
        if (directedId != null) {
            AccountStore.removeAccount(directedId);
        }
        return MAPFuture.success(new Bundle());
    }

    public Set<String> getAccounts() {
        return AccountStore.getAccounts();
    }

    public boolean isAccountRegistered(final String directedId) {
        return AccountStore.isAccountRegistered(directedId);
    }

    private static MAPFuture<Bundle> badRequest() {
        return MAPFuture.error(AccountStore.errorBundle(RegistrationError.BAD_REQUEST));
    }
}
