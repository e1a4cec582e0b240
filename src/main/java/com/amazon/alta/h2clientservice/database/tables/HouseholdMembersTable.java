package com.amazon.alta.h2clientservice.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.amazon.alta.h2clientservice.database.utils.Column;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.Birthdate;
import com.amazon.alta.h2shared.models.Gender;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.UserExperience;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.alta.h2shared.utils.Utils;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class implements {@link AbstractTable}. The sole purpose of this class is to
 * support all SQL functionality related to the Household Members Table.
 */
public class HouseholdMembersTable extends AbstractTable {

    private static final String TAG = Utils.getTag(HouseholdMembersTable.class);

    /**
     * Defines the table name.
     */
    private static final String TABLE_NAME = "household_members";

    /**
     * Defines the tables {@link Column}s.
     */
    private static final Column[] COLUMNS =
            new Column[] {
                    Column.USER_ID,
                    Column.ANDROID_ID,
                    Column.STATE,
                    Column.ROLE,
                    Column.USER_EXPERIENCE,
                    Column.NAME,
                    Column.EMAIL,
                    Column.ICON_URL,
                    Column.ICON_PATH,
                    Column.GENDER,
                    Column.BIRTHDATE,
                    Column.LAST_MODIFIED_DATE
            };

    /**
     * This is the SQL that is executed in order to construct the database.
     */
    private static final String CREATE_TABLE = buildCreateTable(TABLE_NAME, COLUMNS);

    /**
     * Constructor for the {@link HouseholdMembersTable} object.
     */
    public HouseholdMembersTable() {
        super(TABLE_NAME);
    }

    /**
     * Builds the CREATE TABLE statement from the table name and the column
     * definitions.
     */
    private static String buildCreateTable(String tableName, Column[] columns) {
        // This runs from the static CREATE_TABLE initializer, so a thrown exception surfaces when
        // the class is first initialized, not in onCreate.
        if (tableName.isEmpty() || columns == null || columns.length == 0) {
            throw new InvalidParameterException(
                    "Invalid parameters to create a database table.");
        }
        StringBuilder builder = new StringBuilder("CREATE TABLE ");
        builder.append(tableName);
        builder.append(" (");
        // Definitions are joined by ", ", e.g. two columns give "CREATE TABLE household_members
        // (d1, d2) ". The trailing space after ")" is harmless to SQLite.
        for (int i = 0; i < columns.length; i++) {
            builder.append(columns[i].getDefinition());
            if (i != columns.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append(") ").toString();
    }

    /**
     * Executes the CREATE SQL for this object.
     *
     * @param database The concrete implementation of {@link SQLiteDatabase},
     *                 passed about in this application.
     */
    @Override
    public final void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE);
    }

    /**
     * @return All {@link Column}s for this {@link HouseholdMembersTable}.
     */
    @Override
    public final Column[] getColumns() {
        return COLUMNS;
    }

    /**
     * @return The {@link Column} designated as the {@link HouseholdMembersTable}
     * primary key.
     */
    @Override
    public final Column getPrimaryKey() {
        // USER_ID is the column readUser and removeUser match on. promoteUser matches on the same
        // column.
        return Column.USER_ID;
    }

    /**
     * Attempts to write the specified {@link AmazonUser} to the database
     * table specified by the table name. Returns a boolean that is true if
     * the operation was successful and false if failure occurred.
     * @param db The concrete implementation of {@link SQLiteDatabase}.
     * @param amazonUser The {@link AmazonUser} to be written.
     * @return A boolean indicator for whether the write was successful.
     */
    public final boolean writeUser(SQLiteDatabase db, AmazonUser amazonUser) {
        ContentValues contentValues = new ContentValues();

        Gender gender = amazonUser.getGender();
        Birthdate birthdate = amazonUser.getBirthdate();

        // android ID may be null. If it is, the DB type is integer, so defaulting
        // it to -1
        Integer androidIdBoxed = amazonUser.getAndroidId();
        // -1 is the value readUserFromCursor maps back to null, so a real android ID of -1 would
        // also read back as null.
        int androidId = (androidIdBoxed == null) ? -1 : androidIdBoxed;

        // The row key is getRelevantId(amazonUser), the same value removeUser deletes by.
        contentValues.put(Column.USER_ID.getColumnName(),
                AmazonUser.getRelevantId(amazonUser));
        contentValues.put(Column.ANDROID_ID.getColumnName(),
                androidId);
        // getState(), getRole() and getUserExperience() must not be null here. Their toString()
        // text must parse back with valueOf in readUserFromCursor, or the row later reads as null.
        contentValues.put(Column.STATE.getColumnName(),
                amazonUser.getState().toString());
        contentValues.put(Column.ROLE.getColumnName(),
                amazonUser.getRole().toString());
        contentValues.put(Column.USER_EXPERIENCE.getColumnName(),
                amazonUser.getUserExperience().toString());
        contentValues.put(Column.NAME.getColumnName(),
                amazonUser.getName());
        contentValues.put(Column.EMAIL.getColumnName(),
                amazonUser.getEmail());
        contentValues.put(Column.ICON_URL.getColumnName(),
                amazonUser.getIconRemoteLocation());
        contentValues.put(Column.ICON_PATH.getColumnName(),
                amazonUser.getIconPath());
        // Gender and birthdate are optional and stored as NULL when absent. The birthdate text
        // must be accepted again by new Birthdate(String).
        contentValues.put(Column.GENDER.getColumnName(),
                (gender != null) ? gender.toString() : null);
        contentValues.put(Column.BIRTHDATE.getColumnName(),
                (birthdate != null) ? birthdate.toString() : null);


        // LAST_MODIFIED_DATE is not set here, so it gets whatever its column definition supplies.
        // insert() returns -1 on error, which becomes false. This call never replaces an existing
        // row.
        return db.insert(TABLE_NAME, null, contentValues) != -1;
    }

    /**
     * Attempts to transform the given {@link Cursor} into the
     * corresponding {@link AmazonUser} object.
     *
     * @param cursor The {@link Cursor} to read.
     * @return The read {@link AmazonUser} object.
     */
    private static AmazonUser readUserFromCursor(Cursor cursor) {
        // Both callers query with getSelection() as the column list, so every getColumnIndex
        // lookup finds its column.
        String userId = cursor.getString(
                cursor.getColumnIndex(Column.USER_ID.getColumnName()));
        int androidIdInt = cursor.getInt(
                cursor.getColumnIndex(Column.ANDROID_ID.getColumnName()));
        String stateStr = cursor.getString(
                cursor.getColumnIndex(Column.STATE.getColumnName()));
        String roleStr = cursor.getString(
                cursor.getColumnIndex(Column.ROLE.getColumnName()));
        String userExperienceStr = cursor.getString(
                cursor.getColumnIndex(Column.USER_EXPERIENCE.getColumnName()));
        String name = cursor.getString(
                cursor.getColumnIndex(Column.NAME.getColumnName()));
        String email = cursor.getString(
                cursor.getColumnIndex(Column.EMAIL.getColumnName()));
        String iconUrl = cursor.getString(
                cursor.getColumnIndex(Column.ICON_URL.getColumnName()));
        String iconPath = cursor.getString(
                cursor.getColumnIndex(Column.ICON_PATH.getColumnName()));
        String genderStr = cursor.getString(
                cursor.getColumnIndex(Column.GENDER.getColumnName()));
        String birthdateStr = cursor.getString(
                cursor.getColumnIndex(Column.BIRTHDATE.getColumnName()));

        // A stored android ID of -1 stands for a missing (null) android ID.
        Integer androidId = (androidIdInt == -1) ? null : androidIdInt;

        UserState state;
        HouseholdRole role;
        UserExperience userExperience;
        Gender gender;
        Birthdate birthdate;
        // Any stored value that no longer parses makes the whole row null instead of a partial
        // user.
        try {
            state = (stateStr == null) ? null
                    : UserState.valueOf(stateStr);
            role = (roleStr == null) ? null
                    : HouseholdRole.valueOf(roleStr);
            userExperience =
                    (userExperienceStr == null) ? null
                            : UserExperience.valueOf(userExperienceStr);
            gender = (genderStr == null) ? null
                    : Gender.valueOf(genderStr);
            birthdate = (birthdateStr == null) ? null
                    : new Birthdate(birthdateStr);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException while reading AmazonUser "
                    + "data from database.", e);
            return null;
        }

        String directedId;
        String pendingId;
        // The stored USER_ID becomes pendingId only for PENDING_ADULT rows. Any other role,
        // including a null role, makes it the directed ID.
        if (role == HouseholdRole.PENDING_ADULT) {
            directedId = null;
            pendingId = userId;
        } else {
            directedId = userId;
            pendingId = null;
        }

        return new AmazonUser(state, role, userExperience, directedId,
                pendingId, androidId, name, email, iconUrl, iconPath,
                gender, birthdate);
    }

    /**
     * Attempts to read the specified {@link AmazonUser} from the database
     * table specified by the table name.
     * @param db The concrete implementation of {@link SQLiteDatabase}.
     * @param userId Used to read target user data.
     * @return The {@link AmazonUser} when read.
     */
    public final AmazonUser readUser(SQLiteDatabase db, String userId) {
        AmazonUser amazonUser = null;
        // Only the first matching row is used. The result is null when no row matches or the row
        // cannot be parsed.
        Cursor cursor = db.query(TABLE_NAME, super.getSelection(),
                getPrimaryKey().getColumnName() + " = ?", new String[]{userId},
                null, null, null);
        if (cursor.moveToFirst()) {
            amazonUser = readUserFromCursor(cursor);
        }
        cursor.close();
        return amazonUser;
    }

    /**
     * Attempts to read all object data as a list of {@link AmazonUser}
     * objects beholden to this tables definition structure.
     *
     * @param db The concrete implementation of {@link SQLiteDatabase}.
     * @return List of read {@link AmazonUser} objects.
     */
    public final List<AmazonUser> readUsers(SQLiteDatabase db) {
        List<AmazonUser> resultList = new ArrayList<>();
        Cursor cursor = super.read(db);
        // Unparseable rows are added as null entries. An empty table gives an empty list.
        while (cursor.moveToNext()) {
            resultList.add(readUserFromCursor(cursor));
        }
        cursor.close();
        return resultList;
    }

    /**
     * Specifies a delete query for the specified {@link AmazonUser}.
     * @param db The concrete implementation of {@link SQLiteDatabase}.
     * @param amazonUser The {@link AmazonUser} to remove (delete).
     */
    public final void removeUser(SQLiteDatabase db, AmazonUser amazonUser) {
        String id = AmazonUser.getRelevantId(amazonUser);
        // Deleting an ID that has no row changes nothing, and the deleted count is not returned.
        db.delete(TABLE_NAME, getPrimaryKey().getColumnName() +
                " = ?", new String[]{id});
    }

    /**
     * Promotes a pending user: the row whose USER_ID is the pending ID of
     * the given {@link AmazonUser} gets the directed ID as USER_ID, the role
     * ADULT, and the user's state, name, e-mail, icon URL, gender and
     * birthdate.
     *
     * @param db The concrete implementation of {@link SQLiteDatabase}.
     * @param amazonUser The {@link AmazonUser} to promote.
     * @throws IllegalArgumentException If the user lacks a directed ID or a
     *                                  pending ID.
     */
    public final void promoteUser(SQLiteDatabase db, AmazonUser amazonUser) {
        String directedId = amazonUser.getDirectedId();
        String pendingId = amazonUser.getPendingId();
        // Both IDs are needed: the pending ID finds the row, and the directed ID replaces it.
        if (Utils.isNullOrEmpty(directedId) || Utils.isNullOrEmpty(pendingId)) {
            throw new IllegalArgumentException("Invalid AmazonUser passed into "
                    + "promoteUser method. Must have directedId and pendingId.");
        }

        Gender gender = amazonUser.getGender();
        Birthdate birthdate = amazonUser.getBirthdate();

        ContentValues contentValues = new ContentValues();
        // USER_ID is rewritten in the same update that matches on its old value, and the role is
        // forced to ADULT. ANDROID_ID, USER_EXPERIENCE, ICON_PATH and LAST_MODIFIED_DATE are not
        // in the values, so they keep their stored values.
        contentValues.put(Column.USER_ID.getColumnName(), directedId);
        // getState() must not be null here.
        contentValues.put(Column.STATE.getColumnName(),
                amazonUser.getState().toString());
        contentValues.put(Column.ROLE.getColumnName(),
                HouseholdRole.ADULT.toString());
        contentValues.put(Column.NAME.getColumnName(),
                amazonUser.getName());
        contentValues.put(Column.EMAIL.getColumnName(),
                amazonUser.getEmail());
        contentValues.put(Column.ICON_URL.getColumnName(),
                amazonUser.getIconRemoteLocation());
        contentValues.put(Column.GENDER.getColumnName(),
                (gender != null) ? gender.toString() : null);
        contentValues.put(Column.BIRTHDATE.getColumnName(),
                (birthdate != null) ? birthdate.toString() : null);
        String whereClause = Column.USER_ID.getColumnName() + " = ?";
        // If no row has the pending ID, nothing changes and no error is reported.
        db.update(TABLE_NAME, contentValues, whereClause,
                new String[] {pendingId});
    }
}
