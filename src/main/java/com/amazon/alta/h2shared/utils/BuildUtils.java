package com.amazon.alta.h2shared.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

/**
 * Package and build queries for this app. All members are static.
 */
public final class BuildUtils {
    private static final String TAG = Utils.getTag(BuildUtils.class);

    private BuildUtils() {
        // No-op
    }

    /**
     * Determines if this application is running in a debuggable mode.
     * @param context - any Context, uses ApplicationContext internally.
     * @return {@code true} if the application is in a debuggable mode,
     * {@code false} otherwise.
     */
    public static boolean isDebuggable(final Context context) {
        // Returns false, rather than throwing, when package info or its applicationInfo is
        // unavailable.
        final PackageInfo packageInfo = BuildUtils.getPackageInfo(context.getApplicationContext());
        return (null != packageInfo)
                && null != packageInfo.applicationInfo
                && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Creates a user agent for network requests based upon the local package version.
     * @param context - a context to build the user agent.  This will extract the version info.
     *
     * @return the user agent string.
     */
    public static String getUserAgent(final Context context) {
        final PackageInfo packageInfo = BuildUtils.getPackageInfo(context);
        final String versionName = packageInfo.versionName;
        // Format is "<versionName> (<Build.MODEL> Build/<Build.ID>)".
        return versionName + " (" + Build.MODEL + " Build/" + Build.ID + ")";
    }

    /**
     * Returns null when the package is not found. That failure is logged, not thrown. Flags of 0
     * request no optional package details.
     */
    private static PackageInfo getPackageInfo(final Context appContext) {
        PackageInfo packageInfo = null;
        try {
            packageInfo =
                    appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to getPackageInfo().", e);
        }
        return packageInfo;
    }
}
