// Stand-in for the MAP sign-in library's MultipleAccountManager: looks up the account of an
// Android user profile in the process-wide in-memory store, for running under Robolectric;
// no real sign-in.
package com.amazon.identity.auth.device.api;

import android.content.Context;

/**
 * Accounts mapped to Android user profiles. A registration whose options hold "profile_mapping"
 * maps its account to that profile; deregistration removes the mapping.
 */
public class MultipleAccountManager {

    /**
     * A key an account can be mapped to.
     */
    public abstract static class AccountMappingType {
        AccountMappingType() {
        }
    }

    /**
     * The primary account of one Android user profile.
     */
    public static final class PrimaryUserMappingType extends AccountMappingType {
        private final int mProfileId;

        private PrimaryUserMappingType(final int profileId) {
            mProfileId = profileId;
        }

        public static PrimaryUserMappingType createPrimaryMappingForProfile(final int profileId) {
            return new PrimaryUserMappingType(profileId);
        }
    }

    public MultipleAccountManager(final Context context) {
    }

    /**
     * @return the account mapped to all the given mappings, or null if there is none.
     */
    public String getAccountForMapping(final AccountMappingType... mappings) {
        if (mappings == null || mappings.length == 0) {
            return null;
        }
        String account = null;
        for (final AccountMappingType mapping : mappings) {
            if (!(mapping instanceof PrimaryUserMappingType)) {
                return null;
            }
            final String mapped = AccountStore.getAccountForProfile(
                    ((PrimaryUserMappingType) mapping).mProfileId);
            if (mapped == null || (account != null && !account.equals(mapped))) {
                return null;
            }
            account = mapped;
        }
        return account;
    }
}
