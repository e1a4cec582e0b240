package com.amazon.alta.h2clientservice.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.amazon.alta.h2clientservice.database.utils.Column;
import com.amazon.alta.h2clientservice.database.utils.TableBuilder;
import com.amazon.alta.h2shared.utils.Utils;

/*
 * Table to keep track of the version number of this DB. Values inserted here are set by the
 * UpgradeController to allow for upgrades to be executed.
 */
public class VersionTable extends AbstractTable {

    /**
     * TAG used for logging
     */
    private static final String TAG = Utils.getTag(VersionTable.class);

    private static final String TABLE_NAME = "version";

    /*
     * ID column of the table
     */
    private static final Column[] COLUMNS = {
            Column.VERSION_ID
    };

    /**
     * The statement built from COLUMNS, used by onCreate.
     */
    private static final String CREATE_TABLE = TableBuilder.buildTableQuery(TABLE_NAME, COLUMNS);

    /**
     * The same statement, guaranteed to contain IF NOT EXISTS.
     */
    private static String CREATE_OR_UPDATE_TABLE;

    static
    {
        // Length of "create table". CREATE_TABLE must contain that text in some case, or substring
        // throws and the class fails to load. Example: "CREATE TABLE version (...)" becomes
        // "CREATE TABLE IF NOT EXISTS  version (...)". Any text before the keyword is dropped.
        final char CREATE_TABLE_PREFIX_LENGTH = 12;
        final int createIndex = CREATE_TABLE.toLowerCase().indexOf("create table");
        final int ifIndex = CREATE_TABLE.toLowerCase().indexOf("if not exists");
        if (ifIndex < 0) {
            CREATE_OR_UPDATE_TABLE = CREATE_TABLE.substring(createIndex, createIndex + CREATE_TABLE_PREFIX_LENGTH)
                    + " IF NOT EXISTS "
                    + CREATE_TABLE.substring(createIndex + CREATE_TABLE_PREFIX_LENGTH);
        } else {
            CREATE_OR_UPDATE_TABLE = CREATE_TABLE;
        }
    }
    /**
     * Constructing a version table with the specified table name
     */
    public VersionTable() {
        super(TABLE_NAME);
    }

    /*
     * Creates the version table.
     *
     * @param db SQLiteDatabase object.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Errors from execSQL are logged, not rethrown. The transaction is ended only if the
        // database is still open.
        db.beginTransaction();
        try {
            db.execSQL(CREATE_TABLE);
        } catch (Exception e) {
            Log.e(TAG, "cannot create table", e);
        } finally {
            if (db.isOpen()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    @Override
    public Column[] getColumns() {
        return COLUMNS;
    }

    @Override
    public Column getPrimaryKey() {
        return Column.VERSION_ID;
    }

    /**
     * Queries the table to return the version that's currently on the database.
     *
     * @param db The db to query the table from.
     * @return The version id stored in the database or null if it was not found.
     */
    public static Integer getLatestVersion(SQLiteDatabase db) {
        Cursor cursor = null;

        try {
            // Sorted by VERSION_ID descending, so the first row is the highest version stored.
            cursor = db.query(TABLE_NAME, new String[]{Column.VERSION_ID.getColumnName()},
                    null, null, null, null, Column.VERSION_ID.getColumnName() + " DESC");

            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }

            // An empty table and a failed query both return null, which UpgradeController treats
            // as UNKNOWN.
            return null;
        } catch (Exception e) {
            Log.e(TAG, "Failed to query version id from DB. Defaulting to UNKNOWN." + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Inserts a new value into the table. Such that the value passed in is the latest version in
     * the database.
     *
     * @param newVersion The new version number to set.
     */
    public static void setLatestVersion(SQLiteDatabase db, int newVersion) {
        try {
            db.beginTransaction();
            final ContentValues values = new ContentValues();
            values.put(Column.VERSION_ID.getColumnName(), newVersion);
            // CONFLICT_REPLACE replaces a conflicting row instead of failing. Other rows are kept,
            // and getLatestVersion reads the highest.
            db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Log.e(TAG, "Failed to insert version into the DB." + e.getMessage());
        } finally {
            if (db.isOpen()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }
}
