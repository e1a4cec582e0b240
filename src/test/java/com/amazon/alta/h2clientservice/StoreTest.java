/*
 * Checks that the household model survives a restart through SQLite and that HOUSEHOLD_MODIFIED is
 * broadcast only when members change. The first test syncs a household through the service, counts
 * broadcasts, then builds a fresh H2ControllerFactory and compares its users with the running
 * one's. The second attaches a PersistenceController as an observer of a new HouseholdModel and
 * reads the store with PersistenceController.readUsers after each transaction. Both compare users
 * through describe, so the order of rows never matters. Writes show up only after endTransaction.
 */
package com.amazon.alta.h2clientservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.amazon.alta.h2clientservice.controllers.HouseholdController;
import com.amazon.alta.h2clientservice.controllers.PersistenceController;
import com.amazon.alta.h2clientservice.factories.H2ControllerFactory;
import com.amazon.alta.h2clientservice.models.HouseholdModel;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.UserExperience;
import com.amazon.alta.h2shared.models.UserState;

import org.junit.Test;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The store: the household model is written to SQLite at transaction end and read on the next start. */
public class StoreTest extends ServiceTestBase {

    /**
     * Flattens every field of each user into one "|"-joined line. Nulls appear as "null", so a
     * user with no email still yields a stable line. The TreeSet makes comparisons independent of
     * row order, but two users with identical fields collapse into one entry.
     */
    private static Set<String> describe(final Collection<AmazonUser> users) {
        final Set<String> out = new TreeSet<>();
        for (final AmazonUser u : users) {
            out.add(u.getDirectedId() + "|" + u.getPendingId() + "|" + u.getAndroidId() + "|" + u.getState()
                    + "|" + u.getRole() + "|" + u.getUserExperience() + "|" + u.getName() + "|" + u.getEmail()
                    + "|" + u.getIconRemoteLocation() + "|" + u.getIconPath() + "|" + u.getGender()
                    + "|" + u.getBirthdate());
        }
        return out;
    }

    /**
     * Counts every broadcast Robolectric has recorded on the Application since the test began. The
     * count is cumulative, so each assertion compares against a running total, not a per-step
     * number.
     */
    private long householdModifiedBroadcasts() {
        return shadowOf((Application) context).getBroadcastIntents().stream()
                .filter(i -> "com.amazon.alta.HOUSEHOLD_MODIFIED".equals(i.getAction())).count();
    }

    @Test
    public void membersStoredByTheServiceAreWhatTheNextStartLoads() throws Exception {
        // The first sync adds the members and must announce it exactly once.
        syncedHousehold();
        assertEquals(1, householdModifiedBroadcasts());
        // A second pass that finds the same users must not bump the count past 1.
        deviceUsers(); // nothing changes: no broadcast
        assertEquals(1, householdModifiedBroadcasts());

        // Three members are expected after the sync. The failure message is the set itself, so a
        // mismatch shows what was actually loaded.
        final Set<String> before = describe(H2Application.getControllerFactory().getHouseholdController().getUsers(null, null));
        assertEquals(before.toString(), 3, before.size());
        // As on the next start: a new controller loads the base model from the store.
        final HouseholdController restarted = new H2ControllerFactory().getHouseholdController();
        // Equality here means every stored column, not just the ids, came back from the store
        // unchanged.
        assertEquals(before, describe(restarted.getUsers(null, null)));
    }

    /**
     * A pending adult has no directed id, so its id goes into the pending slot; other roles put it
     * in the directed slot. The icon path follows the name, e.g. "Ann" gives "/icons/Ann".
     */
    private static AmazonUser user(final String id, final HouseholdRole role, final String name) {
        return new AmazonUser(UserState.CLOUD, role, UserExperience.STANDARD,
                role == HouseholdRole.PENDING_ADULT ? null : id, role == HouseholdRole.PENDING_ADULT ? id : null,
                null, name, null, null, "/icons/" + name, null, null);
    }

    @Test
    public void persistenceControllerWritesTheModelOnlyWhenATransactionEnds() {
        final HouseholdModel model = H2Application.getModelFactory().createHouseholdModel();
        // Once the observer is attached, later transactions on this model are mirrored into the
        // database.
        model.addObserver(new PersistenceController(H2Application.getManagerFactory().getDatabaseOpenHelper(),
                H2Application.getManagerFactory().getConfigHelper()));

        model.startTransaction();
        model.add(user("amzn1.account.A", HouseholdRole.ADULT, "Ann"));
        model.add(user("pending-1", HouseholdRole.PENDING_ADULT, "Pat"));
        // Two adds inside an open transaction must leave the store empty, since writing is
        // deferred to the transaction's end.
        assertTrue(PersistenceController.readUsers().isEmpty());
        model.endTransaction();
        // After the commit, the stored rows equal the model's items field for field.
        assertEquals(describe(model.getItems()), describe(PersistenceController.readUsers()));

        // Modified, promoted (the pending row takes the directed id) and removed in one transaction.
        model.startTransaction();
        model.modify(user("amzn1.account.A", HouseholdRole.ADULT, "Anna"));
        final AmazonUser promoted = user("amzn1.account.P", HouseholdRole.ADULT, "Pat");
        // The pending id "pending-1" is what lets promote find and replace the earlier pending
        // row.
        promoted.setPendingId("pending-1");
        model.promote(promoted);
        model.endTransaction();
        List<AmazonUser> stored = PersistenceController.readUsers();
        // Two rows, not three, shows that the promotion rewrote the pending row under
        // "amzn1.account.P" instead of adding a new one.
        assertEquals(describe(model.getItems()).toString(), 2, stored.size());
        assertEquals("Anna", pick(stored, "amzn1.account.A").getName());
        assertEquals(HouseholdRole.ADULT, pick(stored, "amzn1.account.P").getRole());

        model.startTransaction();
        // The model is looked up by directed id here, after the rename to "Anna".
        model.remove(model.getItem("amzn1.account.A"));
        model.endTransaction();
        stored = PersistenceController.readUsers();
        assertEquals(1, stored.size());
        // The removed member is gone from the store as well, leaving only the promoted adult.
        assertNull(pick(stored, "amzn1.account.A"));
    }
}
