// Stand-in for the MAP sign-in library's CustomerAttributeKeys: builds per-package attribute
// keys for the in-memory CustomerAttributeStore, for running under Robolectric; no real sign-in.
package com.amazon.identity.auth.device.api;

public final class CustomerAttributeKeys {

    private CustomerAttributeKeys() {
    }

    /**
     * @return packageName + "." + key, e.g. "com.amazon.alta.h2clientservice.ROLE".
     */
    public static String getCustomizedKeyForPackage(final String packageName, final String key) {
        return packageName + "." + key;
    }
}
