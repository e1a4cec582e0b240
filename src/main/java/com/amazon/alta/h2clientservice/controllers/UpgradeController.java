package com.amazon.alta.h2clientservice.controllers;

import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.database.DatabaseOpenHelper;
import com.amazon.alta.h2clientservice.database.tables.VersionTable;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.concurrent.Callable;

/*
 * Manager for updating the database if necessary.
 */

public class UpgradeController {
    /*
     * TAG for logging
     */
    private static final String TAG = Utils.getTag(UpgradeController.class);

    /**
     * Result of the most recent doUpgrade. It stays false until an upgrade runs and keeps its old
     * value when none is needed.
     */
    private boolean mResult;

    private DatabaseOpenHelper mDatabaseHelper;

    public UpgradeController() {
        mDatabaseHelper = H2Application.getManagerFactory().getDatabaseOpenHelper();
    }

    /*
     * Adding upgrade processes:
     *
     * 1. Add an enum value for the next version number.
     * 2. Change the value of the VERSION.CURRENT enum to the highest value.
     * 3. Pass in a callable to the enum value, ensuring an upgrade ran successfully.
     * 4. Change existing code to adjust to new DB structure bearing in mind the upgrade may not
     * have run in the history of this device.
     *
     * The VERSION values will provide a compare method to determine what version of the DB this
     * device has. The callable can then be stored in the enum value for this and any subsequent
     * calls of this manager.
     */

    /**
     * Used to upgrade the DB and execute necessary operations/processes
     * on the fly.
     */
    public enum VERSION {
        /**
         * UNKNOWN has no callable. It stands for an empty or unreadable version table, or a stored
         * number that matches no value.
         */
        UNKNOWN(-1, null),
        /**
         * Ordering uses declaration order (compareTo), not mValue, so a version declared later
         * counts as newer.
         */
        CURRENT(1, new Callable<H2Response>() {
            @Override
            public H2Response call() throws Exception {
                return H2Application.getControllerFactory().getHouseholdController().syncFromCloud();
            }
        });

        private int mValue;
        private Callable<H2Response> mCallable;

        /**
         * @param value Value of the enum
         * @param callable Callable to execute to upgrade the DB and any miscellaneous data
         */
        VERSION(final int value, final Callable<H2Response> callable) {
            mValue = value;
            mCallable = callable;
        }

        /**
         * Get the version number.
         *
         * @return The version number.
         */
        public int getVersion() {
            return mValue;
        }

        /**
         * Gets the callable to process the upgrade.
         *
         * @return Returns a callable to process the upgrade.
         */
        public Callable<H2Response> getCallable() {
            return mCallable;
        }
    }

    /**
     * Checks if the database version requires an upgrade and, if it does, runs the upgrade and
     * stores the new version on success.
     *
     * @return true if the upgrade was attempted, false otherwise.
     */
    public boolean upgradeIfNecessary() {
        VERSION version;

        mDatabaseHelper.getVersionTable();
        Integer storedVersion = VersionTable.getLatestVersion(mDatabaseHelper.getReadableDatabase());

        // No stored row, from a first run or a failed query, becomes UNKNOWN, which runs every
        // upgrade step.
        if (storedVersion == null) {
            version = VERSION.UNKNOWN;
        } else {
            version = null;
            for (VERSION v : VERSION.values()) {
                if (v.getVersion() == storedVersion) {
                    version = v;
                    break;
                }
            }

            if (version == null) {
                Log.e(TAG, "Defaulting to " + VERSION.UNKNOWN.name() + " version " +
                        "but we shouldn't have found a version number( " + storedVersion + ") in the DB" +
                        " that doesn't exist in the ENUM.");
                version = VERSION.UNKNOWN;
            }
        }

        boolean upgradeWasAttempted = false;

        // Only versions declared before CURRENT upgrade. A stored CURRENT skips this and leaves
        // mResult unchanged.
        if ((version.compareTo(VERSION.CURRENT)) < 0) {
            upgradeWasAttempted = true;
            mResult = doUpgrade(version);
        }

        // The version is written only after every step succeeds. Any failure keeps the old
        // version, so the same steps run again on the next call.
        if (upgradeWasAttempted && mResult) {
            // Now that everything is cool, let's update the version and make sure not to worry
            // anymore.
            mDatabaseHelper.getVersionTable();
            VersionTable.setLatestVersion(mDatabaseHelper.getReadableDatabase(), VERSION.CURRENT.getVersion());
        }

        return upgradeWasAttempted;
    }

    /**
     * @return result from our last upgrade that was performed
     */
    public boolean getResult() {
        return mResult;
    }

    //===========================================================================
    //  Private methods
    //===========================================================================

    /**
     * Switches through the enum values and runs their callables. Returns whether the upgrade succeeded
     * or not.
     *
     * @param deviceVersion - The version stored on the device.
     * @return True if the upgrade succeeded, otherwise false.
     */
    private static boolean doUpgrade(final VERSION deviceVersion) {
        // Starts true, so an upgrade with no eligible steps counts as a success.
        boolean overallResult = true;

        for (VERSION v : VERSION.values()) {
            Callable<H2Response> callable = v.getCallable();
            // Runs each step declared after the device version, in declaration order, skipping
            // those without a callable. For example, stored UNKNOWN runs CURRENT's sync from
            // cloud.
            if ((deviceVersion.compareTo(v) < 0) && (callable != null)) {
                H2Response upgradeResponse = null;
                try {
                    // This is where we execute all our code that needs to be do.
                    upgradeResponse = callable.call();
                    // Non-short-circuit AND: a failed step does not stop later steps, it only
                    // makes the result false. A null response throws here and counts as a failure.
                    overallResult = overallResult & upgradeResponse.succeeded();
                } catch (final Exception exception) {
                    overallResult = false;
                    Log.e(TAG, "Upgrade step " + v.name() + " failed. Upgrade will run again next time H2CS restarts.");
                    if (null != upgradeResponse) {
                        String message = "Upgrade Error Code : " + upgradeResponse.getErrorCode().getCode()
                                + " Message : ";
                        if (null != upgradeResponse.getMessage()) {
                            message += upgradeResponse.getMessage();
                        } else {
                            message += "null Exception : " + exception.getClass().getSimpleName();
                        }
                        Log.e(TAG, message);
                    }
                }
            }
        }

        return overallResult;
    }
}
