// Stand-in for the MAP sign-in library's CustomerAttributeStore: customer attributes per
// (account, key) in the process-wide in-memory store, for running under Robolectric; no real
// sign-in.
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

/**
 * Customer attributes of the accounts on the device, such as "PFM" (marketplace), "COR" (country
 * of residence), "com.amazon.dcp.sso.property.username" (name) and
 * "com.amazon.dcp.sso.token.devicedevicetype" (device type). Nothing is preset: attributes hold
 * only what setAttribute stored, and go away when the account is deregistered.
 */
public class CustomerAttributeStore {

    private static final CustomerAttributeStore INSTANCE = new CustomerAttributeStore();

    private CustomerAttributeStore() {
    }

    public static CustomerAttributeStore getInstance(final Context context) {
        return INSTANCE;
    }

    /**
     * @return a Bundle holding the value under "value_key", or an empty Bundle when the
     * attribute is not set.
     */
    public Bundle peekAttribute(final String directedId, final String key) {
        final Bundle bundle = new Bundle();
        final String value = AccountStore.getAttribute(directedId, key);
        if (value != null) {
            bundle.putString(AccountStore.KEY_VAL, value);
        }
        return bundle;
    }

    /**
     * @return the value in a peekAttribute Bundle; there are no attribute defaults here, so null
     * when the attribute is not set.
     */
    public static String getValueOrAttributeDefault(final Bundle attribute) {
        return attribute == null ? null : attribute.getString(AccountStore.KEY_VAL);
    }

    /**
     * Stores the attribute. The future's get returns an empty Bundle, or throws
     * MAPCallbackErrorException (BAD_REQUEST) if the account is not on the device.
     */
    public MAPFuture<Bundle> setAttribute(final String directedId, final String key,
                                          final String value, final Callback callback) {
        if (directedId == null || key == null
                || !AccountStore.setAttribute(directedId, key, value)) {
            return MAPFuture.error(AccountStore.errorBundle(
                    MAPAccountManager.RegistrationError.BAD_REQUEST));
        }
        return MAPFuture.success(new Bundle());
    }
}
