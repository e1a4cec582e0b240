package com.amazon.alta.h2clientservice.database.tables;

import android.database.sqlite.SQLiteDatabase;

import com.amazon.alta.h2clientservice.database.utils.Column;

/**
 * ITable is used by concrete {@link android.database.sqlite.SQLiteOpenHelper}
 * implementations to provide standard database table behavior.
 */
public interface ITable {

    /**
     * Handle all database initialization upon creation of the database.
     * @param database Provided by
     *                 {@link android.database.sqlite.SQLiteOpenHelper#onCreate(SQLiteDatabase)},
     *                 implements ITable must declare execution of
     *                 their CREATE_TABLE queries.
     */
    void onCreate(SQLiteDatabase database);

    /**
     * Reverts all migrations back to a lower, specified version of the database.
     *
     * @param database Provided by
     *                 {@link android.database.sqlite.SQLiteOpenHelper#onDowngrade(SQLiteDatabase, int, int)},
     *                 implementations of this object must execute the database
     *                 downgrade migration.
     */
    void onDowngrade(SQLiteDatabase database);

    /**
     * @return All{@link Column}s associated with this table.
     */
    Column[] getColumns();

    /**
     * @return The primary key within the object data definition.
     */
    Column getPrimaryKey();
}
