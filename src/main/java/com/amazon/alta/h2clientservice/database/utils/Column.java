/*
 * Defines the fixed set of table columns, each pairing a column name with the SQL type text that
 * follows it in a table definition. The constructor is private, so the static constants are the
 * only instances, and code passes these objects around rather than raw strings.
 */
package com.amazon.alta.h2clientservice.database.utils;

public final class Column {

    /**
     * Under SQLite's ON CONFLICT REPLACE, inserting a row whose user_id already exists replaces
     * the old row instead of failing.
     */
    public static final Column USER_ID = new Column("user_id", "TEXT PRIMARY KEY ON CONFLICT REPLACE");
    public static final Column ANDROID_ID = new Column("android_id", "INTEGER");

    public static final Column STATE = new Column("state", "TEXT NOT NULL");
    public static final Column ROLE = new Column("role", "TEXT NOT NULL");
    public static final Column USER_EXPERIENCE = new Column("user_experience", "TEXT NOT NULL");
    public static final Column NAME = new Column("name", "TEXT NOT NULL");

    public static final Column EMAIL = new Column("email", "TEXT");
    public static final Column ICON_URL = new Column("icon_url", "TEXT");
    /**
     * The file path of a stored profile icon.
     */
    public static final Column ICON_PATH = new Column("icon_path", "TEXT");
    public static final Column GENDER = new Column("gender", "TEXT");
    public static final Column BIRTHDATE = new Column("birthdate", "TEXT");
    public static final Column LAST_MODIFIED_DATE = new Column("last_modified_date",
            "INTEGER DEFAULT CURRENT_TIMESTAMP");

    private final String mColumnName;
    private final String mTypeDefinition;

    private Column(String columnName, String typeDefinition) {
        this.mColumnName = columnName;
        this.mTypeDefinition = typeDefinition;
    }

    @Override
    public final String toString() {
        // Returns only the name, so putting a Column into a string inserts the bare column name
        // and leaves out its type.
        return mColumnName;
    }

    public final String getColumnName() { return mColumnName; }
    public final String getDefinition() {
        // For USER_ID this gives "user_id TEXT PRIMARY KEY ON CONFLICT REPLACE".
        return String.format("%s %s", mColumnName, mTypeDefinition);
    }
}
