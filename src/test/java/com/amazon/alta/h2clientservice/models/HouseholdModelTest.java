/*
 * Exercises HouseholdModel's lookups by directed id, pending id, Android user id, role, state and
 * state with role. Modify, remove and promote must keep all of these lookups consistent. Each test
 * adds AmazonUser values through the user helper, changes them, then reads back through every
 * lookup. assertRefused expects an IllegalArgumentException whose message contains a given
 * fragment. The last test wraps changes in startTransaction and endTransaction and checks the
 * notifications and the added, removed and modified sets.
 */
package com.amazon.alta.h2clientservice.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.UserExperience;
import com.amazon.alta.h2shared.models.UserState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Observer;

/**
 * The rules the change and removal calls rest on: HouseholdModel's modify, remove and promote keep
 * every index in step, and a transaction reports what was removed and modified.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseholdModelTest {
    /**
     * JUnit makes a new instance for each test method, so each test starts from its own model.
     */
    private final HouseholdModel mModel = H2Application.getModelFactory().createHouseholdModel();

    /**
     * Fills only the fields these tests vary. The icon path is built from the name, so a changed
     * icon shows a changed name; for example, "Patty" gives "/icons/Patty.png".
     */
    private static AmazonUser user(final UserState state, final HouseholdRole role, final String directedId,
                                   final String pendingId, final Integer androidId, final String name) {
        return new AmazonUser(state, role, UserExperience.STANDARD, directedId, pendingId, androidId, name,
                null, null, "/icons/" + name + ".png", null, null);
    }

    /**
     * fail throws AssertionError, which the catch does not take, so a change that does not throw
     * fails the test. Any other exception type also escapes.
     */
    private static void assertRefused(final Runnable change, final String message) {
        try {
            change.run();
            fail("no IllegalArgumentException");
        } catch (final IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void modifyReindexesStateRoleAndAndroidId() {
        mModel.add(user(UserState.NEEDS_AUTH, HouseholdRole.CHILD, "kid", null, 10, "Kid"));
        mModel.add(user(UserState.CLOUD, HouseholdRole.PENDING_ADULT, null, "pend", null, "Pat"));

        // As removeUserFromDevice leaves a member: a cloud user without an Android user.
        mModel.modify(user(UserState.CLOUD, HouseholdRole.CHILD, "kid", null, null, "Kid"));
        // Modifying to a null Android id clears the old entry for id 10.
        assertNull(mModel.getItem(Integer.valueOf(10)));
        assertEquals(UserState.CLOUD, mModel.getItem("kid").getState());
        assertTrue(mModel.getItems(UserState.NEEDS_AUTH, null).isEmpty());
        // The pending adult and the modified child now both count as CLOUD.
        assertEquals(2, mModel.getItems(UserState.CLOUD, null).size());
        assertEquals(1, mModel.getItems(UserState.CLOUD, HouseholdRole.CHILD).size());
        assertEquals(2, mModel.getItems().size());

        // A pending adult is found by its pending id; the icon and name change with it.
        mModel.modify(user(UserState.NEEDS_AUTH, HouseholdRole.PENDING_ADULT, null, "pend", 11, "Patty"));
        assertEquals("Patty", mModel.getItem(Integer.valueOf(11)).getName());
        assertEquals("/icons/Patty.png", mModel.getItem("pend").getIconPath());

        // A directed id the model never held is refused.
        assertRefused(() -> mModel.modify(user(UserState.CLOUD, HouseholdRole.ADULT, "nobody", null, null, "X")),
                "does not exist");
        // A directed id the model does not hold under that pending id is not a modification.
        assertRefused(() -> mModel.modify(user(UserState.CLOUD, HouseholdRole.ADULT, "new", "pend", null, "P")),
                "promot");
    }

    @Test
    public void removeFindsTheMemberByEitherIdAndClearsEveryIndex() {
        mModel.add(user(UserState.NEEDS_AUTH, HouseholdRole.ADULT, "sam", null, 11, "Sam"));
        mModel.add(user(UserState.CLOUD, HouseholdRole.PENDING_ADULT, null, "pend", null, "Pat"));

        // Any object carrying the same directed id removes the stored member.
        mModel.remove(user(UserState.CLOUD, HouseholdRole.ADULT, "sam", null, null, "Other"));
        // One remove clears the directed-id, Android-id, role and state lookups together.
        assertNull(mModel.getItem("sam"));
        assertNull(mModel.getItem(Integer.valueOf(11)));
        assertTrue(mModel.getItems(HouseholdRole.ADULT).isEmpty());
        assertTrue(mModel.getItems(UserState.NEEDS_AUTH, null).isEmpty());

        mModel.remove(user(UserState.CLOUD, HouseholdRole.PENDING_ADULT, null, "pend", null, "Pat"));
        // The pending adult is removed through its pending id, which leaves the model empty.
        assertTrue(mModel.isEmpty());
        assertNull(mModel.getItem("pend"));

        // A second removal of the same id throws, so remove does not skip a missing member
        // silently.
        assertRefused(() -> mModel.remove(user(UserState.CLOUD, HouseholdRole.ADULT, "sam", null, null, "Sam")),
                "does not exist");
    }

    @Test
    public void promoteGivesAPendingAdultItsDirectedId() {
        mModel.add(user(UserState.NEEDS_AUTH, HouseholdRole.PENDING_ADULT, null, "pend", 12, "Pat"));

        // The promoted value carries both the stored pending id, which finds the member, and the
        // new directed id.
        mModel.promote(user(UserState.REGISTERED, HouseholdRole.ADULT, "pat", "pend", 12, "Pat"));
        assertEquals(HouseholdRole.ADULT, mModel.getItem("pat").getRole());
        // After promotion both ids and the Android id lead to the same member, which holds the new
        // directed id.
        assertEquals("pat", mModel.getItem("pend").getDirectedId());
        assertEquals("pat", mModel.getItem(Integer.valueOf(12)).getDirectedId());
        assertTrue(mModel.getItems(HouseholdRole.PENDING_ADULT).isEmpty());
        // Promotion replaces the member rather than adding a second one.
        assertEquals(1, mModel.getItems().size());

        // A member that already has a directed id cannot be promoted again, even to another id.
        assertRefused(() -> mModel.promote(user(UserState.REGISTERED, HouseholdRole.ADULT, "pat2", "pend", 12,
                "Pat")), "already has directedId");
        assertRefused(() -> mModel.promote(user(UserState.REGISTERED, HouseholdRole.ADULT, "x", "other", null,
                "X")), "does not exist");
        // A promotion without a pending id is refused before any lookup.
        assertRefused(() -> mModel.promote(user(UserState.REGISTERED, HouseholdRole.ADULT, "x", null, null, "X")),
                "both pendingId and directedId");
    }

    @Test
    public void aTransactionReportsTheRemovedAndModifiedMembersToItsObservers() {
        mModel.add(user(UserState.REGISTERED, HouseholdRole.ADULT, "owner", null, 0, "Olivia"));
        mModel.add(user(UserState.NEEDS_AUTH, HouseholdRole.CHILD, "kid", null, 10, "Kid"));
        mModel.add(user(UserState.NEEDS_AUTH, HouseholdRole.ADULT, "sam", null, 11, "Sam"));
        // A one-element array, so the lambda can count notifications.
        final int[] notified = new int[1];
        final Observer observer = (model, arg) -> notified[0]++;
        mModel.addObserver(observer);

        mModel.startTransaction();
        // An empty transaction returns false and notifies nobody.
        assertFalse(mModel.endTransaction());
        assertEquals(0, notified[0]);

        mModel.startTransaction();
        mModel.remove(mModel.getItem("sam"));
        mModel.modify(user(UserState.CLOUD, HouseholdRole.CHILD, "kid", null, null, "Kid"));
        // A remove and a modify in one transaction make endTransaction return true and notify
        // once, not once per change.
        assertTrue(mModel.endTransaction());
        assertEquals(1, notified[0]);
        assertEquals(1, mModel.getRemovedItems().size());
        assertEquals("sam", mModel.getRemovedItems().iterator().next().getDirectedId());
        assertEquals(1, mModel.getModifiedItems().size());
        // The modified set holds the new value, whose Android id is null, not the value stored
        // before.
        assertNull(mModel.getModifiedItems().iterator().next().getAndroidId());
        assertTrue(mModel.getAddedItems().isEmpty());
    }
}
