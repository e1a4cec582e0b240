/*
 * Tests HouseholdMembersTable directly against a database created fresh for each test and closed
 * after it. writeUser stores a row keyed by directed id, or by pending id for a pending adult;
 * writing the same key again replaces the row, and a user without a name is refused. promoteUser
 * moves a pending row to its directed id and keeps device-side columns the promoted user leaves
 * empty. removeUser deletes the row. Every comparison goes through all, which covers each column.
 */
package com.amazon.alta.h2clientservice.database.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.Birthdate;
import com.amazon.alta.h2shared.models.Gender;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.UserExperience;
import com.amazon.alta.h2shared.models.UserState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** household_members: every column comes back as written; the key, NOT NULL and promotion rules. */
@RunWith(RobolectricTestRunner.class)
public class HouseholdMembersTableTest {
    private final HouseholdMembersTable table = new HouseholdMembersTable();
    private SQLiteDatabase db;

    @Before
    public void createTable() {
        // SQLiteDatabase.create(null) opens an in-memory database, so no rows carry over between
        // tests. onCreate builds the schema on it.
        db = SQLiteDatabase.create(null);
        table.onCreate(db);
    }

    @After
    public void closeDatabase() {
        db.close();
    }

    /**
     * Joins all twelve fields with "|", printing nulls as "null". One string comparison therefore
     * checks every column, including ones expected to be empty.
     */
    private static String all(final AmazonUser u) {
        return u.getDirectedId() + "|" + u.getPendingId() + "|" + u.getAndroidId() + "|" + u.getState()
                + "|" + u.getRole() + "|" + u.getUserExperience() + "|" + u.getName() + "|" + u.getEmail()
                + "|" + u.getIconRemoteLocation() + "|" + u.getIconPath() + "|" + u.getGender()
                + "|" + u.getBirthdate();
    }

    @Test
    public void everyColumnRoundTrips() {
        // The child fills every column, including android id 10, gender and birthdate. The pending
        // adult leaves nearly all of them null, so both filled and null values must survive the
        // round trip.
        final AmazonUser child = new AmazonUser(UserState.NEEDS_AUTH, HouseholdRole.CHILD, UserExperience.KFT,
                "amzn1.account.KID", null, 10, "Kid", "kid@example.com", "http://x/a.png", "/icons/a.png",
                Gender.FEMALE, new Birthdate(2016, 5, 4));
        final AmazonUser pending = new AmazonUser(UserState.CLOUD, HouseholdRole.PENDING_ADULT, UserExperience.STANDARD,
                null, "pending-1", null, "Pat", null, null, null, null, null);
        assertTrue(table.writeUser(db, child));
        assertTrue(table.writeUser(db, pending));
        assertEquals(all(child), all(table.readUser(db, "amzn1.account.KID")));
        // The pending row is found by its pending id, since it has no directed id.
        assertEquals(all(pending), all(table.readUser(db, "pending-1")));
        assertEquals(2, table.readUsers(db).size());
    }

    @Test
    public void keyReplacesNameIsRequiredPromotionKeepsDeviceColumnsAndRemoveDeletes() {
        final AmazonUser pending = new AmazonUser(UserState.NEEDS_AUTH, HouseholdRole.PENDING_ADULT, UserExperience.TEEN,
                null, "pending-1", 11, "Pat", null, null, "/icons/p.png", null, null);
        assertTrue(table.writeUser(db, pending));
        // Same pending id, new name and android id: the row is replaced, so the count stays 1 and
        // the name reads "Patty".
        assertTrue(table.writeUser(db, new AmazonUser(UserState.NEEDS_AUTH, HouseholdRole.PENDING_ADULT,
                UserExperience.TEEN, null, "pending-1", 12, "Patty", null, null, "/icons/p.png", null, null)));
        assertEquals(1, table.readUsers(db).size());
        assertEquals("Patty", table.readUser(db, "pending-1").getName());

        // A null name makes writeUser return false, and nothing is stored under that directed id.
        assertFalse(table.writeUser(db, new AmazonUser(UserState.CLOUD, HouseholdRole.ADULT, UserExperience.STANDARD,
                "amzn1.account.NONAME", null, null, null, null, null, null, null, null)));
        assertNull(table.readUser(db, "amzn1.account.NONAME"));

        // The promoted user brings no android id and no icon path, and says STANDARD.
        final AmazonUser promoted = new AmazonUser(UserState.REGISTERED, HouseholdRole.ADULT, UserExperience.STANDARD,
                "amzn1.account.PAT", "pending-1", null, "Pat", "pat@example.com", "http://x/p.png", null,
                Gender.MALE, new Birthdate(1990, 1, 2));
        table.promoteUser(db, promoted);
        assertNull(table.readUser(db, "pending-1"));
        final AmazonUser stored = table.readUser(db, "amzn1.account.PAT");
        // Traced: the id, state, role, name, email, remote icon, gender and birthdate come from
        // the promoted user. Android id 12, icon path "/icons/p.png" and experience TEEN are kept
        // from the pending row, and the pending id is cleared.
        assertEquals("amzn1.account.PAT|null|12|REGISTERED|ADULT|TEEN|Pat|pat@example.com|http://x/p.png"
                + "|/icons/p.png|MALE|1990-01-02", all(stored));

        // Deleting the promoted row leaves the table empty, so no pending copy survived the
        // promotion.
        table.removeUser(db, stored);
        assertTrue(table.readUsers(db).isEmpty());
    }
}
