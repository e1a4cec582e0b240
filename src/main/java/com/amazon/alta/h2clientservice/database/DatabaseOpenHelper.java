package com.amazon.alta.h2clientservice.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.database.tables.HouseholdMembersTable;
import com.amazon.alta.h2clientservice.database.tables.ITable;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * DatabaseOpenHelper is concrete implementation of {@link SQLiteOpenHelper}.
 */
public class  DatabaseOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = Utils.getTag(DatabaseOpenHelper.class);

    /**
     * Defines the database file name for this service.
     */
    private static final String DATABASE_NAME = "alta.h2clientservice.db";

    /**
     * Defines the version of the DatabaseOpenHelper.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Concrete implementation of {@link SQLiteDatabase}.
     */
    private SQLiteDatabase mDatabase;

    /**
     * Concrete implementation of {@link ITable}.
     */
    private final HouseholdMembersTable mHouseholdMembersTable =
            new HouseholdMembersTable();

    /**
     * A list of all Table related instances for this DatabaseOpenHelper.
     * Whenever a new table is added to the database, it should be added to
     * this tables array, so it can be included in database upgrade /
     * downgrade iterations, etc.
     */
    private final ITable[] mAllTables = new ITable[]{mHouseholdMembersTable};

    /**
     * Constructor for the DatabaseOpenHelper.
     */
    public DatabaseOpenHelper() {
        // Wrapping the app context in DatabaseContext makes SQLiteOpenHelper open the file through
        // the overridden getDatabasePath and openOrCreateDatabase. A null factory means default
        // cursors.
        super(new DatabaseContext(H2Application.getAppContext()),
                DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * When the database is first created, this method is called.
     * @param db The concrete implementation of {@link SQLiteDatabase},
     *           passed about in this application.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate, onUpgrade and onDowngrade from inside
        // super.getWritableDatabase, so this is the same handle that getDatabase then stores.
        mDatabase = db;
        // Tables are created in mAllTables order.
        for (ITable table : mAllTables) {
            table.onCreate(db);
        }
    }

    /**
     * Called whenever the DATABASE_VERSION value observes a new value. The
     * method executes upgrade functionality from the old version to the new.
     *
     * @param db The concrete implementation of {@link SQLiteDatabase},
     *           passed about in this application.
     * @param oldVersion The version number of the old database.
     * @param newVersion The version number of the new database.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        mDatabase = db;
        // A target version that is not higher is logged and leaves the schema unchanged.
        if (oldVersion >= newVersion) {
            Log.e(TAG, "Cannot upgrade database from version " + oldVersion +
                    " to version " + newVersion);
            return;
        }
        // There is one pass per version step, e.g. 1 to 3 runs for i = 1 and i = 2. The inner loop
        // is empty, so an upgrade changes no table.
        for (int i = oldVersion; i < newVersion; i++) {
            for (ITable table : mAllTables) {
                // No version-specific upgrade migrations are defined yet.
            }
        }
    }

    /**
     * Called whenever the DATABASE_VERSION value observes a new value. The
     * method executes downgrade functionality from the old version to the new.
     *
     * @param db The concrete implementation of {@link SQLiteDatabase}.
     * @param oldVersion The version number of the old database.
     * @param newVersion The version number of the new database.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        mDatabase = db;
        if (oldVersion <= newVersion) {
            Log.e(TAG, "Cannot downgrade database from version " + oldVersion +
                    " to version " + newVersion);
            return;
        }
        // There is one pass per step, e.g. 3 to 1 runs twice. Each table's onDowngrade (final in
        // AbstractTable) drops and recreates it, so all rows are lost.
        for (int i = oldVersion; i > newVersion; i--) {
            for (ITable table : mAllTables) {
                table.onDowngrade(db);
            }
        }
    }

    /**
     * Returns a writeable {@link SQLiteDatabase} object.
     * @return Writeable {@link SQLiteDatabase} object.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Both getters return the same cached writable handle. A read-only handle is never
        // returned.
        return getDatabase();
    }

    /**
     * Returns a readable {@link SQLiteDatabase} object.
     * @return Readable {@link SQLiteDatabase} object.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        return getDatabase();
    }

    /**
     * Provides a {@link SQLiteDatabase} object used by the DatabaseOpenHelper
     * to provide writable and readable access to a database storage source.
     * @return {@link SQLiteDatabase} object.
     */
    public final synchronized SQLiteDatabase getDatabase() {
        // The handle is opened once and cached under this lock. If opening throws SQLiteException,
        // it is logged and null is returned. The next call tries again because mDatabase stays
        // null, so callers must handle null.
        if (mDatabase == null) {
            try {
                mDatabase = super.getWritableDatabase();
            } catch (SQLiteException e) {
                Log.e(TAG, "Unable to getWritableDatabase.", e);
            }

            // Try to enable write-ahead logging; the result is ignored.
            if (mDatabase != null) {
                mDatabase.enableWriteAheadLogging();
            }
        }
        return mDatabase;
    }

    /**
     * Returns the {@link HouseholdMembersTable} instance of this helper.
     * @return {@link HouseholdMembersTable} instance.
     */
    public final HouseholdMembersTable getHouseholdMembersTable() {
        return mHouseholdMembersTable;
    }
}
