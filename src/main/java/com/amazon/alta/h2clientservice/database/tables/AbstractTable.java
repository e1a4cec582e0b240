package com.amazon.alta.h2clientservice.database.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.alta.h2clientservice.database.utils.Column;

/**
 * AbstractTable implements {@link ITable}. This class provides a foundation
 * for all tables contained within this application's database.
 */
public abstract class AbstractTable implements ITable {

    /**
     * Defines the tables name.
     */
    final String mTableName;

    /**
     * Constructor for the AbstractTable object.
     *
     * @param tableName The name of the table.
     */
    public AbstractTable(String tableName) {
        mTableName = tableName;
    }

    /**
     * Queries the database for all available records in the instantiated
     * table, in reference to the table name specified at construction of
     * this {@link AbstractTable}.
     *
     * @param database The concrete implementation of {@link SQLiteDatabase},
     *                 passed about in this application.
     * @return Cursor containing results of the read query.
     */
    public final Cursor read(SQLiteDatabase database) {
        // getSelection() is passed as the column list. There is no filter, grouping, order or
        // limit, so every row comes back in no set order. The caller must close the cursor.
        return database.query(mTableName,
                getSelection(),
                null,
                null,
                null,
                null, null, null);
    }

    /**
     * Drops this table and creates it again.
     *
     * @param database The concrete implementation of {@link SQLiteDatabase}.
     */
    @Override
    public final void onDowngrade(SQLiteDatabase database) {
        // IF EXISTS lets this run when the table is missing. The rebuilt table is empty.
        database.execSQL("DROP TABLE IF EXISTS " + mTableName);
        onCreate(database);
    }

    /**
     * @return A String[] of column values defined by {@link Column}.
     */
    final String[] getSelection() {
        // Column names come in getColumns() order, in a new array on each call. This order is the
        // cursor's column order.
        Column[] columns = getColumns();
        String[] columnNames = new String[columns.length];
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = columns[i].getColumnName();
        }
        return columnNames;
    }
}
