/*
 * Checks how HouseholdReconciler compares a device HouseholdModel with a cloud one.
 * reconcile(device, cloud) returns true when members differ. It fills added, modified and removed
 * collections, with modified entries holding the cloud version. householdIdChanged reports a
 * differing household id separately from the member diff. One reconciler is reused for several
 * calls in a test, and each call's results replace the previous ones.
 */
package com.amazon.alta.h2clientservice.controllers.reconcilers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.models.HouseholdModel;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.UserExperience;
import com.amazon.alta.h2shared.models.UserState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** HouseholdReconciler diffs the device's household model against the cloud's, as syncHouseholdFromResponse does. */
@RunWith(RobolectricTestRunner.class)
public class HouseholdReconcilerTest {
    /**
     * JUnit builds a new test instance per method, so each test gets a fresh reconciler. Within a
     * test, later reconcile calls overwrite the earlier results.
     */
    private final HouseholdReconciler mReconciler = H2Application.getReconcilerFactory().createHouseholdReconciler();

    /**
     * A null householdId and no users give an empty model, used for "no household in the cloud"
     * and for a fresh device.
     */
    private static HouseholdModel model(final String householdId, final AmazonUser... users) {
        final HouseholdModel model = H2Application.getModelFactory().createHouseholdModel();
        model.setHouseholdId(householdId);
        for (final AmazonUser user : users) {
            model.add(user);
        }
        return model;
    }

    /**
     * Every user is REGISTERED with STANDARD experience, so only role, ids and name can make two
     * users differ. The icon path follows the name, e.g. "Kid" gives "/icons/Kid.png".
     */
    private static AmazonUser user(final HouseholdRole role, final String directedId, final String pendingId,
                                   final String name) {
        return new AmazonUser(UserState.REGISTERED, role, UserExperience.STANDARD, directedId, pendingId, null,
                name, null, null, "/icons/" + name + ".png", null, null);
    }

    /**
     * Reduces results to names so assertions ignore order. Names are unique within each test, so
     * no member is lost to the set.
     */
    private static Set<String> names(final Collection<AmazonUser> users) {
        final Set<String> names = new HashSet<>();
        for (final AmazonUser user : users) {
            names.add(user.getName());
        }
        return names;
    }

    @Test
    public void reconcileReportsAddedRemovedAndModifiedMembers() {
        final AmazonUser owner = user(HouseholdRole.ADULT, "amzn1.account.A", null, "Olivia");
        // Traced: A is identical on both sides and is not reported. B keeps its id but is renamed
        // Kid to Kiddo, so it is modified. C exists only on the device and is removed (Sam). D
        // exists only in the cloud and is added (Max).
        final HouseholdModel device = model("H1", owner,
                user(HouseholdRole.CHILD, "amzn1.account.B", null, "Kid"),
                user(HouseholdRole.ADULT, "amzn1.account.C", null, "Sam"));
        final HouseholdModel cloud = model("H1", owner,
                user(HouseholdRole.CHILD, "amzn1.account.B", null, "Kiddo"),
                user(HouseholdRole.CHILD, "amzn1.account.D", null, "Max"));

        assertTrue(mReconciler.reconcile(device, cloud));
        assertEquals(Collections.singleton("Max"), names(mReconciler.getAddedItems()));
        // The modified entry carries the cloud's name "Kiddo", not the device's "Kid".
        assertEquals(Collections.singleton("Kiddo"), names(mReconciler.getModifiedItems()));
        assertEquals(Collections.singleton("Sam"), names(mReconciler.getRemovedItems()));
        assertFalse(mReconciler.householdIdChanged());
    }

    @Test
    public void reconcileMatchesAPromotedPendingAdultByItsPendingId() {
        final AmazonUser owner = user(HouseholdRole.ADULT, "amzn1.account.A", null, "Olivia");
        // The device still holds Sam as a pending adult keyed only by "amzn1.pending.P". The cloud
        // has Sam as an adult with a directed id and the same pending id.
        final HouseholdModel device = model("H1", owner,
                user(HouseholdRole.PENDING_ADULT, null, "amzn1.pending.P", "Sam"));
        final HouseholdModel cloud = model("H1", owner,
                user(HouseholdRole.ADULT, "amzn1.account.S", "amzn1.pending.P", "Sam"));

        // Matching on the pending id turns the promotion into one modification instead of an add
        // of S plus a remove of the pending row.
        assertTrue(mReconciler.reconcile(device, cloud));
        assertTrue(mReconciler.getAddedItems().isEmpty());
        assertTrue(mReconciler.getRemovedItems().isEmpty());
        assertEquals(1, mReconciler.getModifiedItems().size());
        // The modified user carries the new directed id from the cloud.
        assertEquals("amzn1.account.S", mReconciler.getModifiedItems().iterator().next().getDirectedId());
    }

    @Test
    public void reconcileOfEmptiedOrUnchangedHouseholds() {
        final AmazonUser owner = user(HouseholdRole.ADULT, "amzn1.account.A", null, "Olivia");
        final AmazonUser kid = user(HouseholdRole.CHILD, "amzn1.account.B", null, "Kid");

        // The cloud has no household any more: every member is removed.
        assertTrue(mReconciler.reconcile(model("H1", owner, kid), model(null)));
        // Both members come back as removed when the cloud model has no id and no users.
        assertEquals(new HashSet<>(java.util.Arrays.asList("Olivia", "Kid")), names(mReconciler.getRemovedItems()));
        // H1 against null counts as an id change.
        assertTrue(mReconciler.householdIdChanged());

        // Same members under a new household id: no member diff, but the id change is reported.
        assertFalse(mReconciler.reconcile(model("H1", owner, kid), model("H2", owner, kid)));
        // The removed set is empty again, showing the previous call's results were replaced.
        assertTrue(mReconciler.getRemovedItems().isEmpty());
        assertTrue(mReconciler.householdIdChanged());

        // Nothing on either side, first sync of a fresh device gaining an id.
        assertFalse(mReconciler.reconcile(model(null), model("H3")));
        // An empty device gaining its first id, null to H3, is reported as a change even though no
        // member differs.
        assertTrue(mReconciler.householdIdChanged());
        assertFalse(mReconciler.reconcile(model("H3"), model("H3")));
        // Same id and no members on either side: no member diff and no id change.
        assertFalse(mReconciler.householdIdChanged());
    }
}
