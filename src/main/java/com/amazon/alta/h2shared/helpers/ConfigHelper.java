package com.amazon.alta.h2shared.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.ServiceEndpoint;
import com.amazon.alta.h2shared.models.SettingsKey;
import com.amazon.alta.h2shared.models.UserExperience;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.alta.h2shared.utils.BuildUtils;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * Helper class that allows setting various configurations and per-user Android settings.
 *
 * We use SettingsKey as the key to lookup the setting in the
 * Global and Secure settings system.
 */
public class ConfigHelper {

    private static final String TAG = Utils.getTag(ConfigHelper.class);

    private final ContentResolver mContentResolver;
    private final AndroidUserHelper mAndroidUserHelper;
    /**
     * Captured once at construction. Endpoint reads and writes depend on it for the helper's whole
     * lifetime.
     */
    private final boolean mDebuggable;


    public ConfigHelper(
            final Context context,
            final AndroidUserHelper androidUserHelper
    ) {
        Context appContext = context.getApplicationContext();
        mContentResolver = appContext.getContentResolver();
        mAndroidUserHelper = androidUserHelper;
        mDebuggable = BuildUtils.isDebuggable(appContext);
    }


    // Settings access

    /**
     * Utility method to store a User setting in the {@link Settings.Secure} settings System of
     * the device, overriding existing ones if set.
     *
     * @param name          The name of the setting to store.
     * @param value         The new value of the setting to store.
     * @param androidUserId The Id of the user for the setting.
     */
    private void setSecureSetting(final SettingsKey name, final String value,
                                  final int androidUserId) {
        // Secure settings are stored per Android user, and the id chooses which user's copy is
        // written.
        mAndroidUserHelper.setSecureString(mContentResolver, name.toString(), value, androidUserId);
    }

    /**
     * Utility method to store a device setting in the {@link Settings.Global} settings System of
     * the device, overriding existing ones if set.
     *
     * @param name The name of the setting to store.
     * @param value The new value of the setting to store.
     */
    private void setGlobalSetting(final SettingsKey name, final String value) {
        // Global settings are device-wide and shared by every user.
        Settings.Global.putString(mContentResolver, name.toString(), value);
    }

    /**
     * Utility method for returning a setting as a String.
     *
     * @param name The key to lookup in the {@link Settings.Secure} database.
     * @return The value for the setting, or null.
     */
    public final String getSecureSetting(final SettingsKey name) {
        // Reads user 0's copy only, so a value that setSecureSetting wrote for another user is not
        // seen here.
        return mAndroidUserHelper.getSecureString(mContentResolver, name.toString());
    }

    /**
     * Utility method for returning a device-wide setting as a String.
     *
     * @param name The key to lookup in the {@link Settings.Global} database.
     * @return The value for the setting, or null.
     */
    private String getGlobalSetting(final SettingsKey name) {
        return Settings.Global.getString(mContentResolver, name.toString());
    }


    // Specific settings

    /**
     * Sets the service endpoint used by the app. Only possible on debuggable builds.
     * This setting is device-wide.
     *
     * @param endpoint The endpoint to be set.
     */
    public final void setServiceEndpoint(final ServiceEndpoint endpoint) {
        // Null is checked before the build type, so it throws even on release builds.
        if (endpoint == null) {
            throw new IllegalArgumentException("Can't set endpoint to null.");
        } else if (!mDebuggable) {
            // On release builds this is a logged no-op, and nothing is stored.
            Log.w(TAG, "Can't change service endpoint on release builds.");
        } else {
            setGlobalSetting(SettingsKey.SERVICE_ENDPOINT, endpoint.toString());
        }
    }

    /**
     * Returns the currently set service endpoint used by the app.
     *
     * @return The currently set value for the Service Endpoint.
     * If the app is a release build or no value has been set, {@link ServiceEndpoint#defaultEndpoint()}
     * is returned.
     */
    public final ServiceEndpoint getServiceEndpoint() {
        ServiceEndpoint endpoint;

        // Release builds ignore any stored value and always use the default, so a value left by a
        // debuggable build has no effect.
        if (!mDebuggable) {
            endpoint = ServiceEndpoint.defaultEndpoint();
        } else {
            String serviceEndpointString = getGlobalSetting(SettingsKey.SERVICE_ENDPOINT);

            // A null or empty stored value falls back to the default.
            endpoint = Utils.isNotEmpty(serviceEndpointString) ?
                            ServiceEndpoint.valueOf(serviceEndpointString)
                                : ServiceEndpoint.defaultEndpoint();
        }

        return endpoint;
    }

    /**
     * Sets the kft state for the specified Android user.
     *
     * @param androidUserId AndroidId of the user
     * @param enable If set, the device is considered KFT'd for the specified user.
     */
    public final void setKFTStateForUser(final int androidUserId, final boolean enable) {
        // Stores "SAFEMODE" when enabled and "OFF" otherwise.
        setSecureSetting(SettingsKey.SAFEMODE_STATE, enable ? "SAFEMODE" : "OFF", androidUserId);
    }

    /**
     * Sets the experience for the specified user.
     */
    public final void setExperienceForUser(final int androidUserId, final UserExperience experience) {
        // experience must not be null, because name() is called on it. The constant's name is what
        // gets stored, so renaming a constant changes the stored value.
        setSecureSetting(SettingsKey.SAFEMODE_EXPERIENCE, experience.name(), androidUserId);
    }

    /**
     * Sets the last known user Id.
     *
     * @param newUserId The new id. Generally this will be the Android id.
     */
    public final void setLastKnownUserId(final int newUserId) {
        // Stored as a decimal string; for example, 10 becomes "10".
        setGlobalSetting(SettingsKey.LAST_KNOWN_USER_ID, String.valueOf(newUserId));
    }

    /**
     * Returns the device's Household id.
     * @return The household ID for the device, or null.
     */
    public final String getHouseholdId() {
        return getGlobalSetting(SettingsKey.HOUSEHOLD_ID);
    }

    /**
     * Sets the device's Household ID.
     */
    public final void setHouseholdId(final String householdId) {
        setGlobalSetting(SettingsKey.HOUSEHOLD_ID, householdId);
    }

    /**
     * Sets the Household Role for the specified user.
     */
    public final void setHouseholdRole(final int androidUserId, final HouseholdRole role) {
        // A null role is stored as an empty string rather than removing the setting.
        setSecureSetting(
                SettingsKey.USER_ROLE,
                role != null ? role.toString() : "",
                androidUserId
        );
    }

    /**
     * Sets the user state for the specified user.
     */
    public final void setUserState(final int androidUserId,
                                   final UserState state) {
        // A null state is stored as an empty string rather than removing the setting.
        setSecureSetting(
                SettingsKey.USER_STATE,
                state != null ? state.toString() : "",
                androidUserId
        );
    }
}
