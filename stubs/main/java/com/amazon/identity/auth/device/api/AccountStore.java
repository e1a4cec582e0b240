// Stand-in for the MAP sign-in library's account data on the device: a package-private,
// process-wide in-memory store behind MAPAccountManager, MultipleAccountManager and
// CustomerAttributeStore, for running under Robolectric; no real sign-in.
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Accounts on the device, the account of each Android user profile and the customer attributes of
 * each account. All state is static, so every manager object and every thread sees the same data.
 */
final class AccountStore {

    /** Bundle keys; the same strings the app's MAPHelper uses. */
    static final String KEY_ERROR_CODE_INTEGER = "com.amazon.dcp.sso.ErrorCode";
    static final String KEY_DELEGATEE_ACCOUNT = "com.amazon.dcp.sso.property.account.delegateeaccount";
    static final String KEY_ACCOUNT_ID = "com.amazon.dcp.sso.property.account.acctId";
    static final String KEY_PROFILE_MAPPING = "profile_mapping";
    static final String KEY_LOGIN_ACCOUNT = "authAccount";
    static final String KEY_LOGIN_PASSWORD = "password";
    static final String KEY_AT_MAIN = "com.amazon.dcp.sso.AddAccount.options.ATMain";
    static final String KEY_ACCESS_TOKEN = "com.amazon.dcp.sso.AddAccount.options.AccessToken";
    static final String KEY_VAL = "value_key";

    private static final String DIRECTED_ID_PREFIX = "amzn1.account.";

    private static final Object LOCK = new Object();
    private static final Set<String> ACCOUNTS = new LinkedHashSet<>();
    private static final Map<Integer, String> PROFILE_ACCOUNTS = new HashMap<>();
    private static final Map<String, Map<String, String>> ATTRIBUTES = new HashMap<>();

    private AccountStore() {
    }

    /**
     * The directed id of the account a login or token signs in: "amzn1.account." followed by the
     * first 28 characters of the upper-case hex SHA-256 of the UTF-8 text.
     */
    static String directedIdFor(final String text) {
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(StandardCharsets.UTF_8));
            final StringBuilder hex = new StringBuilder(DIRECTED_ID_PREFIX);
            for (int i = 0; i < 14; i++) {
                hex.append(String.format("%02X", digest[i] & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds the account and, when profileId is not null, makes it the account of that profile.
     *
     * @return false (and nothing changed) if the account is already on the device.
     */
    static boolean addAccount(final String directedId, final Integer profileId) {
        synchronized (LOCK) {
            if (ACCOUNTS.contains(directedId)) {
                return false;
            }
            ACCOUNTS.add(directedId);
            if (profileId != null) {
                PROFILE_ACCOUNTS.put(profileId, directedId);
            }
            return true;
        }
    }

    /** Removes the account, its profile mappings and its attributes. */
    static void removeAccount(final String directedId) {
        synchronized (LOCK) {
            ACCOUNTS.remove(directedId);
            ATTRIBUTES.remove(directedId);
            final Iterator<Map.Entry<Integer, String>> it = PROFILE_ACCOUNTS.entrySet().iterator();
            while (it.hasNext()) {
                if (it.next().getValue().equals(directedId)) {
                    it.remove();
                }
            }
        }
    }

    static Set<String> getAccounts() {
        synchronized (LOCK) {
            return new LinkedHashSet<>(ACCOUNTS);
        }
    }

    static boolean isAccountRegistered(final String directedId) {
        synchronized (LOCK) {
            return ACCOUNTS.contains(directedId);
        }
    }

    static String getAccountForProfile(final int profileId) {
        synchronized (LOCK) {
            return PROFILE_ACCOUNTS.get(profileId);
        }
    }

    /** @return false if the account is not on the device. */
    static boolean setAttribute(final String directedId, final String key, final String value) {
        synchronized (LOCK) {
            if (!ACCOUNTS.contains(directedId)) {
                return false;
            }
            Map<String, String> attributes = ATTRIBUTES.get(directedId);
            if (attributes == null) {
                attributes = new HashMap<>();
                ATTRIBUTES.put(directedId, attributes);
            }
            attributes.put(key, value);
            return true;
        }
    }

    /** @return the stored value, or null when there is none. */
    static String getAttribute(final String directedId, final String key) {
        synchronized (LOCK) {
            final Map<String, String> attributes = ATTRIBUTES.get(directedId);
            return attributes == null ? null : attributes.get(key);
        }
    }

    static Bundle errorBundle(final MAPAccountManager.RegistrationError error) {
        final Bundle bundle = new Bundle();
        bundle.putInt(KEY_ERROR_CODE_INTEGER, error.value());
        return bundle;
    }
}
